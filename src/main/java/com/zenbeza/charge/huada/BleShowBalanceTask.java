/*
 * Acts as the operate step of the parent session: it sends Command.SHOWBALANCECMDARRAY and turns
 * the reply into a yuan.jiao-fen string. That string goes to both the finish and the failure
 * callbacks, and is null if no reply was parsed.
 */
package com.zenbeza.charge.huada;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleShowBalanceTask extends BleHuadaTask {
	private String balance;
	public BleShowBalanceTask(Context context, BleCallBack callback) {
		super(context, callback);
	}
	
	@Override
	protected byte[] geOperateCmd() {
		return Command.SHOWBALANCECMDARRAY;
	}
	
	@Override
	protected int parseOperateResponse(byte[] data) {
		String resultC = Helper.bytesToNoSpaceHexString(data);
		if (!resultC.endsWith("9000")) {
			return -99;
		}
		byte[] r = new byte[4];
		for (int i = 0; i < r.length; i++) {
			r[i] = data[i + 4];
		}
		
		// Drops the first 8 hex chars and the trailing 9000, then reads the rest as hex. For
		// example, 000004D2 is 1234, which gives 12, 3 and 4, so "12.34".
		long bb = Long.parseLong(resultC.substring(8, resultC.length()-4),16);
		int yuan = (int) (bb / 100L);
		int jiao = (int) ((bb % 100L) / 10);
		int fen = (int) (bb % 10);
		balance = yuan + "." + jiao + fen;
		return 0;
	}
	@Override
	protected void sendSuccessMsg() {
		sendOnFinishMessage(balance);
	}
	@Override
	protected void sendFialMsg() {
		sendOnFialedMessage(balance);
	}
}
