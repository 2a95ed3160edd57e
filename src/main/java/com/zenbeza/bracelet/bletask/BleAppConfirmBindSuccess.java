/*
 * Sends a fixed five-byte command to the device, waits up to 500 ms, then reports finish or
 * failure with a null payload, depending on mDeviceRespondOk. parseData returns 0 for any reply
 * without reading its bytes.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleAppConfirmBindSuccess extends BleTask {

    public BleAppConfirmBindSuccess(Context ctx, BleCallBack bleCallBack) {
        super(ctx, bleCallBack);
    }

    @Override
    public void doWork() {
        byte[] sendByteData = new byte[5];
        sendByteData[0] = 0x5b;
        sendByteData[1] = 0x0b;
        sendByteData[2] = 0x00;
        sendByteData[3] = 0x02;
        sendByteData[4] = 0x00;
        // Cleared before sending, so the flag read after waitResponse is not left over from an
        // earlier command.
        mDeviceRespondOk = false;
        sendCmdToBleDevice(sendByteData);

        Debug.logBleByTag("BleAppConfirmBindSuccess", Helper.bytesToHexString(sendByteData));

        waitResponse(500);

        if (mDeviceRespondOk) {
            sendOnFinishMessage(null);
        } else {
            sendOnFialedMessage(null);
        }
    }

    @Override
    protected int parseData(byte[] data) {
        return 0;
    }

}
