/*
 * The constructor encodes an enable flag, an interval and a duration into a nine-byte command, the
 * last two as 16-bit big-endian values. doWork copies it into a zero-filled 20-byte buffer, sends
 * it, waits up to 2000 ms, and reports 1 or -1 according to mDeviceRespondOk. parseData accepts a
 * reply of five or more bytes starting 5B 0D 00 8A 00 and returns -99 for anything else.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

public class BleBloodOxygenTestTask extends BleTask {

    byte[] sendCmdArray;

    public BleBloodOxygenTestTask(Context ctx, BleCallBack bleCallBack, boolean isEnable,
                                  int timeInterval, int duration) {
        super(ctx, bleCallBack);
        sendCmdArray = new byte[9];
        sendCmdArray[0] = 0x5a;
        sendCmdArray[1] = 0x0d;
        sendCmdArray[2] = 0x00;
        // The cast is required because 0x8a is above 127 and does not fit a byte without it.
        sendCmdArray[3] = (byte) 0x8a;
        sendCmdArray[4] = (byte) (isEnable ? 1 : 0);
        // For example, timeInterval 60 encodes as 0x00, 0x3C; values above 65535 lose their upper
        // bits.
        sendCmdArray[5] = (byte) ((timeInterval >> 8) & 0xff);
        sendCmdArray[6] = (byte) (timeInterval & 0xff);
        sendCmdArray[7] = (byte) ((duration >> 8) & 0xff);
        sendCmdArray[8] = (byte) (duration & 0xff);
    }

    @Override
    public void doWork() {

        byte[] sendByteData = new byte[20];
        for (int i = 0; i < sendCmdArray.length; i++) {
            sendByteData[i] = sendCmdArray[i];
        }

        sendCmdToBleDevice(sendByteData);
        waitResponse(2000);
        if (mDeviceRespondOk) {
            sendOnFinishMessage(1);
        } else {
            sendOnFialedMessage(-1);
        }

    }

    @Override
    protected int parseData(byte[] data) {
        // 5B 0D 00 8A 00
        if (data.length > 4) {
            // data[3] is a signed byte, so it is compared with (byte) 0x8a. The int 138 would
            // never equal it.
            if ((0x5b == data[0]) && (0x0d == data[1]) && (0x00 == data[2])
                    && ((byte) 0x8a == data[3]) && (0x00 == data[4])) {
                return 0;
            }
        }
        return -99;
    }

}
