/*
 * Queries the device's battery level. doWork sends a fixed four-byte command and waits up to 2000
 * ms for a reply. If none comes, it resends once and waits again, then reports either the stored
 * level or failure code 0. parseData accepts a reply whose first four bytes match the command,
 * except that 0x5b replaces 0x5a. It keeps byte 4 as the level that doWork reports.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleQueryPowerValueTask extends BleTask {

    private int powerValue; //电量的值

    public BleQueryPowerValueTask(Context context, BleCallBack callback) {
        super(context, callback);
    }

    @Override
    public void doWork() {
        byte[] header_byte = new byte[]{
                0x5a, 0x0d, 0x00, (byte) 0x80
        };
        byte[] header_list = header_byte;
        Debug.logBleByTag("BleQueryPowerValueTask", Helper.bytesToHexString(header_list));
        //每次发指令前都重置成false, 防止读到上一次的响应结果
        mDeviceRespondOk = false;
        sendCmdToBleDevice(header_list);
        waitResponse(2000); // 最多等待2000毫秒, 失败后再重试一次
        if (mDeviceRespondOk) {
            sendOnFinishMessage(powerValue);
        } else {
            sendCmdToBleDevice(header_list);
            waitResponse(2000);
            if (mDeviceRespondOk) {
                sendOnFinishMessage(powerValue);
            } else {
                sendOnFialedMessage(0);
            }
        }
    }

    @Override
    protected int parseData(byte[] data) {
        if (data.length > 4) {
            int headerOk = 0x80;
            if (data[0] == (byte) 0x5b && data[1] == 0x0d &&
                    data[2] == 0x00 && data[3] == (byte) headerOk) {
                // Masking makes the byte unsigned, so a raw 0xC8 gives 200 rather than -56.
                powerValue = data[4] & 0xff; //电量的值
                return 0;
            } else {
                return -99;
            }
        } else {
            return -99;
        }
    }

}
