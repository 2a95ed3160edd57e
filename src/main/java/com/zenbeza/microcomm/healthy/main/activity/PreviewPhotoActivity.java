/*
 * Pages through the images held in the static imgData, starting at the 1-based "position" extra.
 * In multi mode, the check icon adds or removes the current path in resultImages, up to maxNum,
 * and the confirm button shows the count. In single mode, the check toggles the shared
 * MultiImageSelectorActivity.isMasterMap flag, and the label shows the file size. Back, from the
 * title or the key, returns resultImages through setResult. Confirm closes the picker screen and
 * broadcasts the list under singAction. position stays 1-based throughout, is updated in
 * onPageSelected, and every imgData lookup uses position - 1.
 */
package com.zenbeza.microcomm.healthy.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.zenbeza.microcomm.healthy.AppManager;
import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.base.BaseActivity;
import com.zenbeza.microcomm.healthy.bean.Image;
import com.zenbeza.microcomm.healthy.util.CompressImages;
import com.zenbeza.microcomm.healthy.util.FileSizeUtil;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.util.ToastUtil;
import com.zenbeza.microcomm.healthy.view.PlazaImageOneImage;
import com.zenbeza.microcomm.healthy.view.TitleView;
import com.zenbeza.microcomm.healthy.view.photodraweeview.MultiTouchViewPager;
import com.zenbeza.microcomm.healthy.view.photodraweeview.PhotoDraweeView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class PreviewPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
    /**
     * 单选
     */
    public static final int MODE_SINGLE = 0;
    /**
     * 多选
     */
    public static final int MODE_MULTI = 1;
    private TitleView titleView;
    private MultiTouchViewPager mViewPager;
    /**
     * Static list that the launching code must fill before starting this screen. If it is null or
     * empty, no adapter is attached.
     */
    public static List<Image> imgData;
    private String TAG = PreviewPhotoActivity.class.getSimpleName();
    /**
     * 1-based index of the shown image; the pager itself is 0-based.
     */
    public int position = 1;
    private TextView mSubmitButton;
    /**
     * Selection from the "result" extra. It is changed in place, returned on back and broadcast on
     * confirm.
     */
    private ArrayList<String> resultImages;
    /**
     * Falls back to MODE_MULTI when the "mode" extra is absent.
     */
    private int mode;
    private RelativeLayout rela;
    private ImageView img_check;
    private int maxNum;
    private TextView textView;
    /**
     * Action for the confirm broadcast. getStringExtra returns null when the extra is missing,
     * which replaces the "" default.
     */
    private String singAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 1);
            resultImages = getIntent().getStringArrayListExtra("result");
            // Selection limit, 9 when the extra is absent.
            maxNum = getIntent().getIntExtra("maxNum", 9);

            mode = getIntent().getIntExtra("mode", 1);
            singAction = getIntent().getStringExtra("singAction");
            Lug.i("PreviewPhotoActivity", "PreviewPhotoActivity收到的的action-------->" + singAction);
        }
        // Must run before initTextImage, which uses the title, text and check views found in
        // initPageView.
        initPageView();
        if (null != imgData && imgData.size() > 0) {

            initTextImage();
            mViewPager.setAdapter(new MyAdapter());
            // Converts to the pager's 0-based index, so position 3 opens the third image. The
            // listener is attached after this call, so the title for the first page comes from
            // initTextImage.
            mViewPager.setCurrentItem(position - 1);
            mViewPager.setOnPageChangeListener(this);
        } else {
            Lug.i(TAG, "imgData-------为空");
        }
    }


    /**
     * Labels the confirm button with the count, for example "(2/9)" after the confirm text for 2
     * selections with maxNum 9. With nothing selected, only the confirm text is shown.
     */
    private void rightButtonTxt() {
        if (resultImages != null && resultImages.size() > 0) {
            mSubmitButton.setText(getResources().getString(R.string.confirm) + "(" + resultImages.size() + "/" + maxNum + ")");
        } else {
            mSubmitButton.setText(getResources().getString(R.string.confirm));
        }
    }

    protected void initPageView() {
        titleView = (TitleView) findViewById(R.id.photo_detail_titleview);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back always returns RESULT_OK with the current selection under "resultList",
                // whether or not it changed.
                Intent intent = new Intent();
                intent.putStringArrayListExtra("resultList", resultImages);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        titleView.setRightTextSize(11);
        titleView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker screen is closed here too. This path sends its result only by
                // broadcast and does not call setResult.
                AppManager.getAppManager().finishActivity(MultiImageSelectorActivity.class);
                //在这里发广播 action
                Intent intent = new Intent();
                if (MODE_SINGLE == mode) {
                    // In single mode the current image's path is appended, so the broadcast
                    // carries the chosen image.
                    resultImages.add(imgData.get(position - 1).path);//选中的图片
                }
                // Receivers must read the list under this exact key.
                intent.putStringArrayListExtra("Relaase_resultList", resultImages);
                intent.setAction(singAction);
                sendBroadcast(intent);
                Lug.i(TAG, "发送action-------------------->" + singAction);
                finish();
            }
        });
        textView = (TextView) findViewById(R.id.photo_detail_tv1);
        mViewPager = (MultiTouchViewPager) findViewById(R.id.photo_detail_view_pager);
        rela = (RelativeLayout) findViewById(R.id.photo_detail_rela);
        img_check = (ImageView) findViewById(R.id.photo_detail_img_check);
        rela.setVisibility(View.VISIBLE);
        img_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_MULTI) {
                    // Tapping a selected image deselects it; tapping an unselected one selects it,
                    // unless the limit below is reached.
                    if (resultImages.contains(imgData.get(position - 1).path)) {
                        img_check.setImageResource(R.drawable.icon_no_select);
                        resultImages.remove(imgData.get(position - 1).path);
                    } else {
                        // Adding is refused once maxNum paths are selected.
                        if (resultImages.size() >= maxNum) {
                            ToastUtil.showTextToast(getResources().getString(R.string.msg_amount_limit));
                            return;
                        }
                        img_check.setImageResource(R.drawable.icon_select);
                        resultImages.add(imgData.get(position - 1).path);
                    }
                    // Updates the count on the confirm button after each change.
                    rightButtonTxt();
                } else {

                    // isMasterMap is a static flag shared with the picker, so the toggle persists
                    // after this screen closes. When it is set, the label adds the current file's
                    // size.
                    if (MultiImageSelectorActivity.isMasterMap) {
                        MultiImageSelectorActivity.isMasterMap = false;
                        img_check.setImageResource(R.drawable.icon_no_select);
                        textView.setText(getResources().getString(R.string.master_map));
                    } else {
                        MultiImageSelectorActivity.isMasterMap = true;
                        String path = imgData.get(position - 1).path;
                        String size = FileSizeUtil.getFileOrFilesSize(path, 2);
                        img_check.setImageResource(R.drawable.icon_select);
                        textView.setText(getResources().getString(R.string.master_map) + "(" + size + "kb)");
                    }
                }
            }
        });
    }

    private void initTextImage() {

        // Multi mode shows a fixed label; single mode shows the master-map label, with the size
        // when the flag is set.
        if (mode == MODE_MULTI) {
            textView.setText(getResources().getString(R.string.choose));
        } else {
            if (MultiImageSelectorActivity.isMasterMap) {
                String path = imgData.get(position - 1).path;
                String size = FileSizeUtil.getFileOrFilesSize(path, 2);
                textView.setText(getResources().getString(R.string.master_map) + "(" + size + "kb)");
            } else {
                textView.setText(getResources().getString(R.string.master_map));
            }
        }
        mSubmitButton = titleView.getRightTextView();
        // The check icon reflects selection of the current image in multi mode, or the global flag
        // in single mode.
        if (position > 0) {
            if (mode == MODE_MULTI) {
                img_check.setImageResource(resultImages.contains(imgData.get(position - 1).path) ? R.drawable.icon_select : R.drawable.icon_no_select);

            } else {
                img_check.setImageResource(MultiImageSelectorActivity.isMasterMap ? R.drawable.icon_select : R.drawable.icon_no_select);
            }

        }
        rightButtonTxt();
        String str = mode == MODE_MULTI ? getResources().getString(R.string.more_choose) : getResources().getString(R.string.one_choose);
        // The title is the mode text followed by "position/total", for example "2/5" on the second
        // of five images.
        str = str + position + "/" + imgData.size();
        titleView.setTitle(str);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key returns the same result as the title's back button, and the key is
        // not passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("resultList", resultImages);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each page inflates its own view, and that view is also the key object, which
     * isViewFromObject compares and destroyItem removes.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgData.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View v = getLayoutInflater().inflate(R.layout.item_photo_detail, null);
            final PhotoDraweeView img = (PhotoDraweeView) v.findViewById(R.id.item_photo_detail_img);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.item_photo_detail_progressBar);
            final PlazaImageOneImage img_smoll = (PlazaImageOneImage) v.findViewById(R.id.item_photo_detail_img_smoll);


            // Only the zoomable image view is used; the progress bar and small image stay hidden.
            progressBar.setVisibility(View.GONE);
            img_smoll.setVisibility(View.GONE);
            img.setVisibility(View.VISIBLE);

            Lug.i(TAG, "instantiateItem----arg1----->" + position + "     file--->" + imgData.get(position).path);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            // Builds a file URI from the image path.
            controller.setUri(Uri.parse("file:///" + imgData.get(position).path));
            // Passing the view's current controller lets Fresco reuse it instead of creating a new
            // one.
            controller.setOldController(img.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // imageInfo can be null; otherwise the decoded width and height are given to
                    // the view so its scaling matches the image.
                    if (imageInfo == null) {
                        return;
                    }
                    img.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            img.setController(controller.build());
            ((ViewPager) container).addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return v;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Stores the 1-based position, so the lookups with position - 1 below point to the same
        // image as arg0.
        position = arg0 + 1;
        Lug.i(TAG, "onPageSelected----arg0----->" + arg0 + "     file--->" + imgData.get(arg0).path + "       是否存在--------->" + resultImages.contains(imgData.get(arg0).path));
        if (mode == MODE_MULTI) {
            String str = getResources().getString(R.string.more_choose);
            str = str + position + "/" + imgData.size();
            titleView.setTitle(str);
            // The check icon follows whether this page's path is in the selection.
            img_check.setImageResource(resultImages.contains(imgData.get(arg0).path) ? R.drawable.icon_select : R.drawable.icon_no_select);

        } else {
            String str = getResources().getString(R.string.one_choose);
            str = str + position + "/" + imgData.size();
            titleView.setTitle(str);
            // Single mode updates only the size label; the check icon follows the global flag,
            // which does not change between pages.
            if (MultiImageSelectorActivity.isMasterMap) {
                String path = imgData.get(position - 1).path;
                String size = FileSizeUtil.getFileOrFilesSize(path, 2);
                textView.setText(getResources().getString(R.string.master_map) + "(" + size + "kb)");
            } else {
                textView.setText(getResources().getString(R.string.master_map));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Decodes the file scaled down by the smallest power of two that brings both sides to 1000 px
     * or less, then rotates landscape results. Any exception is printed and leads to a null
     * return.
     */
    public Bitmap revitionImageSize(String path) {
        Bitmap bitmap = null;
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass reads just the dimensions and returns no bitmap. If the header
            // cannot be read, both sizes are -1, which passes the test at i = 0.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            int i = 0;
            while (true) {
                // Example: a 4000×3000 image fails at i = 0 and at i = 1 (2000×1500), and passes
                // at i = 2 (1000×750), so inSampleSize becomes 4.
                if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
                    in = new BufferedInputStream(new FileInputStream(new File(path)));
                    options.inSampleSize = (int) Math.pow(2.0, i);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    break;
                }
                i += 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A result wider than tall and over 480 px wide is passed to
        // CompressImages.adjustPhotoRotation with 90 degrees; the 1000×750 example above
        // qualifies.
        if (w > h && w > 480) {
            bitmap = CompressImages.adjustPhotoRotation(bitmap, 90);
        }
        return bitmap;
    }

}
