/*
 * Sends a fixed four-byte command, waits up to 2000 ms, and reports finish or failure with a null
 * payload according to mDeviceRespondOk. parseData returns 0 for every reply without inspecting
 * it.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleAppFindDevices extends BleTask {

    public BleAppFindDevices(Context ctx, BleCallBack bleCallBack) {
        super(ctx, bleCallBack);
    }

    @Override
    public void doWork() {
        byte[] sendByteData = new byte[4];
        sendByteData[0] = 0x5A;
        sendByteData[1] = 0x0c;
        sendByteData[2] = 0x00;
        sendByteData[3] = 0x06;
        Debug.logBleByTag("BleAppFindDevices", Helper.bytesToHexString(sendByteData));
        // Reset just before sending, so that a result from a previous run is not taken as this
        // command's answer.
        mDeviceRespondOk = false;
        sendCmdToBleDevice(sendByteData);

        waitResponse(2000);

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
