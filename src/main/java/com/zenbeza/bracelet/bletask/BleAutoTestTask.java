/*
 * The constructor builds a six-byte command ending with effectTime as a two-byte big-endian value.
 * doWork pads it to 20 bytes, sends it, waits up to 2000 ms, and reports 1 on finish or -1 on
 * failure. parseData returns 0 only for a reply of at least five bytes starting 5B 0C 00 09 01,
 * otherwise -99.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

public class BleAutoTestTask extends BleTask {

    byte[] sendCmdArray;

    public BleAutoTestTask(Context ctx,BleCallBack bleCallBack, int effectTime) {
        super(ctx, bleCallBack);
        sendCmdArray = new byte[6];
        sendCmdArray[0] = 0x5a;
        sendCmdArray[1] = 0x0c;
        sendCmdArray[2] = 0x00;
        sendCmdArray[3] = 0x09;
        // The high byte comes first, then the low byte. For example, effectTime 300 (0x012C) gives
        // 0x01, 0x2C, and any bits above 16 are dropped.
        sendCmdArray[4] = (byte) ((effectTime >> 8) & 0xff);
        sendCmdArray[5] = (byte) (effectTime & 0xff);
    }

    @Override
    public void doWork() {
        // Bytes 6 to 19 stay zero, because new Java arrays are zero-filled.
        byte[] sendByteData = new byte[20];
        for (int i = 0; i < sendCmdArray.length; i++) {
            sendByteData[i] = sendCmdArray[i];
        }
        sendCmdToBleDevice(sendByteData);
        waitResponse(2000);

        if(mDeviceRespondOk) {
            sendOnFinishMessage(1);
        } else {
            sendOnFialedMessage(-1);
        }
    }

    @Override
    protected int parseData(byte[] data) {
        // 5B 0C 00 09 01
        if (data.length > 4) {
            if ((0x5b == data[0]) && (0x0c == data[1]) && (0x00 == data[2])
                    && (0x09 == data[3]) && (0x01 == data[4])) {
                return 0;
            }
        }

        return -99;
    }
}
