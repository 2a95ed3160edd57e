/*
 * Chooses a firmware update path from the product's update mode. For the in-band path it pushes
 * the file to the band in 1700-byte packages, each split into 17-byte writes. InBandUpdateTask
 * first announces the length and CRC, then loops: send a package, resend any small packets the
 * band's bitmap reports missing, and wait for the band to ask for the next package number or to
 * report all done. parseData turns band frames into three volatile flags that waitFor polls, while
 * the band object holds the parsed numbers the loop reads.
 */
package com.zenbeza.bracelet.bletask;

import android.content.Context;

import com.caltemex.cysmart.OTAFirmwareUpdate.CySmartOtaUtil;
import com.zenbeza.hw.bledevice.BraceletNewDevice;
import com.zenbeza.hw.bleservice.util.Debug;
import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.hw.devicetype.DeviceProductFactory;
import com.zenbeza.hw.devicetype.pojo.BaseDeviceProduct;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 固件升级：产品升级方式为3时走CySmart OTA，-1不支持，其他走手环内升级。
 * <p>
 * 手环内升级：
 * 1. 5A 11 00 L3 L2 L1 L0 CH CL（文件长度、整个文件的crc_ccitt），手环回 5B 11 00 01 表示可以升级；
 * 2. 文件按1700字节分包，每包以长包发送：5A 05 01 LH LL NH NL CH CL 15（本包长度、包号(从1起)、本包crc），
 *    5A 05 02.. 每包17字节，最后一包 5A 05 FF；
 * 3. 手环回 5B 05 00 NH NL + 15字节未收到小包位图，有漏包则重发这些小包；
 * 4. 手环发 5A 06 00 NH NL 请求下一包，0000或FFFF表示全部收到，升级完成。
 */
public class UpdateFirmwareUtil {

	/**
	 * This is 100 small packets of 17 bytes, which fits within the 120-bit receive map.
	 */
	public static final int PACKAGE_LENGTH = 17 * 100;

	public static void update(Context context, BleProgressCallback callback, String path) {
		BaseDeviceProduct product = DeviceProductFactory.createDeviceProduct(Keeper.getDeviceType(context));
		// Mode 3 goes to the external OTA utility, -1 fails at once, and any other value,
		// including 0, uses the in-band task.
		if (product.updateFirewareWay == 3) {
			CySmartOtaUtil.getInstance().startUpdate(context, callback, path);
		} else if (product.updateFirewareWay == -1) {
			callback.onFailed("device not support update");
		} else {
			new InBandUpdateTask(context, callback, path).work();
		}
	}

	private static class InBandUpdateTask extends BleTask {

		private String path;
		private BraceletNewDevice device;
		/**
		 * These are volatile because parseData sets them while waitFor reads them in its polling
		 * loop.
		 */
		private volatile boolean startOk, statusOk, nextOk;

		InBandUpdateTask(Context context, BleCallBack callback, String path) {
			super(context, callback);
			this.path = path;
			device = (BraceletNewDevice) bleDeviceProfile;
		}

		@Override
		public void doWork() {
			// Reset in finally so the flag drops on every exit, including the early return for an
			// unreadable file.
			updateing = true;
			try {
				byte[] file = readFile(path);
				if (file == null || file.length == 0) {
					sendOnFialedMessage("read file fail");
					return;
				}
				if (update(file)) {
					sendOnProgressMessage(100);
					sendOnFinishMessage("update success");
				} else {
					sendOnFialedMessage("update fail");
				}
			} finally {
				updateing = false;
			}
		}

		private boolean update(byte[] file) {
			int crc = device.crc_ccitt(file, file.length);
			// Four length bytes then two CRC bytes, high byte first; a 5000-byte file gives 00 00
			// 13 88.
			byte[] content = new byte[] { (byte) (file.length >> 24), (byte) (file.length >> 16),
					(byte) (file.length >> 8), (byte) file.length, (byte) (crc >> 8), (byte) crc };
			startOk = false;
			sendCmdToBleDevice(device.createCmdArrayOfByte((byte) 0x11, content));
			if (!waitFor(0, 5000) || device.mUpgradeState != 1) {
				Debug.logBle("start update fail, state " + device.mUpgradeState);
				return false;
			}
			// Ceiling division: 5000 bytes gives (5000 + 1699) / 1700 = 3 packages.
			int packageCount = (file.length + PACKAGE_LENGTH - 1) / PACKAGE_LENGTH;
			int packageNum = 1;
			while (!isStopTask) {
				int offset = (packageNum - 1) * PACKAGE_LENGTH;
				int length = Math.min(PACKAGE_LENGTH, file.length - offset);
				// If the band requests a package past the end of the file, for example package 4
				// of a 5000-byte file, the update ends as failed.
				if (length <= 0) {
					return false;
				}
				byte[] data = new byte[length];
				System.arraycopy(file, offset, data, 0, length);
				// Cleared before each send so that answers to an earlier package are not read as
				// answers to this one.
				device.mAllPackageReceivOver = false;
				device.mNextPackageRequest = false;
				nextOk = false;
				if (!sendPackage(packageNum, data)) {
					return false;
				}
				if (!waitFor(2, 10000)) {
					return false;
				}
				if (device.mAllPackageReceivOver) {
					return true;
				}
				// The band chooses the next package, and the loop sends whatever number it asks
				// for, which may repeat one.
				packageNum = device.mSendPackageNum;
				// Capped at 99 so that 100 is reported only after success; the band asking for
				// package 2 of 3 gives 33.
				sendOnProgressMessage(Math.min(99, (packageNum - 1) * 100 / packageCount));
			}
			return false;
		}

