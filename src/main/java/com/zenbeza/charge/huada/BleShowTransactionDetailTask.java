/*
 * Fetches one transaction record as the operate step of the parent session. Reply chunks are
 * routed through parseChooseFileTaskData. Once the collected long reply ends in 9000,
 * paraseReceiceLongPackData slices its hex form into a TransactionDetailBean. That bean goes to
 * both the finish and the failure callbacks and is null if parsing never ran.
 */
package com.zenbeza.charge.huada;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleShowTransactionDetailTask extends BleHuadaTask{
	private TransactionDetailBean transactionDetailBean;
	public BleShowTransactionDetailTask(Context context,
			BleCallBack callback) {
		super(context, callback);
	}
	
	@Override
	protected byte[] geOperateCmd() {
		return Command.TRANSACITON_DETAIL_CMD;
	}
	
	@Override
	protected int parseOperateResponse(byte[] data) {
		return parseChooseFileTaskData(data);
	}
	@Override
	protected void paraseReceiceLongPackData(byte[] data) {
		// Offsets are in hex chars. Overdraft (4–10) and amount (10–18) are both read as hex.
		String resultC = Helper.bytesToNoSpaceHexString(data);
		// The hex string needs at least 46 chars (23 bytes), or one of the substring calls below
		// throws.
		transactionDetailBean = new TransactionDetailBean();
		transactionDetailBean.transactionNumber = resultC.substring(0, 4);//交易流水号 
		transactionDetailBean.overdraftFacility = Long.parseLong(resultC.substring(4, 10), 16);//透支额度
		long amount = Long.parseLong(resultC.substring(10, 18), 16);
		// This is the same split as the balance task. An amount of 0x64 = 100 gives 1, 0 and 0, so
		// "1.00"; an amount of 5 gives "0.05".
		int hundred = (int) (amount / 100L);
		int decade = (int) ((amount % 100) / 10);
		int individual = (int) (amount % 10);
		transactionDetailBean.amount = hundred + "." + decade + individual;//交易金额
		transactionDetailBean.transactionType = resultC.substring(18, 20);//交易类型标识 
		transactionDetailBean.terminalNumber = resultC.substring(20, 32);//终端机编号 
		transactionDetailBean.date = resultC.substring(32, 40);//日期
		transactionDetailBean.time = resultC.substring(40, 46);//时间
	}
	
	@Override
	protected void sendSuccessMsg() {
		sendOnFinishMessage(transactionDetailBean);
	}
	@Override
	protected void sendFialMsg() {
		sendOnFialedMessage(transactionDetailBean);
	}
}
