/*
 * Reads a transit card through a connected BLE bracelet and reports the card number and balance to
 * the callback. run() waits for the BLE service, a device connection and the TX characteristic,
 * each with its own timeout, then registers the observer, announces the start and calls doWork().
 * doWork() walks a fixed sequence of step codes; each step sends one or two commands, blocks in
 * waitResponse and reads mDeviceRespondOk. Device replies reach parseData, which uses the current
 * taskcode to decide which parser fills cityCode, appSerial, balance or the bracelet's charge
 * buffer.
 */
package com.zenbeza.charge.citylink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.zenbeza.bracelet.bletask.BleCallBack;
import com.zenbeza.bracelet.bletask.BleSyncNewDeviceDataTask;
import com.zenbeza.charge.CardInfo;
import com.zenbeza.hw.bleservice.VLBleServiceManager;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.Keeper;

public class BleReadAllCardInfoTask extends BleSyncNewDeviceDataTask {
    /**
     * Current step code; parseData switches on it, so it must be set before that step's command is
     * sent.
     */
    private int taskcode;
    private final int DISENALBE_NFC = 1;
    private final int ENALBE_NFC = 2;
    private final int CHOOSEFILE = 3;
    private final int READCARDNUMBER = 4;
    private final int READCARDBALANCE = 5;
    private final int READTERINALNUMBER=6;
    private String cityCode;
    private String appSerial;
    private String cardNo;
    private String balance;
    /**
     * When true, doWork stops after the file selection step, and the finish message then carries a
     * CardInfo whose card number and balance were never read.
     */
    private boolean onlyChooseFile;

    public BleReadAllCardInfoTask(Context context, BleCallBack callback) {
        super(context, callback);
    }
    
    public BleReadAllCardInfoTask(Context context, BleCallBack callback,boolean chooseflile) {
        super(context, callback);
        this.onlyChooseFile = chooseflile;
    }
    
