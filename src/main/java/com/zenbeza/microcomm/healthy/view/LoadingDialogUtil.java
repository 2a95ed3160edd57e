/*
 * Builds and shows a loading dialog with an animated image and a message. The message view is kept
 * in a static field so that setString can change the text of the latest dialog while it is open.
 */
package com.zenbeza.microcomm.healthy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;

public class LoadingDialogUtil {

	/**
	 * Holds the text view of the most recently created dialog only, until that dialog is dismissed; setString updates that one.
	 */
	private static TextView tipTextView;// 提示文字
	public static Dialog createLoadingDialog(Context context, String msg,
			boolean isCanceledOnTouchOutside) {
		// A null context yields null, so callers must check the result before dismissing it.
		if (context == null)
			return null;
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// loading_dialog.xml中的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		// The captured view lets the dismiss listener clear the static field only if no newer
		// dialog has replaced it. Dismissing an older dialog therefore leaves the newer one's text
		// still updatable.
		final TextView shownTip = tipTextView;
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (tipTextView == shownTip)
					tipTextView = null;
			}
		});
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// The dialog is already showing when it is returned.
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * 更新提示文字
	 */
	public static void setString(String str) {
		if (tipTextView != null)
			tipTextView.setText(str);
	}
}
