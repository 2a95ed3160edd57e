/*
 * Sends a nine-byte command carrying an enable flag, a check interval and a count, then waits up
 * to 5000 ms. doWork reports only through the finish path, passing setResult, and never calls the
 * failure path. parseData takes a reply of at least five bytes starting 5B 0D 00 84, copies byte 4
 * into setResult and returns 0; other replies return -99.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleCardiographSettingTask extends BleTask {

    public static final int  CODE_SET_SUCCESS = 0; //支持设置并且收到回复
    public static final int  CODE_NOT_SUPPPORT_HEARTE_CHECK = 1;  //不支持心率测试
    public static final int  CODE_HEARATE_CHECK_FAIL = 2;


    private int timeInterval;  //检测间隔
    private int count; //检测次数
    private boolean enable;

    /**
     * Starts at -1, which is what doWork reports when no matching reply has been parsed. It is not
     * reset per run, so a reused instance that gets no new reply reports its previous value.
     */
    private int setResult = -1;

    /**
     * Defaults: enabled, interval 1 and count 0.
     */
    public BleCardiographSettingTask(Context ctx, BleCallBack bleCallBack) {
        super(ctx, bleCallBack);
        timeInterval = 1;
        count = 0;
        enable = true;
    }

    /**
     * timeInterval and count are left at Java's default of 0.
     */
    public BleCardiographSettingTask(Context ctx, BleCallBack bleCallBack,
                                     boolean enable) {
        super(ctx, bleCallBack);
        this.enable = enable;
    }

    public BleCardiographSettingTask(Context ctx, BleCallBack bleCallBack,
                                     boolean enable, int timeInterval, int count) {
        super(ctx, bleCallBack);
        this.enable = enable;
        this.timeInterval = timeInterval;
        this.count = count;
    }

    @Override
    public void doWork() {
        byte[] sendByteData = new byte[9];
        sendByteData[0] = 0x5a;
        sendByteData[1] = 0x0d;
        sendByteData[2] = 0x00;
        sendByteData[3] = (byte) 0x84;
        sendByteData[4] = (byte) (enable ? 0x01 : 0x00);
        // Only the low byte of timeInterval and of count is sent, each after a fixed zero byte.
        // For example, an interval of 300 goes out as 00 2C, which is 44.
        sendByteData[5] = 0x00;
        sendByteData[6] = (byte) timeInterval;
        sendByteData[7] = 0x00;
        sendByteData[8] = (byte) count;

        Debug.logBleByTag("bletask", Helper.bytesToHexString(sendByteData));

        sendCmdToBleDevice(sendByteData);

        waitResponse(5000);

        sendOnFinishMessage(setResult);
    }

    @Override
    protected int parseData(byte[] data) {
        // 5B 0D 00 84, followed by the result code
        if (data.length > 4) {
            if ((0x5b == data[0]) && (0x0d == data[1]) && (0x00 == data[2])
                    && ((byte) 0x84 == data[3])) {
                // Stored as a signed byte, so a reply byte of 0x80 or higher becomes a negative
                // result.
                setResult = data[4];
                return 0;
            }
        }

        return -99;
    }

}
