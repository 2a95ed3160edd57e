/*
 * Builds a command whose fifth byte is 0x01 when isOpen is set and 0x00 otherwise; the on form
 * also carries two bytes derived from defaultRemindTimeLong. doWork waits up to 2000 ms after
 * sending and reports 0 on both finish and failure, so callers tell the outcome apart by which
 * callback fires.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.hw.bleservice.util.NumberToByteArray;

/**
 * 开启或关闭防丢提醒功能
 * <br>
 * 默认提醒响铃时长为5秒
 */
public class BleKeptNonTask extends BleTask {

    private boolean isOpen;
    /**
     * The value 5000 pairs with the class note of a five-second ring, so the unit is milliseconds.
     */
    private int defaultRemindTimeLong = 5000;

    public BleKeptNonTask(Context ctx,BleCallBack bleCallBack, boolean isOpen){
        super(ctx,bleCallBack);
        this.isOpen = isOpen;
    }

    @Override
    public void doWork() {

        byte[] sendByteData;
        if(isOpen){
            // Only temp[2] and temp[3] of the converted value are appended, making this command
            // seven bytes against five for the off form.
            byte[] temp = NumberToByteArray.intToBytes(defaultRemindTimeLong);
            sendByteData = new byte[]{0x5a, 0x0c, 0x00,0x03,0x01, temp[2],temp[3]};
        }else{
            sendByteData = new byte[]{0x5a, 0x0c, 0x00,0x03,0x00};
        }
        sendCmdToBleDevice(sendByteData);
        waitResponse(2000);

        if(mDeviceRespondOk){
            sendOnFinishMessage(0);
        }else{
            sendOnFialedMessage(0);
        }

    }

    @Override
    protected int parseData(byte[] data) {

        /*
         * 返回：
         * 开启报警功能：5b 0c 00 03 01
         * 关闭报警功能：5b 0c 00 03 00
         */

        if (data.length > 4) {
            if ((0x5b == data[0]) && (0x0c == data[1]) && (0x00 == data[2])
                    && (0x03 == data[3])) {
                // A reply is accepted only when byte 4 echoes the requested state. An on reply to
                // an off request, or the reverse, returns -99.
                if ((0x00 == data[4]) && (!isOpen)) {
                    return 0;
                } else if ((0x01 == data[4]) && isOpen) {
                    return 0;
                }
            }
        }

        return -99;
    }

}
