/*
 * Shows a confirm/cancel dialog with an optional progress row and percentage label. Settings are
 * kept in fields and applied to the views in onCreate, which runs when the dialog is first shown.
 * setContent, setYes and setNo also update views that already exist, while title, colors and
 * listeners only take effect if set before onCreate. setProgress moves the dialog into a busy
 * state with both buttons disabled, and at 100 or more switches it to a finished state with only
 * the cancel button left.
 */
package com.zenbeza.microcomm.healthy.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

public class SingDeviceSettingDialog extends Dialog implements View.OnClickListener {

	private int button_style = 0;
	private String title_text;
	private int pro_type = 0;
	private String content;
	private String no;
	private String yes;
	private TextView tv_title;
	private Button btn_yes, btn_no;
	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	private Context mContext;
	private View view;
	private TextView tv_content;
	private LinearLayout lin_pro;
	private ProgressBar progressBar;
	private TextView tv_plan;
	private LinearLayout lin_btn;
	private int yesColor;
	private int noColor;
	private TextView tv_version;

	/**
	 * button_style 1 hides the cancel button and its divider in onCreate, and pro_type 1 shows the
	 * progress row; both default to 0. The button texts default to the confirm and cancel strings,
	 * and both buttons use the tab_textcolor_h color.
	 */
	public SingDeviceSettingDialog(Context context, int button_style, int pro_type) {
		super(context, R.style.customDialog);
		this.mContext = context;
		this.button_style = button_style;
		this.pro_type = pro_type;
		yes = context.getResources().getString(R.string.confirm);
		no = context.getResources().getString(R.string.cancel);
		yesColor = context.getResources().getColor(R.color.tab_textcolor_h);
		noColor = context.getResources().getColor(R.color.tab_textcolor_h);
	}