    @Override
    @TargetApi(5)
    public void run() {

        // The three loops below poll without sleeping: up to 10 s for the service, then 8 s to
        // connect, then 8 s for the TX characteristic; each timeout sends failure code -100 and
        // returns.
        long start = System.currentTimeMillis();
        long end = start;
        if (!mBluetoothAdapter.isEnabled()) {
            Debug.logBle("没有开启蓝牙，任务失败！");
            unregisterObserver();
            sendOnFialedMessage(-100);
            isConnected = false;
            return;
        }
        // 获取VlBleService
        while (mBluetoothLeService == null) {
            mBluetoothLeService = VLBleServiceManager.getInstance().getVLBleService();
            end = System.currentTimeMillis();
            if ((end - start) > 10000) {//超时
                Debug.logBle("连接bleservice，超时，任务失败");
                unregisterObserver();
                sendOnFialedMessage(-100);
                return;
            }
        }

        start = System.currentTimeMillis();
        isConnected = mBluetoothLeService.isConnected();
        // Each attempt disconnects and closes first, so every connect call starts from a closed
        // link.
        while (!isConnected) {
            mBluetoothLeService.disconnect();
            mBluetoothLeService.close();
            isConnected = mBluetoothLeService.connect(mDeviceAddress);

            Debug.logBle("连接蓝牙设备isConnected :" + isConnected);


            end = System.currentTimeMillis();
            if (end - start > 8000) {
                // 超时，任务失败
                Debug.logBle("连接蓝牙设备超时，任务失败");
                sendOnFialedMessage(-100);
                unregisterObserver();
                return;
            }

        }
       

        BluetoothGattCharacteristic send = null;
        send = mBluetoothLeService.characteristicMap.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);
        start = System.currentTimeMillis();
        while (send == null) {
            end = System.currentTimeMillis();
            if (end - start > 8000) {
                // 超时，任务失败
                send = mBluetoothLeService.characteristicMap.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);
                Debug.logBle("获取读写服务超时，任务失败");
                sendOnFialedMessage(-100);
                isConnected = false;
                // On a characteristic timeout the service is unbound and bound again, but only
                // when the context is an Activity, because its Application is needed for binding.
                if (mContext instanceof Activity) {
                    VLBleServiceManager.getInstance().unBindService(((Activity) mContext).getApplication());
                    VLBleServiceManager.getInstance().bindService(((Activity) mContext).getApplication(), VLBleServiceManager.gattAttributes);
                }
                unregisterObserver();
                return;
            }
            send = mBluetoothLeService.characteristicMap.get(mBluetoothLeService.UUID_BLE_SHIELD_TX);

        }
        // The observer is registered only after the link is ready and is removed once doWork
        // returns, so replies are parsed only while the steps run.
        registerObserver();

        sendOnStartMessage(0);

        doWork();

        unregisterObserver();

    }

    // 依次执行：停用NFC、启用NFC、选卡，之后读取卡号和余额
    @Override
    public void doWork() {
        boolean success = false;
        boolean suc = false;
        int[] taskCodes;
        // The full sequence adds READCARDNUMBER, READCARDBALANCE and READTERINALNUMBER after the
        // three NFC and selection steps.
        if (onlyChooseFile) {
            taskCodes = new int[] { DISENALBE_NFC, ENALBE_NFC, CHOOSEFILE };
        }else{
            taskCodes = new int[] { DISENALBE_NFC, ENALBE_NFC, CHOOSEFILE,READCARDNUMBER,
                    READCARDBALANCE,READTERINALNUMBER};
        }
        try {
            for (int i = 0; i < taskCodes.length; i++) {
                this.taskcode = taskCodes[i];
                // If a stop is requested before the first step, suc is still false and the task
                // reports failure; a later stop reports the result of the last finished step.
                if (isStopTask) {
                    break;
                }
                if (taskcode == DISENALBE_NFC) {
                    suc = nfcEnableTask(false);
                    if(!suc) break;
                }
                if (taskcode == ENALBE_NFC) {
                    suc = nfcEnableTask(true);
                    if(!suc) break;
                }
                
                if (taskcode == CHOOSEFILE) {
                    suc = chooseFileTask();
                    if(!suc) break;
                }
                
                if (taskcode == READCARDNUMBER) {
                    suc = readCardNumberTask();
                    if(!suc) break;
                }
                if (taskcode == READCARDBALANCE) {
                    suc = readBalanceTask();
                    if(!suc) break;
                }
          
            }
            // Any exception leaves success false, so the callback gets failure code -1 rather than
            // a partial CardInfo.
            success = suc;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (success) {
            sendOnFinishMessage(new CardInfo(cardNo,balance));
        } else {
            sendOnFialedMessage(-1);
        }
    }
    
    /**
     * Sends one fixed command and returns whether the device acknowledged it within 2 s; the flag
     * is cleared so the next step starts unacknowledged.
     */
    private boolean nfcEnableTask(boolean enable){
        boolean suc = false;
        byte[] sendArray;
        if(enable){
            sendArray = new byte[] {0x5a,0x18,0x00,0x20};
        }else{
            sendArray = new byte[] {0x5a,0x18,0x00,0x21};
        }
        
        Debug.logBleByTag("BleNFCEnableTask sendCmdArray", Helper.bytesToHexString(sendArray));
        sendCmdToBleDevice(sendArray);
        
        waitResponse(2000);
        suc = mDeviceRespondOk;
        mDeviceRespondOk = false;
        return suc;
    }
    
    /**
     * Sends two selection commands in turn; each reply is routed through parseChooseFileTaskData
     * into braceletNewDevice, and its buffered bytes must end in hex 9000 before the next command
     * is sent.
     */
    public boolean chooseFileTask(){
        boolean suc = false;
        byte[] sendArray = new byte[] { 0x5a, 0x19, 0x00, 0x07, 0x00, (byte) 0xa4, 0x00, 0x00, 0x02, 0x3f, 0x00 };
        sendCmdToBleDevice(sendArray);
        Debug.logBleByTag("BleChooseFileTask", Helper.bytesToHexString(sendArray));
        waitResponse(2000);
        if (mDeviceRespondOk) {
            longPackageTrasport(1);
            String receiveStr = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
            Debug.logBleByTag("BleChooseFileTask receiveResult", receiveStr);
            if (receiveStr.endsWith("9000")) {//选卡 成功
                byte[] sendArray2 = new byte[] { 0x5a, 0x19, 0x00, 0x07, 0x00, (byte) 0xa4, 0x00, 0x00, 0x02, 0x3f, 0x01 };
                sendCmdToBleDevice(sendArray2);
                Debug.logBleByTag("BleChooseFileTask", Helper.bytesToHexString(sendArray2));
                waitResponse(2000);
                if (mDeviceRespondOk) {
                    longPackageTrasport(1);
                    String receiveStr2 = Helper.bytesToNoSpaceHexString(braceletNewDevice.mTmpChargeDataArrayOfByte);
                    Debug.logBleByTag("BleChooseFileTask receiveResult2", receiveStr2);
                    if (receiveStr2.endsWith("9000")) {
                        suc = true;
                    } else {
                        suc = false;
                    }
                } else {
                    suc = false;
                }
            } else {
                suc = false;
            }
        } else {
            suc = false;
        }
        // Cleared on every path so an acknowledgement from this step cannot be taken as the next
        // step's reply.
        mDeviceRespondOk = false;

        return suc;

    }
    
    /**
     * The balance string is filled by parseBalanceData while waitResponse runs, and is then stored
     * under the card number read by the previous step.
     */
    public boolean readBalanceTask(){
        boolean suc = false;
        byte[] sendArray = new byte[] { 0x5a, 0x19, 0x00, 0x05, (byte) 0x80, 0x5c, 0x00, 0x02, 0x04 };
        Debug.logBleByTag("BleReadCardBalanceTask", Helper.bytesToHexString(sendArray));
        sendCmdToBleDevice(sendArray);

        waitResponse(2000);
        if (mDeviceRespondOk) {
            suc = true;
            Keeper.setKeyCardBalance(mContext, cardNo, balance);
        } else {
            suc = false;
        }
        mDeviceRespondOk = false;
        return suc;
    }

    /**
     * Two read commands; the first reply sets appSerial and the second sets cityCode, because
     * parseCardNumberTaskData fills whichever of the two is still null, starting with appSerial.
     */
    public boolean readCardNumberTask() {
        boolean suc = false;
        byte[] sendArray = new byte[] { 0x5a, 0x19, 0x00, 0x05, 0x00, (byte) 0xb0, (byte) 0x95, 0x0c, 0x08 };
        sendCmdToBleDevice(sendArray);
        Debug.logBleByTag("BleReadCardTask", Helper.bytesToHexString(sendArray));
        waitResponse(2000);
        if (mDeviceRespondOk) {
            mDeviceRespondOk = false;
            byte[] tmpsendArray = new byte[] { 0x5a, 0x19, 0x00, 0x05, 0x00, (byte) 0xb0, (byte) 0x95, 0x02, 0x02 };
            sendCmdToBleDevice(tmpsendArray);
            Debug.logBleByTag("BleReadCardTask", Helper.bytesToHexString(tmpsendArray));
            waitResponse(2000);
            if (mDeviceRespondOk) {
               // Success needs both parts; if either reply never arrived, suc stays false even
               // when the device acknowledged.
               if(cityCode!=null&&appSerial!=null){
                   suc = true;
                   // Drops the last four hex characters of each part, e.g. cityCode "1234abcd" and
                   // appSerial "5678ef01" give cardNo "12345678".
                   cardNo = cityCode.substring(0, cityCode.length() -4)+appSerial.substring(0, appSerial.length()-4);
                   Keeper.setBindCardNo(mContext, cardNo);
               }
            }
            
        } else {
            suc = false;
        }
        mDeviceRespondOk = false;
        return suc;

    }
    
    protected int  parseCardNumberTaskData(byte[] data){
        // appSerial is never reset, so on a second run of the same task both replies land in
        // cityCode. The first eight hex characters (four bytes) are cut off and the rest is
        // lowercased.
        if(appSerial==null){
            appSerial = Helper.bytesToNoSpaceHexString(data);
           int len = appSerial.length();
           appSerial = appSerial.substring(8, len).toLowerCase();
        }else{
             cityCode = Helper.bytesToNoSpaceHexString(data);
            int tmplen = cityCode.length();
            cityCode = cityCode.substring(8, tmplen).toLowerCase();
        }
        return 0;
    }

    /**
     * Returns 0 for the two NFC steps without reading data; a step code with no case gives -99.
     */
    @Override
    protected int parseData(byte[] data) {
        int ret = 0;
        switch (taskcode) {
        
        case DISENALBE_NFC:
            break;
        case ENALBE_NFC:
            break;
        case CHOOSEFILE:
            ret=parseChooseFileTaskData(data);
            break;
        case READCARDNUMBER:
          ret=parseCardNumberTaskData(data);
            break;
        case READCARDBALANCE:
            ret=parseBalanceData(data);
            break;
        default:
            ret = -99;
            break;
        }
        return ret;
    }
    
    /**
     * Only a reply ending in hex 9000 is accepted; otherwise -99 is returned and balance keeps its
     * old value.
     */
    protected int parseBalanceData(byte[] data){
        String receiveStr = Helper.bytesToNoSpaceHexString(data);
        if(receiveStr.endsWith("9000")){
            byte[] tmp = new byte[4];
            for (int j = 0; j < tmp.length; j++) {
                tmp[j] = data[j+4];
            }
            // The hex between the first four bytes and the last two is read as an amount in cents,
            // e.g. "000004D2" gives 1234.
            long longtmp = Long.parseLong(receiveStr.substring(8, receiveStr.length()-4), 16);
            int yuan = (int) (longtmp/100);
            int jiao = (int) ((longtmp%100)/10);
            int fen = (int) (longtmp%10);
           
            // With 1234 this yields yuan 12, jiao 3 and fen 4, giving "12.34"; the two decimal
            // digits are always written, so 5 gives "0.05".
            balance = String.valueOf(yuan) + "."+jiao+fen;
            return 0;
        }else{
            return -99;
        }
        
    }
    
  protected int parseChooseFileTaskData(byte[] data){
      braceletNewDevice.parseChargeData(data);
        return 0;
    }
  
  /**
   * Only sets the flag; doWork checks it at the start of each step, so a step already running is
   * not interrupted.
   */
  public void stopTask(){
      isStopTask = true;
  }

}
