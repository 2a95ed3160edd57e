/*
 * Opens or closes the bracelet's NFC channel with one four-byte command, waits up to 2 s, and
 * reports 0 on acknowledgement or -1 otherwise.
 */
package com.zenbeza.charge.citylink;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

/**
 * 打开(5A 18 00 20)或关闭(5A 18 00 21)手环NFC通道，应答 5B 18 00 20|21
 */
public class BleNFCEnableTask extends BleTask {

    private boolean isEnable;

    public BleNFCEnableTask(Context context, BleCallBack callback, boolean isEnable) {
        super(context, callback);
        this.isEnable = isEnable;
    }

    @Override
    public void doWork() {
        byte[] sendCmdArray = new byte[] { 0x5a, 0x18, 0x00, (byte) (isEnable ? 0x20 : 0x21) };
        Debug.logBleByTag("BleNFCEnableTask sendCmdArray", Helper.bytesToHexString(sendCmdArray));
        // Cleared before sending so that a flag left over from an earlier exchange is not taken as
        // this reply.
        mDeviceRespondOk = false;
        sendCmdToBleDevice(sendCmdArray);
        waitResponse(2000);
        if (mDeviceRespondOk) {
            sendOnFinishMessage(0);
        } else {
            sendOnFialedMessage(-1);
        }
    }

    @Override
    protected int parseData(byte[] data) {
        // The expected fourth byte mirrors the one sent, so an open request is not acknowledged by
        // a close reply.
        if (data.length > 3 && data[0] == 0x5B && data[1] == 0x18 && data[2] == 0x00
                && data[3] == (byte) (isEnable ? 0x20 : 0x21)) {
            return 0;
        }
        return -99;
    }
}
