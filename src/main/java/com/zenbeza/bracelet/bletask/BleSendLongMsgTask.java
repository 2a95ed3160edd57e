/*
 * Sends a typed byte message to the device and reports the outcome through the inherited callback
 * messages. sendLongPackData first writes a 20-byte announcement frame and waits up to five
 * seconds. Only when the device answers positively does it stream a header packet and then 17-byte
 * data packets. doWork decides success purely from isAnnounceAcked, which sendLongPackData sets,
 * so the send must come first. parseData treats the announcement echo as success and answers a 5b
 * 05 00 reply with a confirm frame.
 */
package com.zenbeza.bracelet.bletask;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Log;

import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Helper;
import com.zenbeza.hw.bleservice.util.NumberToByteArray;

import java.util.ArrayList;

public class BleSendLongMsgTask extends BleSyncNewDeviceDataTask {

	private byte[] msgArray;
	/**
	 * Message type, written as a single byte into position 4 of the announcement frame.
	 */
	private int msgType;

	/**
	 * Payload bytes per data packet; the three-byte prefix makes each full frame 20 bytes.
	 */
	private final int SMALL_PACL_LENGHT = 17;
	private final String CARD_NO_RESPONSE = "8800";
	
	private boolean isLongTrasporting;
	private int succedNum = 0;
	private boolean isNeedLongPackTran;

	private boolean writeSuccess;

	/**
	 * Whether the announcement got a positive reply; this alone decides success or failure in
	 * doWork.
	 */
	private boolean isAnnounceAcked;

	private ArrayList<String> apduList;

	public BleSendLongMsgTask(Context context, BleProgressCallback bleCallback, int type, byte [] msg) {
		super(context, bleCallback);
		this.msgArray = msg;
		this.msgType = type;
		Log.v("msgLength", ""+msg.length);
	}

