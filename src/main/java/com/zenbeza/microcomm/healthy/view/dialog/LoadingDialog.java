/*
 * A loading dialog that spins an image and shows an optional message. Text given to the
 * constructor or to setTxt is shown only if it is not empty. setTxt also updates the view once the
 * dialog has been created, so the message can change while the dialog is visible.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

public class LoadingDialog extends Dialog implements View.OnClickListener{
    private String TAG = LoadingDialog.class.getSimpleName();

    private Context mContext;
    private ImageView spaceshipImage;
    private TextView tv_title;
    private String title_text;


    public LoadingDialog(Context context, String title) {
        super(context, R.style.loading_dialog);
        this.mContext = context;
        this.title_text = title;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        // Touching outside does not close it, but the back key still cancels it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);


        spaceshipImage = (ImageView) findViewById(R.id.img);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        spaceshipImage.startAnimation(animation);

        tv_title = (TextView) this.findViewById(R.id.tipTextView);

        if (tv_title != null&&!TextUtils.isEmpty(title_text)) {
            tv_title.setText(title_text);
        }

    }

    public TextView getTitle_tv() {
        return tv_title;
    }

    /**
     * Before onCreate this only stores the text for onCreate to apply. An empty value leaves the
     * shown text unchanged.
     */
    public void setTxt(String text) {
        title_text = text;
        if (tv_title != null&&!TextUtils.isEmpty(title_text)) {
            tv_title.setText(title_text);
        }
    }


    @Override
    public void onClick(View view) {
        dismiss();
    }
}
