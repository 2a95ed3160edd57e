/*
 * Shows an image loaded from a URL above a code input field, with a confirm button and an optional
 * cancel button, and getEditCode returns the typed code. The constructor stores the style and the
 * URL. Labels, colors and listeners must be set before the dialog is shown, because onCreate
 * applies them only once. Fresco's image caches are cleared before the image is requested, so each
 * showing fetches the URL again instead of reusing a cached copy. A button click with no caller
 * listener dismisses the dialog through onClick.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenbeza.microcomm.healthy.R;

public class CodeImageDialog extends Dialog implements View.OnClickListener {
    private TextView title_tv;
    private Button btn_no;
    private Button btn_yes;
    private String yes, no;
    private int yesColor,noColor;
    private String title_text;
    private View view;
    private int style = 0; // 0 - two button  1 -- one button
    private SimpleDraweeView mImageView;
    private EditText mEtCode;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String imageUrl;


    /**
     * Style 1 hides the cancel button and the view under dialog_tem_view. Any other value keeps
     * both buttons.
     */
    public CodeImageDialog(Context context,int style,String imageUrl) {
        super(context, R.style.CustomDialog);
        this.style = style;
        this.imageUrl = imageUrl;
        yes = context.getResources().getString(R.string.confirm);
        no = context.getResources().getString(R.string.cancel);
        yesColor = context.getResources().getColor(R.color.tab_textcolor_h);
        noColor = context.getResources().getColor(R.color.tab_textcolor_h);
    }

    /**
     * Uses style 0, the two-button form.
     */
    public CodeImageDialog(Context context,String imageUrl) {
        this(context, 0,imageUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_image_code);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        // Clears the whole Fresco pipeline's memory and disk caches, not just this image, so other
        // images in the app are loaded again as well.
        Fresco.getImagePipeline().clearCaches();

        mImageView = (SimpleDraweeView)findViewById(R.id.iv_code);
        mEtCode = (EditText)findViewById(R.id.et_code);

        Log.i("wfq","url = "+imageUrl);

        // The image request starts here, after the caches were cleared above.
        mImageView.setImageURI(imageUrl );

        btn_yes = (Button) this.findViewById(R.id.dialog_tem_btn_yes);
        btn_no = (Button) this.findViewById(R.id.dialog_tem_btn_no);
        view = (View) this.findViewById(R.id.dialog_tem_view);
        if (title_tv != null) {
            title_tv.setText(title_text);
        }
        if (btn_yes != null) {
            btn_yes.setText(yes);
            btn_yes.setTextColor(yesColor);
        }
        if (btn_no != null) {
            btn_no.setText(no);
            btn_no.setTextColor(noColor);
        }
        // Hides the cancel button together with the view next to it, leaving only the confirm
        // button.
        if(style == 1){
            btn_no.setVisibility(View.GONE);
            view.setVisibility(View.GONE);

        }
        // A caller listener takes over the click completely, so it decides whether the dialog is
        // dismissed.
        btn_yes.setOnClickListener(okListener != null ? okListener
                : this);
        btn_no.setOnClickListener(cancelListener != null ? cancelListener
                : this);
    }

    public TextView getTitle_tv() {
        return title_tv;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNoColor(int noColor) {
        this.noColor = noColor;
    }

    public void setYesColor(int yesColor) {
        this.yesColor = yesColor;
    }

    /**
     * Only stores the label, so it takes effect only if called before onCreate.
     */
    public void setNo(String no) {
        this.no = no;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public void setTitle_text(String title_text) {
        this.title_text = title_text;
    }

    /**
     * Reads the field directly, so call it only after onCreate has run. An empty field gives an
     * empty string.
     */
    public String getEditCode(){

        if(mEtCode.getText()!=null){
            return mEtCode.getText().toString();
        }
        return "";
    }

    public Button getBtn_no() {
        return btn_no;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
