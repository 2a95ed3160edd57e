/*
 * Shows a title and a reminder message with confirm and cancel buttons, whose labels are drawn in
 * black by default. The setters only store text, labels, colors and listeners, and onCreate
 * applies them, so they must be set before the dialog is first shown. After that, getRemind_tv and
 * getTitle_tv give direct access to the views. Style 1 makes the message detect links
 * automatically.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

public class CommentRemindDialog extends Dialog implements View.OnClickListener{

    private TextView remind_tv;
    private TextView title_tv;
    private Button btn_no;
    private Button btn_yes;
    private String yes, no;
    private int yesColor,noColor;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String remind_text;
    private String title_text;
    private int style = 0; // 0 - plain text  1 -- links in the remind text

    /**
     * Any style other than 1 leaves the message as plain text.
     */
    public CommentRemindDialog (Context context,int style) {
        super(context, R.style.CustomDialog);
        this.style = style;
        yes = context.getResources().getString(R.string.confirm);
        no = context.getResources().getString(R.string.cancel);

        yesColor = context.getResources().getColor(R.color.black);
        noColor = context.getResources().getColor(R.color.black);
    }

    public CommentRemindDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remind);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        remind_tv = (TextView) this.findViewById(R.id.dialog_remind_tv);
        title_tv = (TextView) this.findViewById(R.id.dialog_remind_title);
        if(style == 1){
            // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in
            // the message clickable. It is set before setText below because the text is scanned
            // for links when it is set.
            remind_tv.setAutoLinkMask(Linkify.ALL);//实现动态匹配
        }
        btn_yes = (Button) this.findViewById(R.id.dialog_remind_btn_yes);
        btn_no = (Button) this.findViewById(R.id.dialog_remind_btn_no);
        // A null message keeps the layout's default text, while the title is set even when null,
        // which empties it.
        if (remind_text != null) {
            remind_tv.setText(remind_text);
        }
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
        // A caller listener replaces the default dismissal, so it must dismiss the dialog itself
        // if needed.
        btn_yes.setOnClickListener(okListener != null ? okListener
                : this);
        btn_no.setOnClickListener(cancelListener != null ? cancelListener
                : this);
    }

    public TextView getTitle_tv() {
        return title_tv;
    }

    public TextView getRemind_tv() {
        return remind_tv;
    }

    /**
     * Takes effect only if called before onCreate; after that, set the text through getRemind_tv.
     */
    public void setRemind_text(String remind_text) {
        this.remind_text = remind_text;
    }

    public void setOkListener(android.view.View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(android.view.View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setNoColor(int noColor) {
        this.noColor = noColor;
    }

    public void setYesColor(int yesColor) {
        this.yesColor = yesColor;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setYes(String yes) {
        this.yes = yes;
    }

    public void setTitle_text(String title_text) {
        this.title_text = title_text;
    }

    public Button getBtn_no() {
        return btn_no;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