	public SingDeviceSettingDialog(Context context) {
		this(context, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_single_device_setting);
		// The back key can close the dialog, but a tap outside it cannot.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		tv_title = (TextView) this.findViewById(R.id.dialog_single_title);
		btn_yes = (Button) this.findViewById(R.id.dialog_single_tem_btn_yes);
		btn_no = (Button) this.findViewById(R.id.dialog_single_tem_btn_no);
		view = this.findViewById(R.id.dialog_single_tem_view);
		tv_content = (TextView) this.findViewById(R.id.dialog_single_tv_content);
		lin_pro = (LinearLayout) this.findViewById(R.id.dialog_single_tem_lin_pro);
		lin_btn = (LinearLayout) this.findViewById(R.id.dialog_single_line_bottom);
		progressBar = (ProgressBar) this.findViewById(R.id.dialog_single_progress);
		tv_plan = (TextView) this.findViewById(R.id.dialog_single_plan);
		tv_version = (TextView) this.findViewById(R.id.dialog_single_version);

		// An empty or null title keeps the text from the layout.
		if (tv_title != null && !TextUtils.isEmpty(title_text)) {
			tv_title.setText(title_text);
		}

		if (tv_content != null && !TextUtils.isEmpty(content)) {
			tv_content.setText(content);
		}

		if (btn_yes != null) {
			btn_yes.setText(yes);
			btn_yes.setTextColor(yesColor);
		}

		if (btn_no != null) {
			btn_no.setText(no);
			btn_no.setTextColor(noColor);
		}

		// btn_no and view are used without null checks here, so this style needs the layout to
		// contain both ids.
		if (button_style == 1) {
			btn_no.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		if (pro_type == 1) {
			lin_pro.setVisibility(View.VISIBLE);
		}

		// The listeners are bound only once, so setting them after onCreate changes nothing. A
		// custom listener replaces the default dismiss in onClick, so it must dismiss the dialog
		// itself if it needs to close.
		btn_yes.setOnClickListener(okListener != null ? okListener : this);
		btn_no.setOnClickListener(cancelListener != null ? cancelListener : this);
	}

	public TextView getTitle_tv() {
		return tv_title;
	}

	public void setOkListener(View.OnClickListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Stored only and applied in onCreate; this has no effect on a dialog that has already been
	 * created.
	 */
	public void setNoColor(int noColor) {
		this.noColor = noColor;
	}

	public void setYesColor(int yesColor) {
		this.yesColor = yesColor;
	}

	public void setNo(String no) {
		this.no = no;
		if (btn_no != null) {
			btn_no.setText(no);
		}
	}

	public void setYes(String yes) {
		this.yes = yes;
		if (btn_yes != null) {
			btn_yes.setText(yes);
		}
	}

	/**
	 * Read only in onCreate; unlike setContent, it does not update a title that is already shown.
	 */
	public void setTitle_text(String title_text) {
		this.title_text = title_text;
	}

	public Button getBtn_no() {
		return btn_no;
	}

	/**
	 * Before onCreate the text is only stored, and onCreate ignores it if it is empty. After
	 * onCreate even empty text replaces the current content.
	 */
	public void setContent(String content) {
		this.content = content;
		if (tv_content != null) {
			tv_content.setText(content);
		}
	}

	// 0 show 1 hide
	public void setShowOrHideButton(int mode) {
		// Mode 0 hides the progress row and re-enables both buttons. Any nonzero mode
		// shows the progress row and disables both buttons.
		if (mode == 0) {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.GONE);
			}
			if (btn_yes != null) {
				btn_yes.setEnabled(true);
			}
			if (btn_no != null) {
				btn_no.setEnabled(true);
			}
		} else {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.VISIBLE);
			}
			if (btn_yes != null) {
				btn_yes.setEnabled(false);
			}
			if (btn_no != null) {
				btn_no.setEnabled(false);
			}
		}
	}

	// if percent_progress<0,Don't Display progress_view
	public void setProgress(int percent_progress) {
		// A negative value skips all three branches. For 50, the row shows, the bar is set to 50,
		// both buttons are disabled and the label reads "50%". For 150, the bar is clamped to 100
		// but the label reads "150%". The completion branch then hides the row, the confirm button
		// and the divider, re-enables cancel and shows the update_complete text.
		if (progressBar != null && percent_progress >= 0) {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.VISIBLE);
			}
			// getProType reports 1 while progress is running and 0 once it completes.
			pro_type = 1;
			progressBar.setProgress((percent_progress > 100) ? 100 : percent_progress);
			if (btn_yes != null) {
				btn_yes.setEnabled(false);
			}
			if (btn_no != null) {
				btn_no.setEnabled(false);
			}
		}
		if (tv_plan != null && percent_progress >= 0) {
			tv_plan.setText(percent_progress + "%");
		}
		// This branch does not depend on progressBar, so completion is applied even when the bar
		// was never found.
		if (percent_progress >= 100) {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.GONE);
			}
			pro_type = 0;
			// button_style is read only in onCreate, so this only changes anything if the dialog
			// has not been created yet.
			button_style = 1;
			if (btn_yes != null) {
				btn_yes.setVisibility(View.GONE);
			}
			if (btn_no != null) {
				btn_no.setEnabled(true);
			}
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			if (tv_content != null) {
				tv_content.setText(mContext.getResources().getString(R.string.update_complete));
			}

		}
	}

	public int getProType() {
		return pro_type;
	}

	/**
	 * Returns the current progress, or 0 if the progress bar is not created yet.
	 */
	public int getProgress() {
		if (progressBar != null) {
			return progressBar.getProgress();
		}
		return 0;
	}

	/**
	 * The version is not stored, so a call made before onCreate, or one with a null or empty
	 * version, is dropped. Otherwise the version is inserted into the firmware_version format
	 * string.
	 */
	public void setVersion(String version) {
		if (tv_version != null) {

			if (!TextUtils.isEmpty(version)) {
				version = String.format(mContext.getString(R.string.firmware_version), version);
				tv_version.setText(version);
			}
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

}
