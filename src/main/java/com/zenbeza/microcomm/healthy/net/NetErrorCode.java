/*
 * Lists integer result codes and maps each to a toast message. showErrorRemind looks up the
 * localized string for a code and shows it through ToastUtil. A few codes show nothing: 0, 1010,
 * and 1001, which has no case. Any code not listed, including 1001, falls out of the switch
 * without a message.
 */
package com.zenbeza.microcomm.healthy.net;

import android.content.Context;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.ToastUtil;

public class NetErrorCode {

	public static final int NO_ERROR = 0;
	public static final int ONE_ERROR = 1;
	public static final int TOKEN_SESSION_ERROR = 1001;
	public static final int ACCOUNT_EXIT_ERROR = 1002;
	public static final int PARAMS_ERROR = 1003;
	public static final int PWD_WRONG_ERROR = 1004;
	public static final int ACCOUNT_NOT_EXIT_ERROR = 1005;
	public static final int OLD_PWD_WRONG_EOORO = 1006;
	public static final int NOT_LOGIN_ERROR = 1008;
	public static final int CODE_NO_DATA_ERROR = 1010;
	public static final int VERIFICATION_CODE_ERREOR = 1011;
	public static final int CODE_NO_EXIST_ERROR = 1012;
	public static final int DYANIC_NO_ERROR = 1020;
	public static final int IS_FRIEND = 1021;
	
	public static final int ILLEGAL_CHARACTER = 2000;

	/**
	 * context must be non-null for every code that shows a toast; the silent codes never touch it.
	 */
	public static void showErrorRemind(Context context, int errocode) {
		switch (errocode) {
		// Success shows nothing.
		case NO_ERROR:

			break;
		case ONE_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string8));
			break;
		case ACCOUNT_EXIT_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string1));
			break;
		case PARAMS_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string2));
			break;
		case PWD_WRONG_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string3));
			break;
		case ACCOUNT_NOT_EXIT_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string4));
			break;

		case OLD_PWD_WRONG_EOORO:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string5));
			break;

		case NOT_LOGIN_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string6));
			break;

		// 1010 is listed on purpose as a silent case, with no toast.
		case CODE_NO_DATA_ERROR:

			break;

		case DYANIC_NO_ERROR:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string9));
			break;

		case IS_FRIEND:
			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string10));
			break;
		case ILLEGAL_CHARACTER:

			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string11));
			break;

		case VERIFICATION_CODE_ERREOR:

			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string7));
			break;

		// 1012 and 1011 show the same message, error_string7.
		case CODE_NO_EXIST_ERROR:

			ToastUtil.showTextToast(context.getResources().getString(
					R.string.error_string7));
			break;
		}
	}

}
