/*
 * Shows a titled message with confirm and optional cancel buttons and, if asked for, a text field
 * whose content can be read back as a number. The constructor fixes the button style and the edit
 * type. Labels, colors, listeners and prefill text are applied in onCreate, so they must be set
 * before the dialog is shown; setTitle_text also updates a title that already exists.
 * getEditTextNum parses whatever the user entered.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

public class MineMessageDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private TextView title_tv;
    private Button btn_no;
    private Button btn_yes;
    private String yes, no;
    private int yesColor,noColor;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String title_text;
    private View view;
    private int button_style = 0; // 0 - two button  1 -- one button
    private int edit_type = 0; //0: no edittext, 1: edittext
    private EditText editText;
    /**
     * Prefill text for the edit field; the empty default means no prefill.
     */
    private String editString = "";


    /**
     * edit_style is stored as edit_type. Only the value 1 makes onCreate show the field.
     */
    public MineMessageDialog (Context context,int button_style,int edit_style) {
        super(context, R.style.customDialog);
        this.mContext = context;
        this.button_style = button_style;
        this.edit_type = edit_style;
        yes = mContext.getResources().getString(R.string.confirm);
        no = mContext.getResources().getString(R.string.cancel);
        yesColor = mContext.getResources().getColor(R.color.tab_textcolor_h);
        noColor = mContext.getResources().getColor(R.color.tab_textcolor_h);
    }

    public MineMessageDialog(Context context) {
        this(context,0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tem_blood);
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        title_tv = (TextView) this.findViewById(R.id.dialog_tem_title);
        btn_yes = (Button) this.findViewById(R.id.dialog_tem_btn_yes);
        btn_no = (Button) this.findViewById(R.id.dialog_tem_btn_no);
        editText = (EditText) this.findViewById(R.id.dialog_editext);
        view = (View) this.findViewById(R.id.dialog_tem_view);

        // Prefills the field and moves the cursor to the end, so typing adds to the given text.
        // For example, a prefill of "72" puts the cursor after the 2.
        if(!TextUtils.isEmpty(editString)){
            editText.setText(editString);
            Editable etable = editText.getText();
            Selection.setSelection(etable,etable.length());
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
        if(button_style == 1){
            btn_no.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        // When the field is shown, the title also switches to a different color resource.
        if(edit_type == 1){
            editText.setVisibility(View.VISIBLE);
            title_tv.setTextColor(mContext.getResources().getColor(R.color.mine_add_device_txt_color));
        }
        // A caller listener replaces the default dismissal, so it must dismiss the dialog itself.
        btn_yes.setOnClickListener(okListener!=null?okListener:this);
        btn_no.setOnClickListener(cancelListener != null ? cancelListener : this);
    }

    public TextView getTitle_tv() {
        return title_tv;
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
        if (title_tv != null) {
            title_tv.setText(title_text);
        }
    }

    /**
     * Only onCreate reads this value, so set it before the dialog is shown.
     */
    public void setEditTextString(String string){
        editString = string;
    }

    /**
     * Needs onCreate to have run. It returns -1 for an empty field and for text that
     * Integer.parseInt rejects, such as "12a" or a value outside int range. A typed "-1" also
     * returns -1.
     */
    public int getEditTextNum(){
        String num = editText.getText().toString();
        if(TextUtils.isEmpty(num)){
            return -1;
        }
        int result = -1;
        try {
            result = Integer.parseInt(num);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return result;
    }


    public Button getBtn_no() {
        return btn_no;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
