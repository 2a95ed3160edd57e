/*
 * Sends a three-byte command, waits up to 2000 ms, and passes a text message to finish or failure
 * depending on mDeviceRespondOk. parseData accepts only a reply exactly four bytes long equal to
 * 5B 11 00 01, logging it, and returns -99 otherwise.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;

public class BleCySmartEnterOtaTask extends BleTask {

    public BleCySmartEnterOtaTask(Context ctx, BleCallBack bleCallBack) {
        super(ctx, bleCallBack);
    }

    @Override
    public void doWork() {
        byte[] sendByteData = new byte[3];
        sendByteData[0] = 0x5A;
        sendByteData[1] = 0x11;
        sendByteData[2] = 0x00;
        sendCmdToBleDevice(sendByteData);
        waitResponse(2000);
        if (mDeviceRespondOk) {
            sendOnFinishMessage("enter ota mode success");
        } else {
            sendOnFialedMessage("enter ota mode fail");
        }
    }

    @Override
    protected int parseData(byte[] data) {
        // A longer reply with the same first four bytes is rejected, unlike the other tasks here,
        // which check only a minimum length.
        if ((data.length == 4)) {
            // 5B 11 00 01
            if ((0x5b == data[0])
                    && (0x11 == data[1])
                    && (0x00 == data[2])
                    && (0x01 == data[3])) {
                Debug.logBle("收到准备升级成功回应");
                return 0;
            }
        }
        return -99;
    }

}
