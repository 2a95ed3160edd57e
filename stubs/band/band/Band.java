/*
 * STAND-IN for the wrist band (test scope; no real band exists on these machines). It plays the BLE
 * peripheral against the app's own VLBleService on Robolectric's Bluetooth shadows: it shows up in LE
 * scans with its name and address, takes the GATT connection, offers service ff00 (write ff01, notify
 * ff02 + CCCD) and the OTA service fd00 (fd01/fd02), reads every frame the app writes and answers in
 * the shapes the app's parsers read, computed from the data it holds (set by a test or the start
 * command) and from what it was sent; it pushes what a band pushes (live steps, battery, measurement
 * results, find phone, shutter, the bind tap). It also does the host's part that Robolectric leaves
 * out: it binds the manifest's VLBleService. Nothing here is a canned answer.
 */
package band;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;

import com.zenbeza.hw.bleservice.VLBleService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Band {

	public final String name, mac;
	public volatile int steps = 4321, battery = 87, language, hr = 72, spo2 = 97, bpHigh = 118, bpLow = 76,
			temp = 366, firmware = 105, protocol = 0x0100, rssi = -52, findCount;
	public volatile String serial = "W030P1803000417", type = "W030P";
	/** transit card: number (8 hex digits), city code, balance in fen, last record (hex) */
	public volatile String cardNo = "12345678", cardRecord = "0000010000006400000609000000000120240301083000";
	public volatile int cardCity = 0x0755;
	public volatile long cardBalance = 2350;
	/** what the card adds to the balance it answers (a Shenzhen Tong card keeps it offset by 0x80000000; City Link, Huada: 0) */
	public volatile long cardBalanceBias = 0x80000000L;
	/** loads credited to the card (its online transaction count) */
	public volatile int cardLoads;
	private long cardLoad; // the amount of a load initialized and not yet credited
	private byte[] apdu = new byte[0]; // the frames of an APDU so far
	/** NFC switched on (5A 18 00 20) / off (21); silent: the band takes frames and answers none */
	public volatile boolean nfc, silent;
	/** records by sync command (03 steps {slot, steps}, 07 sleep {start, minutes, state}, 20 HR {minute, bpm},
	 *  1B SpO2 {minute, %}, 1C temperature {minute, 0.1 C}, 1D BP {minute, high, low},
	 *  21 sport mode {steps, bpm, kcal} per 10 min) and day yyyymmdd */
	public final Map<Integer, TreeMap<Integer, List<int[]>>> records = new ConcurrentHashMap<>();
	/** sport mode session of a day: {start minute, end minute, sport type} */
	public final Map<Integer, int[]> sportSessions = new ConcurrentHashMap<>();
	/** what it was sent: parameter frame, reminders (param bytes), messages {type, number, text}, firmware */
	public volatile byte[] params, image;
	public final List<byte[]> reminders = new CopyOnWriteArrayList<>();
	public final List<String[]> messages = new CopyOnWriteArrayList<>();
	public volatile boolean bound, allDayHr;

	private final ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor();
	private final BluetoothGattCharacteristic tx, rx;
	private final List<BluetoothGattService> services = new ArrayList<>();
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback app;
	/** the records it has handed over (new data only hands over the others) */
	private final Set<int[]> synced = new HashSet<>();
	private final Deque<Object[]> out = new ArrayDeque<>();
	private Object[] cur;
	private byte[] in;
	private BitSet got;
	private int inN, inCrc, inK, msgType = -1, imageCrc, imageGot, cardDf;

	public Band(String name, String mac) {
		this.name = name;
		this.mac = mac;
		tx = new BluetoothGattCharacteristic(uuid("ff01"), BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		rx = new BluetoothGattCharacteristic(uuid("ff02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		rx.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
		services.add(service("ff00", tx, rx));
		services.add(service("fd00", new BluetoothGattCharacteristic(uuid("fd01"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE),
				new BluetoothGattCharacteristic(uuid("fd02"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)));
	}

	/** Switches Bluetooth on, advertises, accepts GATT connections; binds VLBleService (host's part). */
	public Band attach(Application application) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::onGatt);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application,
				VLBleService.class), Robolectric.setupService(VLBleService.class).onBind(null));
		return this;
	}

	public void stop() {
		ex.shutdownNow();
	}

	public void add(int cmd, int day, int... record) {
		records.computeIfAbsent(cmd, k -> new TreeMap<>()).computeIfAbsent(day, k -> new CopyOnWriteArrayList<>())
				.add(record);
	}

	// pushes
	public void pushSteps() { push(0x5A, 0x0D, 0, 1, steps >> 24, steps >> 16, steps >> 8, steps); }
	public void pushBattery() { push(0x5A, 0x0D, 0, 3, battery); }
	public void findPhone() { push(0x5A, 0x16, 0, 0x10); }
	public void shutter() { push(0x5A, 0x16, 0, 0x01); }
	/** the user taps the band to confirm a bind */
	public void tap() { push(0x5A, 0x0B, 0, 2, 0); }

	private void push(int... b) {
		ex.execute(() -> send(b));
	}

	private void onGatt(BluetoothGatt g) {
		ShadowBluetoothGatt sg = Shadow.extract(g);
		BluetoothGattCallback a = sg.getGattCallback();
		sg.setGattCallback(new BluetoothGattCallback() {
			@Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { a.onConnectionStateChange(g, s, n); }
			@Override public void onServicesDiscovered(BluetoothGatt g, int s) { a.onServicesDiscovered(g, s); }
			@Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { a.onDescriptorWrite(g, d, s); }
			@Override public void onReadRemoteRssi(BluetoothGatt g, int r, int s) { a.onReadRemoteRssi(g, r, s); }
			@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
				if (c == tx) {
					byte[] v = c.getValue().clone();
					ex.execute(() -> handle(v));
				}
				a.onCharacteristicWrite(g, c, s);
			}
		});
		services.forEach(sg::addDiscoverableService);
		sg.allowCharacteristicNotification(rx);
		sg.setRssi(rssi);
		gatt = g;
		app = a;
		ex.schedule(() -> sg.notifyConnection(mac), 50, TimeUnit.MILLISECONDS);
	}

	private void send(int... b) {
		byte[] f = new byte[b.length];
		for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
		send(f);
	}

	private void send(byte[] f) {
		if (app != null) app.onCharacteristicChanged(gatt, rx, f);
	}

	private void handle(byte[] f) {
		int c = f[1] & 0xFF, s = f.length > 3 ? f[3] & 0xFF : 0, on = f.length > 4 ? f[4] : 0;
		if (silent) return;
		if (f[0] == 0x5B) {
			if (c == 0x05) ack(f);
			else if (c == 0x0B && s == 2) { bound = true; send(0x5B, 0x0B, 0, 2, 0); }
			return;
		}
		switch (c) {
		case 0x01: params = f; language = f[13]; send(info(0x01)); break;
		case 0x02: send(0x5B, 0x02, 0); break;
		case 0x03: case 0x07: case 0x20: case 0x1B: case 0x1C: case 0x1D: case 0x21: sync(c, f); break;
		case 0x05: packet(f); break;
		case 0x0B: if (s == 3) bound = false; send(0x5B, 0x0B, 0, s, 0); break;
		case 0x0C: if (s == 6) findCount++; send(0x5B, 0x0C, 0, s, s == 9 ? 1 : s == 3 || s == 0x0B ? f[4] : 0); break;
		case 0x0D:
			if (s == 0x85) allDayHr = on == 1;
			if (s == 0x80) send(0x5B, 0x0D, 0, 0x80, battery);
			else if (s == 0x81) send(Arrays.copyOf(cat(new byte[] { 0x5B, 0x0D, 0, (byte) 0x81 }, serial.getBytes()), 20));
			else if (s == 0x83 && !messages.isEmpty()) {
				String[] m = messages.get(messages.size() - 1);
				m[1] = m[2];
				m[2] = text(f, 4, 16);
			}
			if (s != 0x80 && s != 0x81) send(0x5B, 0x0D, 0, s, 0);
			if (on == 1 && s == 0x84) { send(0x5A, 0x0D, 0, 2, hr, 0); send(0x5A, 0x0D, 0, 2, hr, 1); }
			if (on == 1 && s == 0x8A) send(0x5A, 0x0D, 0, 5, spo2, 1, 0, 1);
			if (on == 1 && s == 0x8B) send(0x5A, 0x0D, 0, 6, bpHigh, bpLow, 1);
			if (on == 1 && s == 0x8C) send(0x5A, 0x0D, 0, 4, temp >> 8, temp, 1, 0, 1);
			break;
		case 0x0F: send(0x5B, 0x0F, 0, s, 0); break;
		case 0x10: send(info(0x10)); break;
		case 0x11:
			image = new byte[(int) u32(f, 3)];
			imageCrc = u16(f, 7);
			imageGot = 0;
			msgType = -1;
			send(0x5B, 0x11, 0, 1);
			break;
		case 0x14: reminders.add(Arrays.copyOfRange(f, 4, f.length)); send(0x5B, 0x14, 0, s, f[4]); break;
		case 0x15:
			if (s == 0xFF) msgType = f[4] & 0xFF;
			else messages.add(new String[] { "" + s, null, text(f, 5, f[4] & 0xFF) });
			send(0x5B, 0x15, 0, s, 0);
			break;
		case 0x18: nfc = s == 0x20; cardDf = 0; send(0x5B, 0x18, 0, s, 0); break; // the card restarts at MF
		case 0x19: // a lone frame carries its length; a longer APDU comes in frames marked 11, 12, ... and DF (the last)
			apdu = cat(s > 0x11 ? apdu : new byte[0], Arrays.copyOfRange(f, 4, f.length));
			if (s <= 0x10 || s == 0xDF) card(apdu);
			break;
		case 0x2B: language = s; send(0x5B, 0x2B, 0, language, 0); break;
		default: break;
		}
	}

	/** 5B 01 00 id proto fw type (sync params) / 5B 10 00 fw id proto type (firmware version) */
	private byte[] info(int cmd) {
		byte[] r = new byte[20], id = new byte[8];
		String[] h = mac.split(":");
		for (int i = 0; i < 6; i++) id[i + 2] = (byte) Integer.parseInt(h[i], 16);
		r[0] = 0x5B;
		r[1] = (byte) cmd;
		int p = cmd == 1 ? 11 : 13, v = cmd == 1 ? 13 : 3;
		System.arraycopy(id, 0, r, cmd == 1 ? 3 : 5, 8);
		r[p] = (byte) (protocol >> 8);
		r[p + 1] = (byte) protocol;
		r[v] = (byte) (firmware >> 8);
		r[v + 1] = (byte) firmware;
		System.arraycopy(type.getBytes(), 0, r, 15, 5);
		return r;
	}

	/** 5A cmd 00 sY sM sD eY eM eD old: 5B cmd 00 N, then one long pack per held day asked */
	private void sync(int c, byte[] f) {
		int from = day(f, 3), to = day(f, 6);
		List<Integer> days = new ArrayList<>();
		List<List<int[]>> sent = new ArrayList<>();
		for (Map.Entry<Integer, List<int[]>> e : records.getOrDefault(c, new TreeMap<>()).entrySet()) {
			int d = e.getKey();
			List<int[]> rs = new ArrayList<>(e.getValue());
			if (f[9] == 0) rs.removeAll(synced);
			if ((from == 0 || d >= from && d <= to) && !rs.isEmpty()) { days.add(d); sent.add(rs); }
		}
		send(0x5B, c, 0, days.size() >> 8, days.size());
		out.clear();
		cur = null;
		for (int i = 0; i < days.size(); i++) {
			int d = days.get(i);
			List<int[]> rs = sent.get(i);
			ByteArrayOutputStream p = new ByteArrayOutputStream();
			int[] slots = new int[48];
			for (int[] r : rs) {
				if (c == 0x03) slots[r[0]] += r[1];
				else for (int j = 0; j < r.length; j++) {
					if (j == 0 || c == 0x1C) p.write(r[j] >> 8);
					p.write(r[j]);
				}
			}
			if (c == 0x03) for (int v : slots) { p.write(v >> 8); p.write(v); }
			int n = c == 0x03 ? 48 : rs.size();
			int[] ss = sportSessions.getOrDefault(d, new int[3]);
			byte[] meta = c == 0x21 ? new byte[] { 0, (byte) n, (byte) (ss[0] / 60), (byte) (ss[0] % 60),
					(byte) (ss[1] / 60), (byte) (ss[1] % 60), (byte) ss[2] }
					: new byte[] { (byte) (c == 0x03 ? 30 : c == 0x07 ? n : 0), (byte) n, 0, 0, 0, 0, 0 };
			out.add(new Object[] { rs, pack(i + 1, c, d, p.toByteArray(), meta, i == days.size() - 1) });
		}
		next();
	}

	/** header 5A 05 01 LH LL NH NL CH CL type yy MM DD meta[7], data 5A 05 02.., last FE (more) / FF (last) */
	private List<byte[]> pack(int n, int type, int day, byte[] p, byte[] meta, boolean last) {
		List<byte[]> l = new ArrayList<>();
		int k = (p.length + 16) / 17, crc = crc(p);
		byte[] h = { 0x5A, 5, 1, (byte) (p.length >> 8), (byte) p.length, (byte) (n >> 8), (byte) n, (byte) (crc >> 8),
				(byte) crc, (byte) type, (byte) (day / 10000 - 2000), (byte) (day / 100 % 100), (byte) (day % 100) };
		l.add(cat(h, meta));
		for (int i = 1; i <= k; i++) {
			int from = (i - 1) * 17;
			byte[] sn = { 0x5A, 5, (byte) (i < k ? i + 1 : last ? 0xFF : 0xFE) };
			l.add(cat(sn, Arrays.copyOfRange(p, from, Math.min(p.length, from + 17))));
		}
		return l;
	}

	@SuppressWarnings("unchecked")
	private void next() {
		cur = out.poll();
		if (cur != null) ((List<byte[]>) cur[1]).forEach(this::send);
	}

	/** app's 5B 05 00 NH NL bitmap: all clear = pack done, else resend what is missing and the last packet */
	@SuppressWarnings("unchecked")
	private void ack(byte[] f) {
		if (cur == null || f.length < 20) return;
		List<byte[]> l = (List<byte[]>) cur[1];
		boolean miss = false;
		for (int j = 0; j < l.size(); j++) miss |= (f[5 + j / 8] >> (j % 8) & 1) != 0;
		if (!miss) {
			synced.addAll((List<int[]>) cur[0]);
			next();
			return;
		}
		for (int j = 0; j < l.size() - 1; j++) if ((f[5 + j / 8] >> (j % 8) & 1) != 0) send(l.get(j));
		send(l.get(l.size() - 1));
	}

	/** app → band long pack (long message after 5A 15 00 FF, firmware after 5A 11 00) */
	private void packet(byte[] f) {
		int sn = f[2] & 0xFF;
		if (sn == 1) {
			in = new byte[u16(f, 3)];
			inN = u16(f, 5);
			inCrc = u16(f, 7);
			inK = (in.length + 16) / 17;
			got = new BitSet();
			got.set(0);
		} else if (sn != 0 && in != null) {
			int i = sn >= 0xFE ? inK : sn - 1, off = (i - 1) * 17;
			System.arraycopy(f, 3, in, off, Math.min(f.length - 3, in.length - off));
			got.set(i);
		}
		if (in == null || !got.get(inK)) return;
		boolean all = got.cardinality() == inK + 1, ok = all && crc(in) == inCrc;
		if (all && !ok) got.clear();
		byte[] st = { 0x5B, 5, 0, (byte) (inN >> 8), (byte) inN, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int j = 0; j <= inK; j++) if (!got.get(j)) st[5 + j / 8] |= 1 << (j % 8);
		send(st);
		if (!ok) return;
		if (msgType >= 0) {
			messages.add(new String[] { "" + msgType, null, new String(in, StandardCharsets.UTF_8) });
		} else if (image != null) {
			System.arraycopy(in, 0, image, (inN - 1) * 1700, in.length);
			imageGot += in.length;
			int nx = imageGot < image.length ? inN + 1 : crc(image) == imageCrc ? 0 : 1;
			if (nx == 1) imageGot = 0;
			if (nx == 0) firmware = u16(image, 0); // it runs the image it took, whose first two bytes are its version
			send(0x5A, 0x06, 0, nx >> 8, nx);
		}
		in = null;
	}

	/** transit card: 5A 19 00 M apdu → 5B 19 00 len resp (≤16 B) or 5A 19 00 F0 L + long pack; resp ends 90 00 */
	private void card(byte[] a) {
		int ins = a[1] & 0xFF;
		byte[] no = hex(cardNo), ef15 = new byte[20], r;
		ef15[2] = ef15[12] = (byte) (cardCity >> 8);
		ef15[3] = ef15[13] = (byte) cardCity;
		for (int i = 0; i < 4; i++) ef15[16 + i] = no[3 - i];
		if (ins == 0xA4) { // select: MF/DF answer their FCI (file id, issuer data), an EF answers nothing
			if (a[5] != 0) cardDf = u16(a, 5) == 0x3F00 ? 0 : u16(a, 5);
			r = (a[5] == 0) ? new byte[0] : cat(new byte[] { 0x6F, 17, (byte) 0x84, 2, a[5], a[6], (byte) 0xA5, 11,
					(byte) 0x9F, 0x0C, 8 }, Arrays.copyOfRange(ef15, 12, 20));
		} else if ((ins == 0x5C || ins == 0x50) && cardDf == 0 || ins == 0x52 && cardLoad == 0) { // the purse is in the application (DF): 69 85 at MF; a credit wants its initialize
			send(0x5B, 0x19, 0, 2, 0x69, 0x85);
			return;
		} else if (ins == 0x5C) {
			long v = cardBalance + cardBalanceBias;
			r = new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
		} else if (ins == 0x50) { // INITIALIZE FOR LOAD 80 50 00 02 0B key amount(4) terminal(6): balance, loads, key version, algorithm, random, MAC1
			cardLoad = u32(a, 6);
			byte[] b = be4(cardBalance + cardBalanceBias);
			r = cat(cat(b, new byte[] { (byte) (cardLoads >> 8), (byte) cardLoads, a[5], 0 }),
					cat(be4(java.util.concurrent.ThreadLocalRandom.current().nextInt()), mac(b, Arrays.copyOfRange(a, 6, 16))));
		} else if (ins == 0x52) { // CREDIT FOR LOAD 80 52 00 00 0B date(4) time(3) MAC2(4): the balance grows by the amount initialized; TAC
			cardBalance += cardLoad;
			cardLoads++;
			cardLoad = 0;
			r = mac(be4(cardBalance + cardBalanceBias), Arrays.copyOfRange(a, 5, 12));
		} else if (ins == 0xB0) {
			r = Arrays.copyOfRange(ef15, a[3] & 0xFF, (a[3] & 0xFF) + (a[4] & 0xFF));
		} else if (ins == 0xB2) {
			r = hex(cardRecord);
		} else {
			send(0x5B, 0x19, 0, 2, 0x6D, 0);
			return;
		}
		r = cat(r, new byte[] { (byte) 0x90, 0 });
		if (r.length <= 16) {
			send(cat(new byte[] { 0x5B, 0x19, 0, (byte) r.length }, r));
			return;
		}
		send(0x5A, 0x19, 0, 0xF0, 0, 0, r.length >> 8, r.length, 0, 0);
		out.clear();
		out.add(new Object[] { null, pack(1, 0x19, 20000101, r, new byte[7], true) });
		next();
	}

	private static BluetoothGattService service(String id, BluetoothGattCharacteristic... cs) {
		BluetoothGattService s = new BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : cs) s.addCharacteristic(c);
		return s;
	}

	private static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}

	private static int day(byte[] f, int i) {
		return (f[i] | f[i + 1] | f[i + 2]) == 0 ? 0 : (2000 + f[i]) * 10000 + f[i + 1] * 100 + f[i + 2];
	}

	private static int u16(byte[] f, int i) {
		return (f[i] & 0xFF) << 8 | f[i + 1] & 0xFF;
	}

	private static long u32(byte[] f, int i) {
		return (long) u16(f, i) << 16 | u16(f, i + 2);
	}

	private static String text(byte[] f, int from, int max) {
		int end = from;
		while (end < f.length && end < from + max && f[end] != 0) end++;
		return new String(f, from, end - from, StandardCharsets.UTF_8);
	}

	private static byte[] cat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] hex(String s) {
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}

	private static byte[] be4(long v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	/** in place of a MAC or TAC (the stand-in holds no keys, so it checks no MAC2): CRC-32 of what it covers */
	private static byte[] mac(byte[] a, byte[] b) {
		java.util.zip.CRC32 c = new java.util.zip.CRC32();
		c.update(cat(a, b));
		return be4(c.getValue());
	}

	/** CRC-16/CCITT-FALSE */
	private static int crc(byte[] d) {
		int c = 0xFFFF;
		for (byte b : d) {
			c ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) c = ((c & 0x8000) != 0 ? c << 1 ^ 0x1021 : c << 1) & 0xFFFF;
		}
		return c;
	}
}