		/**
		 * 发送一个包，并按手环回复的位图重发漏掉的小包（最多3次）
		 */
		private boolean sendPackage(int packageNum, byte[] data) {
			// Ceiling of length / 17: 1700 bytes gives 100 small packets, and 1600 gives 95.
			int smallCount = (data.length + 16) / 17;
			int crc = device.crc_ccitt(data, data.length);
			// Bytes 10 to 19 of the 20-byte header stay zero.
			byte[] header = new byte[20];
			header[0] = 0x5a;
			header[1] = 0x05;
			header[2] = 0x01;
			header[3] = (byte) (data.length >> 8);
			header[4] = (byte) data.length;
			header[5] = (byte) (packageNum >> 8);
			header[6] = (byte) packageNum;
			header[7] = (byte) (crc >> 8);
			header[8] = (byte) crc;
			header[9] = 0x15;
			statusOk = false;
			sendCmdToBleDevice(header);
			for (int i = 1; i <= smallCount; i++) {
				sendSmallPackage(data, i, smallCount);
			}
			// Waits for up to four status replies: the first one plus three rounds of resends.
			for (int retry = 0; retry <= 3; retry++) {
				if (!waitFor(1, 5000)) {
					return false;
				}
				if (!device.mReTransferDataFlag) {
					return true;
				}
				if (retry == 3) {
					break;
				}
				statusOk = false;
				for (Integer sn : device.mRetransDataPackageNumList) {
					// Number 1 stands for the header, and number n above 1 is small packet n - 1,
					// since small packet i carries sequence i + 1. Numbers past smallCount + 1 are
					// skipped.
					if (sn == 1) {
						sendCmdToBleDevice(header);
					} else if (sn - 1 <= smallCount) {
						sendSmallPackage(data, sn - 1, smallCount);
					}
				}
			}
			return false;
		}

		/** 第index个数据小包（从1起），序号index+1，最后一个为FF */
		private void sendSmallPackage(byte[] data, int index, int smallCount) {
			// The last packet can be shorter: for 1600 bytes, packet 95 starts at 1598 and carries
			// 2 bytes.
			int from = (index - 1) * 17;
			int len = Math.min(17, data.length - from);
			byte[] packet = new byte[len + 3];
			packet[0] = 0x5a;
			packet[1] = 0x05;
			// Packet 1 carries 2, and the last packet carries 0xFF instead of its number.
			packet[2] = (byte) (index == smallCount ? 0xFF : index + 1);
			System.arraycopy(data, from, packet, 3, len);
			// A 20 ms pause before each write spaces out the burst of small packets.
			sleep(20);
			sendCmdToBleDevice(packet);
		}

		/** 0 开始应答, 1 接收状态, 2 下一包请求 */
		private boolean waitFor(int which, int millis) {
			// Polls in slices of at most 200 ms. It returns the flag as soon as it is true, the
			// last value at the deadline, or false once the task is stopped.
			long end = System.currentTimeMillis() + millis;
			while (!isStopTask) {
				boolean ok = which == 0 ? startOk : which == 1 ? statusOk : nextOk;
				long left = end - System.currentTimeMillis();
				if (ok || left <= 0) {
					return ok;
				}
				mDeviceRespondOk = false;
				waitResponse((int) Math.min(left, 200));
			}
			return false;
		}

		@Override
		protected int parseData(byte[] value) {
			if (value.length < 4) {
				return -99;
			}
			int type;
			if (value[0] == 0x5B && value[1] == 0x11) {
				type = 80001;
			} else if (value[0] == 0x5B && value[1] == 0x05) {
				type = 80002;
			} else if (value[0] == 0x5A && value[1] == 0x06 && value.length >= 5) {
				type = 80003;
			} else {
				return -99;
			}
			// Set before the call so the band's parser knows which kind of frame it is receiving.
			device.pareseCmdResponseType = type;
			int result = device.parseUpdateResponseData(value);
			// Only an accepted reply raises the flag that its frame type maps to.
			if (result == 0) {
				if (type == 80001) {
					startOk = true;
				} else if (type == 80002) {
					statusOk = true;
				} else {
					nextOk = true;
				}
			}
			return result;
		}

		private static byte[] readFile(String path) {
			InputStream in = null;
			try {
				in = new FileInputStream(path);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				// Reads in 4096-byte chunks until the end of the stream. A missing file raises
				// FileNotFoundException, which is an IOException, so null is returned and doWork
				// reports a read failure.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Close errors are ignored because the bytes have already been collected.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}
}
