/*
 * Runs a firmware update on a worker thread. create takes the OTA characteristics from a
 * discovered service. startUpdate installs a listener in BluetoothLeService that feeds
 * notifications and descriptor-write statuses into blocking queues, then starts runUpdate.
 * runUpdate parses the image, enables notifications, and sends one command at a time through
 * command, which writes a packet and blocks until a reply or a timeout. Progress and the final
 * result are posted to the main thread. onDestroy interrupts the worker and removes the listener.
 */
package com.caltemex.cysmart.OTAFirmwareUpdate;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.caltemex.cysmart.BLEConnectionServices.BluetoothLeService;
import com.caltemex.cysmart.CommonUtils.Logger;
import com.zenbeza.bracelet.bletask.BleProgressCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bootloader host over the OTA service (fd00): packets go to fd01, replies come from fd02.
 * Packet: 01 cmd lenL lenH data.. sumL sumH 17 (sum = two's complement of the byte sum from 01 to
 * the last data byte); the reply has the status in place of cmd (00 = success).
 * The image is a .cyacd file: a header line (silicon id 4 B, silicon rev 1 B, checksum type 1 B,
 * hex) and rows ":" arrayId(1) rowNum(2) dataLen(2) data checksum(1). Steps: enter bootloader
 * (silicon id/rev must match), for each row send data chunks + program row + verify row, verify
 * application checksum, exit bootloader.
 */
public class CySmartOTAHelper {

	public static final UUID OTA_WRITE_CHAR = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
	public static final UUID OTA_NOTIFY_CHAR = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");

	/**
	 * Command codes, placed in byte 1 of each packet.
	 */
	private static final int CMD_VERIFY_CHECKSUM = 0x31;
	private static final int CMD_SEND_DATA = 0x37;
	private static final int CMD_ENTER_BOOTLOADER = 0x38;
	private static final int CMD_PROGRAM_ROW = 0x39;
	private static final int CMD_VERIFY_ROW = 0x3A;
	private static final int CMD_EXIT_BOOTLOADER = 0x3B;
	/**
	 * Longest wait in milliseconds for each reply and for the notification descriptor write.
	 */
	private static final long RESPONSE_TIMEOUT = 5000L;

	/**
	 * Set once notifications are enabled; cleared when the worker ends and by onDestroy.
	 */
	public static boolean mFileupgradeStarted;

	private final BluetoothGattCharacteristic writeCharacteristic;
	private final BluetoothGattCharacteristic notifyCharacteristic;
	/**
	 * The listener fills this from GATT callbacks and the worker thread takes from it; the
	 * blocking queue passes data between the two threads.
	 */
	private final LinkedBlockingQueue<byte[]> responses = new LinkedBlockingQueue<byte[]>();
	/**
	 * Descriptor-write statuses, used once to confirm that notifications were enabled.
	 */
	private final LinkedBlockingQueue<Integer> descriptorWrites = new LinkedBlockingQueue<Integer>();
	/**
	 * Every BleProgressCallback call is posted here, so callbacks run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null or dead when no update is running; startUpdate checks it to refuse a second run at the
	 * same time.
	 */
	private volatile Thread worker;

	/**
	 * One parsed image row; the file gives rowNum and the data length high byte first, and packets
	 * send them low byte first.
	 */
	private static class Row {
		int arrayId;
		int rowNum;
		byte[] data;
		int checksum;
	}

	/**
	 * Either characteristic is null if the service lacks it; runUpdate checks both before sending
	 * anything.
	 */
	private CySmartOTAHelper(BluetoothGattService service) {
		writeCharacteristic = service.getCharacteristic(OTA_WRITE_CHAR);
		notifyCharacteristic = service.getCharacteristic(OTA_NOTIFY_CHAR);
	}

	public static CySmartOTAHelper create(BluetoothGattService service) {
		return new CySmartOTAHelper(service);
	}

