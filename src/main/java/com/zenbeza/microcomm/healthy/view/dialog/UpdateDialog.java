/*
 * Shows a confirm/cancel dialog from the dialog_update layout, built the same way as the
 * single-device dialog: fields are applied in onCreate, and setProgress moves it into a busy state
 * and then a finished state. The differences are that the progress row is shown on creation
 * whatever pro_type is, and that each accepted progress value is logged through Lug. setProgress
 * and setVersion also look up their views again if the fields are still null. setVersion formats
 * any version, including null or empty values.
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
import com.zenbeza.microcomm.healthy.util.Lug;

public class UpdateDialog extends Dialog implements View.OnClickListener {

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
	 * button_style 1 hides the cancel button and its divider in onCreate. pro_type is stored, but
	 * onCreate does not read it.
	 */
	public UpdateDialog(Context context, int button_style, int pro_type) {
		super(context, R.style.customDialog);
		this.mContext = context;
		this.button_style = button_style;
		this.pro_type = pro_type;
		yes = context.getResources().getString(R.string.confirm);
		no = context.getResources().getString(R.string.cancel);
		yesColor = context.getResources().getColor(R.color.tab_textcolor_h);
		noColor = context.getResources().getColor(R.color.tab_textcolor_h);
	}

	public UpdateDialog(Context context) {
		this(context, 0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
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

		// An empty or null title or content keeps the text from the layout.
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

		// btn_no and view are dereferenced without null checks, so the layout must contain both
		// ids for this style.
		if (button_style == 1) {
			btn_no.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}

		// The row is made visible unconditionally, and lin_pro must exist in the layout. The
		// dialog therefore opens with its progress area showing before any setProgress call.
		lin_pro.setVisibility(View.VISIBLE);

		// Bound once at creation, so listeners set later are ignored. A custom listener replaces
		// the default dismiss.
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
	 * Stored only; applied in onCreate.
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
	 * Read only in onCreate; does not update a title that is already shown.
	 */
	public void setTitle_text(String title_text) {
		this.title_text = title_text;
	}

	public Button getBtn_no() {
		return btn_no;
	}

	/**
	 * After onCreate this writes directly to the view, even if the text is empty.
	 */
	public void setContent(String content) {
		this.content = content;
		if (tv_content != null) {
			tv_content.setText(content);
		}
	}

	// 0 show 1 hide
	public void setShowOrHideButton(int mode) {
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
		// Looks the bar up again if the field is still null, so the update reaches the bar
		// whenever it can be found at call time.
		if (progressBar == null) {
			progressBar = (ProgressBar) this.findViewById(R.id.dialog_single_progress);
		}
		// For 40: the row shows, the bar and the label read 40, and both buttons are disabled. For
		// 120: the bar is clamped to 100 but the label reads "120%", and then the completion
		// branch below runs. Negative values change nothing.
		if (progressBar != null && percent_progress >= 0) {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.VISIBLE);
			}
			Lug.i("UpdateDialog", "update dialog progress" + percent_progress);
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
		// Completion hides the row, the confirm button and the divider, leaves only cancel
		// enabled, and replaces the content with the update_complete text. It runs even when
		// progressBar is null.
		if (percent_progress >= 100) {
			if (lin_pro != null) {
				lin_pro.setVisibility(View.GONE);
			}
			pro_type = 0;
			// button_style is read only in onCreate, so this matters only before the dialog is
			// created.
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

	public void setVersion(String version) {
		// The lookup is retried here as well, because a version set before the view was found
		// would otherwise be dropped. The value is not kept for later.
		if (tv_version == null) {
			tv_version = (TextView) this.findViewById(R.id.dialog_single_version);
		}
		if (tv_version != null) {
			// There is no emptiness check, so a null or empty version is still formatted into the
			// firmware_version text.
			version = String.format(mContext.getString(R.string.firmware_version), version);
			tv_version.setText(version);
		}
	}

	@Override
	public void onClick(View v) {
		this.dismiss();
	}

}
