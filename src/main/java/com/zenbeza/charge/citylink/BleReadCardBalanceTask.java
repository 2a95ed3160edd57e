/*
 * Sends a single balance read command over BLE, then returns the parsed balance text to the
 * callback's finish message, or failure code -1 if the device does not acknowledge within 2 s.
 */
package com.zenbeza.charge.citylink;

import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleTask;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;

public class BleReadCardBalanceTask extends BleTask{
    private String balance;
    public BleReadCardBalanceTask(Context context, BleCallBack callback) {
        super(context, callback);
    }

    @Override
    public void doWork() {
        byte[] sendArray = new byte[]{0x5a,0x19,0x00,0x05,(byte) 0x80,0x5c,0x00,0x02,0x04};
        
        Debug.logBleByTag("BleReadCardBalanceTask", Helper.bytesToHexString(sendArray));
        
        sendCmdToBleDevice(sendArray);
        
        // parseData runs while this waits and sets balance, which is read only after the
        // acknowledgement flag is checked.
        waitResponse(2000);
        if(mDeviceRespondOk){
            sendOnFinishMessage(balance);
        }else{
            sendOnFialedMessage(-1);
        }
        
    }

    @Override
    protected int parseData(byte[] data) {
        String receiveStr = Helper.bytesToNoSpaceHexString(data);
        if(receiveStr.endsWith("9000")){
            byte[] tmp =new byte[4];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = data[i+4];
            }
           
           // The hex between the first four bytes and the trailing 9000 is the amount in cents,
           // e.g. "00000064" gives 100, formatted as "1.00".
           long longtmp = Long.parseLong(receiveStr.substring(8, receiveStr.length()-4), 16);
            int yuan = (int) (longtmp/100);
            int jiao = (int) ((longtmp%100)/10);
            int fen = (int) (longtmp%10);
           
            balance = String.valueOf(yuan) + "."+jiao+fen;
            return 0;
        }else{
            return -99;
        }
    }

}
