/*
 * A save/cancel dialog that lets the user type event text and pick an hour and minute on a wheel
 * picker, then hands both back through getters. Callers set labels, colors, title and listeners
 * before the dialog is shown, because onCreate reads those fields once when it builds the views;
 * only setYes and setNo also update a button that already exists. The wheel starts at the current
 * time when the view is created, and getTime reads whatever the user has scrolled to. A button
 * with no caller listener falls back to this dialog's onClick, which just dismisses it.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.TimePickerView;
import com.zenbeza.microcomm.healthy.view.pickerview.view.WheelTime;

import java.util.Calendar;

public class AddEventDialog extends Dialog implements View.OnClickListener{

    private String TAG = AddEventDialog.class.getSimpleName();
    private Context mContext;
    private TextView tv_title;
    private Button btn_no;
    private Button btn_yes;
    private String yes, no;
    private int yesColor,noColor;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private String title_text;
    private EditText editText;
    WheelTime wheelTime;


    /**
     * Both button labels default to the save and cancel strings, and both colors to the same color
     * resource; setters called before show override them.
     */
    public AddEventDialog(Context context) {
        super(context, R.style.customDialog);
        this.mContext = context;
        yes = mContext.getResources().getString(R.string.save);
        no = mContext.getResources().getString(R.string.cancel);
        yesColor = mContext.getResources().getColor(R.color.tab_textcolor_h);
        noColor = mContext.getResources().getColor(R.color.tab_textcolor_h);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_event);
        // Touching outside does not close the dialog, but setCancelable keeps the back key able to
        // cancel it.
        setCanceledOnTouchOutside(false);
        setCancelable(true);

        tv_title = (TextView) this.findViewById(R.id.dialog_event_title);
        btn_yes = (Button) this.findViewById(R.id.dialog_event_btn_yes);
        btn_no = (Button) this.findViewById(R.id.dialog_event_btn_no);
        editText = (EditText) this.findViewById(R.id.dialog_event_edittext);

        // Runs after setContentView because it looks up the included picker layout inside the
        // inflated content.
        initDateView();

        // A null or empty title leaves the layout's own title text in place.
        if (tv_title != null&&!TextUtils.isEmpty(title_text)) {
            tv_title.setText(title_text);
        }
        if (btn_yes != null) {
            btn_yes.setText(yes);
            btn_yes.setTextColor(yesColor);
        }
        if (btn_no != null) {
            btn_no.setText(no);
            btn_no.setTextColor(noColor);
        }
        // A caller listener replaces dismissal completely, so it must call dismiss itself if the
        // dialog should close; without one, the click goes to onClick.
        btn_yes.setOnClickListener(okListener != null ? okListener
                : this);
        btn_no.setOnClickListener(cancelListener != null ? cancelListener
                : this);
    }

    /**
     * Builds an hours-and-minutes wheel with a year range from the current year to twenty years
     * later, then preselects the current date and time. Calendar.MONTH is zero-based, so in March
     * month is 2.
     */
    private void initDateView() {
        View timePicker = findViewById(R.id.dialog_event_date_select_include);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        wheelTime = new WheelTime(timePicker, TimePickerView.Type.HOURS_MINS, false,year,year+20);

        wheelTime.setPicker(year,month,day,hour,minute);
        // A non-cyclic wheel stops at its first and last values instead of wrapping around.
        wheelTime.setCyclic(false);
    }

    public TextView getTitle_tv() {
        return tv_title;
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

    /**
     * Also updates the button if onCreate has already run, so the label can change while the
     * dialog is shown.
     */
    public void setNo(String no) {
        this.no = no;
        if (btn_no != null)
            btn_no.setText(no);
    }

    public void setYes(String yes) {
        this.yes = yes;
        if (btn_yes != null)
            btn_yes.setText(yes);
    }

    public void setTitle_text(String title_text) {
        this.title_text = title_text;
    }

    public Button getBtn_no() {
        return btn_no;
    }

    /**
     * Returns an empty string before onCreate has found the edit field, and the current text after
     * that.
     */
    public String getEdittextString(){
        if(editText==null){
            return "";
        }
        return  editText.getText().toString();
    }
    /**
     * Returns an empty string until initDateView has built the wheel; after that,
     * WheelTime.getHourMin decides the text format.
     */
    public String getTime(){
        if(wheelTime==null){
            return "";
        }
        return wheelTime.getHourMin();
    }
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
