/*
 * Shows a first-run guide of three full-screen images in a ViewPager, with a caption and a row of
 * indicator dots. Opening the screen immediately stores false under the "isfirst" preference.
 * Changing pages updates the caption, highlights the matching dot, and shows the enter button only
 * on the last page. Both the enter button and the skip text go to login when no saved User can be
 * deserialized, and to the main screen otherwise. The guide then finishes, so Back does not return
 * to it.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.User;
import com.zenbeza.microcomm.healthy.util.PreferenceUtils;
import com.zenbeza.microcomm.healthy.util.SerializeUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {
    private ViewPager viewPager;
    private List<View> views;
    private TextView button;
    private ImageView img1, img2, img3;
    private LinearLayout lin_point;
    private List<ImageView> points;
    /**
     * The order of this array sets the page order. Its three entries line up with the three
     * indicator dots and with the index checks in onPageSelected, where 2 is the last page.
     */
    private int[] imgs = {R.drawable.guide_page, R.drawable.guide_page1, R.drawable.guide_page2};
    private TextView mTvGuide;
    private TextView mTvSkip;
    private boolean isNewVersion = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        if (getIntent() != null) {
            isNewVersion = getIntent().getBooleanExtra("isNewVersion", false);
        }
        // The flag is written as soon as the guide opens, not when the user leaves it, so it is
        // already stored even if the guide is abandoned.
        PreferenceUtils.setPrefBoolean(MovnowApplication.getInstance().getmContext(), "isfirst", false);
        // views must exist before initData fills it; the adapter set at the end of onCreate reads
        // from it.
        views = new ArrayList<View>();
        init();
        initImage();
        initData();
        initPoint();
        // The adapter is attached only after views holds every page, so getCount reflects all
        // three images.
        viewPager.setAdapter(new ViewpagerAdapter());
    }

    private void initImage() {

    }

    private void initData() {
        // One ImageView is built per drawable. The drawable is set as the background and stretched
        // with FIT_XY to fill the page.
        for (int i = 0; i < imgs.length; i++) {
            ImageView img = new ImageView(this);
            img.setBackgroundResource(imgs[i]);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(img);
        }
    }

    private void initPoint() {
        img1 = (ImageView) findViewById(R.id.guide_point_img1);
        img2 = (ImageView) findViewById(R.id.guide_point_img2);
        img3 = (ImageView) findViewById(R.id.guide_point_img3);
        points = new ArrayList<ImageView>();
        points.add(img1);
        points.add(img2);
        points.add(img3);
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpage);
        button = (TextView) findViewById(R.id.guide_btn);
        lin_point = (LinearLayout) findViewById(R.id.guide_point_lin);
        mTvGuide = (TextView) findViewById(R.id.tv_guide);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no user could be read from the serialized file, and it is
                // treated as not logged in.
                User user = (User) SerializeUtils.deserialization(User.FILENAME);
                if (user == null) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                }

                // finish removes the guide from the back stack once the next screen has started.
                finish();

            }
        });

        mTvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = (User) SerializeUtils.deserialization(User.FILENAME);
                if (user == null) {
                    startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                }

                finish();
            }
        });

        // onPageSelected does not fire for the first page when the adapter is set, so page 0's
        // caption, dot state and button visibility come from the layout.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The enter button is visible only on index 2, the last of the three pages; on
                // every other page it is GONE.
                if (index == 2) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }

                if (index == 0) {
                    mTvGuide.setText(getString(R.string.guide_info_first));
                } else if (index == 1) {
                    mTvGuide.setText(getString(R.string.guide_info_two));
                } else {
                    mTvGuide.setText(getString(R.string.guide_info_three));
                }

                // Only the dot whose index equals the selected page gets the selected drawable;
                // every other dot is reset, so exactly one stays highlighted.
                for (int i = 0; i < points.size(); i++) {
                    if (i == index) {
                        points.get(i).setBackgroundResource(
                                R.drawable.guide_point_select);
                    } else {
                        points.get(i).setBackgroundResource(
                                R.drawable.guide_point_bg);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }


    /**
     * Pages come from the prebuilt views list. They are attached and detached as the user swipes,
     * never recreated.
     */
    public class ViewpagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * The view itself is returned as the page key; it is added to the ViewPager at child index
         * 0.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public void finishUpdate(View view) {

        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means no adapter state is saved or restored across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }


    }
}