	@Override
	public void doWork() {
			sendLongPackData(msgArray);
			if(isAnnounceAcked){
				sendOnFinishMessage("onSuccess");
			}else{
				sendOnFialedMessage(-1);
			}
			try{
				Thread.sleep(500);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
	}

	@Override
	protected int parseData(byte[] data) {
		// A reply to the announcement (5b 15 00 ff, more than four bytes long) is accepted as
		// success.
		if(data.length > 4 && data[0] == 0x5b && data[1] == 0x15 && data[2] == 0x00 && data[3] == (byte) 0xff){
			return 0;
		}else if(data.length >=3 && data[0] == 0x5b && data[1] == 0x05){
			// A 5b 05 reply with status 0x00 is acknowledged with the five-byte frame 5a 05 00 00
			// 00 and a 500 ms wait before returning success; any other status is an error.
			if(data[2] == 0x00){
				byte [] sendCmdArray = new byte [5];
				sendCmdArray[0] = 0x5a;
				sendCmdArray[1] = 0x05;
				sendCmdArray[2] = 0x00;
				sendCmdArray[3] = 0x00;
				sendCmdArray[4] = 0x00;
				Debug.logBleByTag("BleSendLongMsgTask confim sendCmdArray", Helper.bytesToHexString(sendCmdArray));
				sendCmdToBleDevice(sendCmdArray);
				waitResponse(500);
				return 0;
			}else{
				return -99;
			}
		}

		return -99;
	}

	
	/**
	 * Send the data to BLE device, APP responsible for the segmentation: 17 data bytes per packet, preceded by
	 * a header packet carrying the sequence number, total length, offset and CRC checksum
	 * @param data
	 * First packet format:
	 * 	标识符（5a）  数据类型（05）    包序号		包长（2）		文件偏移（2）		CRC校验（2）	    0x15
	 */
	private void sendLongPackData(byte[] data) {
		
		int dataAllLength = data.length;				//数据总长度	
		int BLE_PACKET_LENGHT = SMALL_PACL_LENGHT;		//蓝牙单次传输长度
		int packetTotal;								//计算数据包总个数
		int offSet = 0;									//偏移量
		
		// The count includes the header packet. 34 bytes gives 34/17+1 = 3: header, one full
		// packet and a full last packet. 40 bytes gives 40/17+2 = 4: header, two full packets and
		// a 6-byte last packet. Empty data gives 1, so only the header is sent.
		if(dataAllLength % BLE_PACKET_LENGHT == 0){
			packetTotal = dataAllLength / BLE_PACKET_LENGHT + 1;
		}else{
			packetTotal = dataAllLength / BLE_PACKET_LENGHT + 2;
		}
	
		boolean isFirst = true;
		boolean isEnd = false;
		
		// CRC over the whole payload, carried in bytes 7 and 8 of the header packet.
		int crc_value = bleDeviceProfile.crc_ccitt(data, dataAllLength);
		
		
		byte [] sendCmdArray = new byte[20];
		sendCmdArray[0] = 0x5a;
		sendCmdArray[1] = 0x15;
		sendCmdArray[2] = 0x00;
		sendCmdArray[3] = (byte) 0xFF;
		sendCmdArray[4] = (byte) msgType;
		byte [] bytes = NumberToByteArray.intToBytes(dataAllLength);
		sendCmdArray[5] = bytes[0];
		sendCmdArray[6] = bytes[1];
		sendCmdArray[7] = bytes[2];
		sendCmdArray[8] = bytes[3];
		bytes = NumberToByteArray.intToBytes(dataAllLength);
		sendCmdArray[9] = bytes[2];
		sendCmdArray[10] = bytes[3];
		sendCmdArray[11] = bytes[2];
		sendCmdArray[12] = bytes[3];
		sendCmdToBleDevice(sendCmdArray);
		waitResponse(5000);
	
		
		// Snapshot of the response flag after the wait; if it is false, no data packets are sent
		// and doWork reports -1.
		isAnnounceAcked = mDeviceRespondOk;
		if(!isAnnounceAcked) return;
		
		int seqNumber = 0x01;
		
		
		for(int i = 0; i < packetTotal; i++){
			
			long timeStart = System.currentTimeMillis();
			try{
				Thread.sleep(50);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			// 第一包
			if(isFirst){
				
				byte[] frist_packet = new byte[BLE_PACKET_LENGHT + 3];	
				
				frist_packet[0] = 0x5a;  //标识符
				frist_packet[1] = 0x05;  //数据类型
				
				frist_packet[2] = (byte) seqNumber;	 //包序号	
				frist_packet[3] = (byte) (dataAllLength >> 8 & 0xff); //整个数据包的长度
				frist_packet[4] = (byte) (dataAllLength & 0xff);
				
				frist_packet[5] = (byte) 0x00;	//第一包的偏移量为0	
				frist_packet[6] = (byte) 0x00;
				
				frist_packet[7] = (byte) (crc_value >> 8 & 0xff);
				frist_packet[8] = (byte) (crc_value & 0xff);
				frist_packet[9] = 0x15;
			
				Debug.logBleByTag("BleSendLongMsgTask \u5f00\u59cb\u4f20\u8f93\u7b2c\u4e00\u5305", Helper.bytesToHexString(frist_packet));
				sendCmdToBleDevice(frist_packet);
				offSet = 0;
				
				isFirst = false;
				continue;
			}
			
			// The last loop index carries the remainder of the payload and uses sequence 0xFF.
			if(packetTotal - i == 1){
				isEnd = true;
				seqNumber = 0xff;
			}
			
			//不是最后一包
			if(!isEnd){
				byte[] packet = new byte[BLE_PACKET_LENGHT + 3];	
				
				packet[0] = 0x5a;  //标识符
				packet[1] = 0x05;  //数据类型
				// The sequence is i+1, so data packets are numbered from 2 because the header used
				// 1.
				packet[2] = (byte) (i+1);	 //包序号		
				
				// Copies the next 17 payload bytes and advances offSet, so the last packet picks
				// up where this one stopped.
				for(int k = 0; k < BLE_PACKET_LENGHT; k++){
					packet[k + 3] = data[offSet++];
				}
				sendCmdToBleDevice(packet);
				
				Debug.logBleByTag("BleSendLongMsgTask \u5f00\u59cb\u4f20\u8f93\u7b2c" + (i+1) + "\u5305", Helper.bytesToHexString(packet));
				
				
			}else{	//最后一包
				int lastPacketLength;
				
				// Remainder of the payload: 40 bytes leaves 40%17 = 6, giving a 9-byte frame; an
				// exact multiple of 17 gives a full 17.
				if(dataAllLength % BLE_PACKET_LENGHT == 0){
					lastPacketLength = BLE_PACKET_LENGHT;
				}else{
					lastPacketLength = dataAllLength % BLE_PACKET_LENGHT;
				}
				
				byte [] lastPakcet = new byte[lastPacketLength + 3];
				lastPakcet[0] = 0x5a;
				lastPakcet[1] = 0x05;
				lastPakcet[2] = (byte) 0xFF;
				for(int m = 0; m < lastPacketLength; m++){
					try{
						lastPakcet[m + 3] = data[offSet++];
					}catch(IndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				writeSuccess = false;
				sendCmdToBleDevice(lastPakcet);
				
				Debug.logBleByTag("BleSendLongMsgTask \u5f00\u59cb\u4f20\u8f93\u6700\u540e\u5305", Helper.bytesToHexString(lastPakcet));
				isEnd = false;
			}
		}		
	}

	@Override
	public void deviceOnCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		
		// Records only the GATT status of the most recent write.
		if(status == BluetoothGatt.GATT_SUCCESS){
			writeSuccess = true;
		}else{
			writeSuccess = false;
		}
	}
	
	
}