	/**
	 * Returns at once while a run is still alive. An interrupt ends the run with only a log line,
	 * and any other exception posts onFailed.
	 */
	public void startUpdate(Context context, final String path, final BleProgressCallback cb) {
		if (worker != null && worker.isAlive()) {
			return;
		}
		BluetoothLeService.otaGattListener = new BluetoothLeService.OtaGattListener() {
			@Override
			public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
				// Notifications from other characteristics are ignored, so they cannot be taken as
				// replies.
				if (OTA_NOTIFY_CHAR.equals(characteristic.getUuid())) {
					responses.offer(value);
				}
			}

			@Override
			public void onDescriptorWrite(int status) {
				descriptorWrites.offer(status);
			}
		};
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					runUpdate(path, cb);
				} catch (InterruptedException e) {
					Logger.d("OTA stopped");
				} catch (Exception e) {
					Logger.d("OTA failed: " + e.getMessage());
					post(cb, false, "ota fail: " + e.getMessage());
				} finally {
					// Cleared on every exit path, whether the run succeeded or failed.
					mFileupgradeStarted = false;
				}
			}
		}, "CySmartOTA");
		worker.start();
	}

	/**
	 * worker is cleared before the interrupt, so a later startUpdate can start again. The
	 * interrupted poll throws InterruptedException, which ends the run without a callback.
	 */
	public void onDestroy() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
		BluetoothLeService.otaGattListener = null;
		mFileupgradeStarted = false;
	}

	private void runUpdate(String path, final BleProgressCallback cb) throws Exception {
		if (writeCharacteristic == null || notifyCharacteristic == null) {
			throw new Exception("OTA characteristics missing");
		}
		List<Row> rows = new ArrayList<Row>();
		int[] header = readFile(path, rows);
		// Only checksum type 0 is accepted; packet builds a single checksum form.
		if (header[2] != 0) {
			throw new Exception("unsupported checksum type " + header[2]);
		}
		// The descriptor write finishes later, so enabling counts only when GATT_SUCCESS arrives
		// within the timeout. A timed-out poll gives null, and the equals check then fails.
		if (!BluetoothLeService.enableNotification(notifyCharacteristic)
				|| !Integer.valueOf(BluetoothGatt.GATT_SUCCESS).equals(descriptorWrites.poll(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS))) {
			throw new Exception("cannot enable OTA notification");
		}
		mFileupgradeStarted = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart(0);
			}
		});

		// The reply starts with the silicon id, low byte first, then the silicon revision.
		byte[] enter = command(CMD_ENTER_BOOTLOADER, new byte[0]);
		if (enter.length < 5) {
			throw new Exception("bad enter-bootloader reply");
		}
		int siliconId = (enter[0] & 0xFF) | (enter[1] & 0xFF) << 8 | (enter[2] & 0xFF) << 16 | (enter[3] & 0xFF) << 24;
		// The header id was read as 8 hex digits, high byte first, so both sides form the same
		// int; for example, reply bytes 04 03 02 01 match header text 01020304.
		if (siliconId != header[0] || (enter[4] & 0xFF) != header[1]) {
			throw new Exception("silicon id/rev mismatch");
		}
		// mtu minus 3 for the ATT write header and minus the 7 bytes packet adds around the data,
		// never below 4; with the default mtu of 23 this gives 13.
		int chunk = Math.max(4, BluetoothLeService.mtu - 3 - 7);
		for (int i = 0; i < rows.size(); i++) {
			Row row = rows.get(i);
			int offset = 0;
			// Send-data chunks continue while more than chunk - 3 bytes remain, so the last piece
			// plus the 3-byte prefix still fits one program-row packet. With chunk 13 and 128
			// bytes, nine 13-byte chunks leave 11, still above 10, so an 11-byte chunk follows and
			// the program row carries no data.
			while (row.data.length - offset > chunk - 3) {
				int n = Math.min(chunk, row.data.length - offset);
				command(CMD_SEND_DATA, slice(row.data, offset, n));
				offset += n;
			}
			byte[] last = slice(row.data, offset, row.data.length - offset);
			byte[] program = new byte[3 + last.length];
			// Payload: arrayId, rowNum low byte, rowNum high byte, then the rest of the data.
			program[0] = (byte) row.arrayId;
			program[1] = (byte) row.rowNum;
			program[2] = (byte) (row.rowNum >> 8);
			System.arraycopy(last, 0, program, 3, last.length);
			command(CMD_PROGRAM_ROW, program);
			byte[] verify = command(CMD_VERIFY_ROW, new byte[] { (byte) row.arrayId, (byte) row.rowNum, (byte) (row.rowNum >> 8) });
			// The device's answer must equal the file checksum plus arrayId, both rowNum bytes and
			// both length bytes, kept to 8 bits; for example checksum 0x10, arrayId 0, row 0x0022
			// and 128 bytes give 0x10+0x22+0x80 = 0xB2.
			int expected = (row.checksum + row.arrayId + (row.rowNum & 0xFF) + (row.rowNum >> 8)
					+ (row.data.length & 0xFF) + (row.data.length >> 8)) & 0xFF;
			if (verify.length < 1 || (verify[0] & 0xFF) != expected) {
				throw new Exception("row " + row.rowNum + " verify failed");
			}
			// Percentage of rows done; with 3 rows it reports 33, 66, then 100.
			final int progress = (i + 1) * 100 / rows.size();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					cb.onProgress(progress);
				}
			});
		}
		byte[] checksum = command(CMD_VERIFY_CHECKSUM, new byte[0]);
		// An empty reply or a zero first byte means the application checksum failed.
		if (checksum.length < 1 || checksum[0] == 0) {
			throw new Exception("application checksum invalid");
		}
		// Written directly, without waiting for a reply.
		BluetoothLeService.writeCharacteristic(writeCharacteristic, packet(CMD_EXIT_BOOTLOADER, new byte[0]));
		Logger.d("OTA finished, " + rows.size() + " rows");
		post(cb, true, "ota success");
	}

	private void post(final BleProgressCallback cb, final boolean success, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					cb.onFinish(msg);
				} else {
					cb.onFailed(msg);
				}
			}
		});
	}

	/** 发送一条命令并等待应答，返回应答的数据部分 */
	private byte[] command(int cmd, byte[] data) throws Exception {
		// Drops old notifications, so the next one taken is the reply to this command.
		responses.clear();
		if (!BluetoothLeService.writeCharacteristic(writeCharacteristic, packet(cmd, data))) {
			throw new Exception("write failed, cmd " + Integer.toHexString(cmd));
		}
		byte[] reply = responses.poll(RESPONSE_TIMEOUT, TimeUnit.MILLISECONDS);
		if (reply == null) {
			throw new Exception("no reply, cmd " + Integer.toHexString(cmd));
		}
		// Framing check: at least 7 bytes, starting with 01 and ending with 17.
		if (reply.length < 7 || reply[0] != 0x01 || reply[reply.length - 1] != 0x17) {
			throw new Exception("bad reply, cmd " + Integer.toHexString(cmd));
		}
		// Byte 1 is the status; any nonzero value stops the run and reports that code.
		if (reply[1] != 0) {
			throw new Exception("error status " + (reply[1] & 0xFF) + ", cmd " + Integer.toHexString(cmd));
		}
		int len = (reply[2] & 0xFF) | (reply[3] & 0xFF) << 8;
		// The length is clipped to the bytes actually present between the 4-byte head and the
		// 3-byte tail.
		return slice(reply, 4, Math.min(len, reply.length - 7));
	}

	/**
	 * For example, cmd 0x38 with no data: the sum is 0x01+0x38 = 0x39, the checksum (-0x39) &
	 * 0xFFFF = 0xFFC7, so the packet is 01 38 00 00 C7 FF 17.
	 */
	static byte[] packet(int cmd, byte[] data) {
		byte[] p = new byte[data.length + 7];
		p[0] = 0x01;
		p[1] = (byte) cmd;
		p[2] = (byte) data.length;
		p[3] = (byte) (data.length >> 8);
		System.arraycopy(data, 0, p, 4, data.length);
		int sum = 0;
		for (int i = 0; i < data.length + 4; i++) {
			sum += p[i] & 0xFF;
		}
		int checksum = (-sum) & 0xFFFF;
		p[data.length + 4] = (byte) checksum;
		p[data.length + 5] = (byte) (checksum >> 8);
		p[data.length + 6] = 0x17;
		return p;
	}

	private static byte[] slice(byte[] src, int offset, int len) {
		byte[] out = new byte[len];
		System.arraycopy(src, offset, out, 0, len);
		return out;
	}

	/** @return {siliconId, siliconRev, checksumType}; rows are appended to the list */
	private static int[] readFile(String path, List<Row> rows) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line = reader.readLine();
			// The header needs 12 hex digits: 8 for the silicon id, 2 for the revision and 2 for
			// the checksum type.
			if (line == null || line.trim().length() < 12) {
				throw new Exception("bad image header");
			}
			line = line.trim();
			// Long.parseLong lets ids above 0x7FFFFFFF parse before the cast to int.
			int[] header = new int[] { (int) Long.parseLong(line.substring(0, 8), 16),
					Integer.parseInt(line.substring(8, 10), 16), Integer.parseInt(line.substring(10, 12), 16) };
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Lines without a leading ':', blank lines among them, are skipped.
				if (!line.startsWith(":")) {
					continue;
				}
				// Each pair of hex digits after ':' becomes one byte; an odd last digit is
				// ignored.
				byte[] b = new byte[(line.length() - 1) / 2];
				for (int i = 0; i < b.length; i++) {
					b[i] = (byte) Integer.parseInt(line.substring(1 + i * 2, 3 + i * 2), 16);
				}
				Row row = new Row();
				row.arrayId = b[0] & 0xFF;
				row.rowNum = (b[1] & 0xFF) << 8 | (b[2] & 0xFF);
				int size = (b[3] & 0xFF) << 8 | (b[4] & 0xFF);
				// A row shorter than its stated size throws ArrayIndexOutOfBoundsException, which
				// fails the update.
				row.data = slice(b, 5, size);
				row.checksum = b[5 + size] & 0xFF;
				rows.add(row);
			}
			if (rows.isEmpty()) {
				throw new Exception("image has no rows");
			}
			return header;
		} finally {
			// Closed on every path, including a parse failure.
			reader.close();
		}
	}
}
