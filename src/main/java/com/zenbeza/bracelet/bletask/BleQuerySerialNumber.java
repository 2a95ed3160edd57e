/*
 * Queries the device's serial-number details. doWork sends a 20-byte command that starts with 0x5a
 * 0x0d 0x00 0x81 and is zero after that. It waits once for up to 5000 ms, with no retry, and
 * reports the parsed SerialNumberInfo or failure code -101. parseData accepts only a 20-byte reply
 * that echoes that header with 0x5b first, and returns -99 for anything else.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.zenbeza.bracelet.bean.SerialNumberInfo;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.NumberToByteArray;

public class BleQuerySerialNumber extends BleTask {

    private SerialNumberInfo serialNumberInfo;

    public BleQuerySerialNumber(Context context, BleCallBack callback) {
        super(context, callback);
    }

    @Override
    public void doWork() {
        // Cleared before sending so that a response flag left from an earlier command is not taken
        // as this command's reply.
        mDeviceRespondOk = false;
        byte[] command = new byte[20];
        command[0] = 0x5a;
        command[1] = 0x0d;
        command[2] = 0x00;
        command[3] = (byte) 0x81;

        sendCmdToBleDevice(command);
        Debug.logBle("sync wait for device response ble query serial number cmd");
        waitResponse(5000);
        if (!mDeviceRespondOk) {
            sendOnFialedMessage(-101);
            Debug.logBle("device no response or response error query serial number fail");
        } else {
            Debug.logBle("query serial number success");
            sendOnFinishMessage(serialNumberInfo);
        }
    }

    @Override
    protected int parseData(byte[] data) {
        // 响应包: 4字节包头, 5字节产品名, 3字节品牌, 1字节年份, 2字节周数
        if (data.length == 20) {
            if (data[0] == (byte) 0x5b
                    && data[1] == (byte) 0x0d
                    && data[2] == (byte) 0x00
                    && data[3] == (byte) 0x81
                    ) {
                serialNumberInfo = new SerialNumberInfo();

                byte[] productNameByte = new byte[5];
                for (int i = 0; i < productNameByte.length; i++) {
                    productNameByte[i] = data[4 + i];
                }
                // Decoded with the platform default charset. Bytes 4 to 8 of the reply hold the
                // product name and bytes 9 to 11 hold the brand.
                String productName = new String(productNameByte);
                serialNumberInfo.productName = productName;

                byte[] brandNameByte = new byte[3];
                for (int i = 0; i < brandNameByte.length; i++) {
                    brandNameByte[i] = data[9 + i];
                }
                String brandName = new String(brandNameByte);
                serialNumberInfo.brand = brandName;

                Byte yearB = data[12];
                serialNumberInfo.year = yearB & 0xff;

                // Bytes 13 and 14 fill the last two slots of a four-byte buffer whose first two
                // slots stay zero, so bytesToInt widens the two-byte week field to an int.
                byte[] weekNumberB = new byte[4];
                weekNumberB[2] = data[13];
                weekNumberB[3] = data[14];
                int weekNumber = NumberToByteArray.bytesToInt(weekNumberB);
                serialNumberInfo.week_of_year = weekNumber;
                return 0;
            } else {
                return -99;
            }
        } else {
            return -99;
        }
    }

}
