/*
 * Stand-in for the app's web service (every *.example host that the app's code names). JDK only, state in memory.
 * It listens on 127.0.0.1 (http 80, https 443 by default) and answers each URL that the app calls from what it was
 * sent and what it holds: users, captcha images, mailed verification codes, access tokens, server config, profile,
 * avatar, device binds, uploaded steps/sleep/heart rate, tracks and track goals, positions, firmware and app
 * versions (files from <dir>/files), the WeChat sport QR and exception reports.
 * At start it writes into <dir>: webstub-hosts (for -Djdk.net.hosts.file), webstub-keystore.p12 (made once by
 * keytool, a SAN for every host) and webstub-truststore.jks (the JDK's cacerts plus that certificate, for
 * -Djavax.net.ssl.trustStore; password "changeit", not needed to read it). Its log is <dir>/webstub.log: each
 * request, and the codes a person would read ("captcha for <key>: <code>", "mail to <account>: verification code <code>").
 * Files it offers: <dir>/files/firmware/<fwType>_<FW_NO>.<ext> and <dir>/files/app/<softwareName>-<version>.apk
 * (an optional <softwareName>-<version>.txt beside it is the change note); it serves them under /files/ on every host.
 * Run alone: java WebServiceStub.java [dir [httpPort httpsPort]]; in-process: WebServiceStub.start(dir).close().
 */
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebServiceStub implements AutoCloseable {
	/** Every host that the app's code names; WEBAPI is the one that get_server hands out as webapi_url. */
	public static final String[] HOSTS = {"api.service.example", "api.healthapp.example", "webapi.sns.fitness-vendor.example",
			"web.sns.fitness-vendor.example", "web.sport-cloud.example", "webapi.health-service.example", "api.healthband.example",
			"web.sns.example", "web.sns.fitband.example", "api.example", "web.sns.app.example", "webapi.healthapp.example",
			"web.healthapp.example", "game.healthapp.example", "webapi.sns.example"};
	public static final String WEBAPI = "web.healthapp.example";
	public static final String STOREPASS = "changeit";
	/** Upload kinds: first two fields are date and time (the record's key); "out:in" = answer name : upload name. */
	private static final Map<String, String[]> KINDS = Map.of(
			"sport", new String[]{"d:date", "st:sportTime", "ss:sportStep", "c:calorie", "stp:sportType"},
			"sleep", new String[]{"d:date", "s:startTime", "du:duration", "st:status"},
			"heart", new String[]{"date:date", "minute:minute", "heartRate:heartRate"});

	public final Path dir, hostsFile, trustStore, logFile;
	private final int httpPort, httpsPort;
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "webstub"); t.setDaemon(true); return t; });
	private final PrintStream log;
	private final Random rnd = new Random();
	private final Map<String, Map<String, String>> users = new LinkedHashMap<>(); // uid -> account, pwd, profile fields
	private final Map<String, String> captchas = new HashMap<>(), codes = new HashMap<>(), tokens = new HashMap<>(), binds = new HashMap<>();
	private final Map<String, byte[]> icons = new HashMap<>();
	private final Map<String, TreeMap<String, Map<String, Object>>> tables = new HashMap<>();

	public static WebServiceStub start(Path dir) throws Exception {
		return start(dir, Integer.getInteger("webstub.http", 80), Integer.getInteger("webstub.https", 443));
	}

	public static WebServiceStub start(Path dir, int httpPort, int httpsPort) throws Exception {
		return new WebServiceStub(dir, httpPort, httpsPort);
	}

	public static void main(String[] a) throws Exception {
		start(Path.of(a.length > 0 ? a[0] : "webstub"), a.length > 2 ? Integer.parseInt(a[1]) : Integer.getInteger("webstub.http", 80),
				a.length > 2 ? Integer.parseInt(a[2]) : Integer.getInteger("webstub.https", 443));
		Thread.currentThread().join();
	}

	private WebServiceStub(Path dir, int httpPort, int httpsPort) throws Exception {
		this.dir = Files.createDirectories(dir.toAbsolutePath());
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		hostsFile = dir.resolve("webstub-hosts");
		trustStore = dir.resolve("webstub-truststore.jks");
		logFile = dir.resolve("webstub.log");
		log = new PrintStream(new FileOutputStream(logFile.toFile(), true), true, UTF_8);
		Files.writeString(hostsFile, "127.0.0.1 localhost " + String.join(" ", HOSTS) + "\n");
		Path ks = dir.resolve("webstub-keystore.p12");
		if (!Files.exists(ks)) {
			String san = Arrays.stream(HOSTS).map(h -> "dns:" + h).collect(Collectors.joining(",", "SAN=", ",dns:localhost,ip:127.0.0.1"));
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-alias", "webstub", "-dname", "CN=" + WEBAPI,
					"-ext", san, "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", STOREPASS, "-keypass", STOREPASS)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		char[] pw = STOREPASS.toCharArray();
		KeyStore key = KeyStore.getInstance(ks.toFile(), pw);
		Path cacerts = Path.of(System.getProperty("java.home"), "lib", "security", "cacerts");
		KeyStore trust = Files.exists(cacerts) ? KeyStore.getInstance(cacerts.toFile(), pw) : KeyStore.getInstance("PKCS12");
		if (!Files.exists(cacerts)) trust.load(null, pw);
		KeyStore out = KeyStore.getInstance("JKS"); // JKS: its certificates read without a password
		out.load(null, pw);
		for (String alias : Collections.list(trust.aliases())) if (trust.isCertificateEntry(alias)) out.setCertificateEntry(alias, trust.getCertificate(alias));
		out.setCertificateEntry("webstub", key.getCertificate("webstub"));
		try (OutputStream o = Files.newOutputStream(trustStore)) { out.store(o, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(key, pw);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
		listen(new ServerSocket(httpPort, 50, lo), "http");
		listen(ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, lo), "https");
		System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
		log("started on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https); files from " + dir.resolve("files"));
	}

	private void listen(ServerSocket ss, String scheme) {
		sockets.add(ss);
		pool.execute(() -> {
			while (!ss.isClosed()) try { Socket s = ss.accept(); pool.execute(() -> serve(s, scheme)); } catch (IOException e) { /* closed */ }
		});
	}

	@Override
	public void close() {
		for (ServerSocket s : sockets) try { s.close(); } catch (IOException ignored) { }
		pool.shutdownNow();
		log("stopped");
		log.close();
	}

	private void log(String s) {
		log.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + s);
		System.out.println("[webstub] " + s);
	}

	// ---- HTTP/1.1, one request per connection (raw sockets: the app sends raw JSON in query strings) ----

	private record Resp(int status, String type, byte[] body) { }

	private void serve(Socket s, String scheme) {
		try (s) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			String first = line(in);
			if (first == null || first.isEmpty()) return;
			Map<String, String> h = new HashMap<>();
			for (String l; (l = line(in)) != null && !l.isEmpty(); ) {
				int i = l.indexOf(':');
				if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
			}
			OutputStream out = s.getOutputStream();
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO_8859_1));
			byte[] body;
			if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) b.write(in.readNBytes(n));
				while (!line(in).isEmpty()) { }
				body = b.toByteArray();
			} else body = in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0")));
			String target = first.substring(first.indexOf(' ') + 1, first.lastIndexOf(' '));
			Resp r;
			try {
				r = handle(first.substring(0, first.indexOf(' ')), scheme, h.getOrDefault("host", WEBAPI), target, h, body);
			} catch (Exception e) {
				log("error on " + target.split("\\?")[0] + ": " + e);
				r = json(200, err(1003));
			}
			out.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Not Found")
					+ "\r\nContent-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
			out.write(r.body);
			out.flush();
		} catch (Exception e) {
			log("connection error: " + e);
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) { if (c < 0) return b.size() == 0 ? null : b.toString(UTF_8); if (c != '\r') b.write(c); }
		return b.toString(UTF_8);
	}

	// ---- the service ----

	@SuppressWarnings("unchecked")
	private synchronized Resp handle(String method, String scheme, String host, String target, Map<String, String> h, byte[] body) throws Exception {
		String path = target.split("\\?")[0].replaceAll("/{2,}", "/"), seg = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = new HashMap<>();
		if (target.contains("?")) form(target.substring(target.indexOf('?') + 1), p);
		String ct = h.getOrDefault("content-type", "");
		if (ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), p);
		String base = scheme + "://" + host, action = p.getOrDefault("action", "");
		log(method + " " + base + path + (action.isEmpty() ? "" : " action=" + action));
		if (path.contains("/icons/") && icons.containsKey(seg)) return new Resp(200, "image/jpeg", icons.get(seg));
		if (path.startsWith("/files/") && !path.contains("..") && Files.isRegularFile(dir.resolve(path.substring(1))))
			return new Resp(200, "application/octet-stream", Files.readAllBytes(dir.resolve(path.substring(1))));
		Map<String, String> u;
		switch (seg) {
			case "get_server":
				return json(200, ok("webapi_url", "https://" + WEBAPI + (httpsPort == 443 ? "" : ":" + httpsPort) + "/", "push_server_ip", "",
						"push_server_port", 0, "file_server_ip", WEBAPI, "file_server_port", httpPort, "top_entry_url", "", "activity_entry_url", ""));
			case "access_token": {
				if ((u = user(p.get("uid"))) == null) return json(200, err(1005));
				if (!md5(("movnow-" + u.get("pwd") + "-time").getBytes(UTF_8)).equalsIgnoreCase(p.getOrDefault("pwd", ""))) return json(200, err(1004));
				return json(200, ok("access_token", token(u), "uid", u.get("uid")));
			}
			case "ValidateCode.php": {
				String key = p.get("key"), code = digits(4);
				if (key == null) return json(200, err(1003));
				captchas.put(key, code);
				log("captcha for " + key + ": " + code);
				return new Resp(200, "image/png", captcha(code));
			}
			case "verify_code": {
				String acc = p.getOrDefault("user_id", ""), cap = captchas.remove(acc);
				if (cap == null || !cap.equalsIgnoreCase(p.getOrDefault("code", ""))) return json(200, err(1011));
				boolean register = "register".equals(action);
				if (register == (user(acc) != null)) return json(200, err(register ? 1002 : 1005));
				String code = digits(6);
				codes.put(acc, code);
				log("mail to " + acc + ": verification code " + code + " (" + action + ", lang " + p.get("lang") + ")");
				return json(200, ok());
			}
			case "register":
			case "forget_pwd": {
				String acc = p.get("user_id"), pwd = p.get(seg.equals("register") ? "password" : "new_pwd");
				if (acc == null || pwd == null || pwd.isEmpty()) return json(200, err(1003));
				u = user(acc);
				if (seg.equals("register") == (u != null)) return json(200, err(u != null ? 1002 : 1005));
				if (!codes.containsKey(acc)) return json(200, err(1012));
				if (!codes.get(acc).equals(p.get("code"))) return json(200, err(1011));
				codes.remove(acc);
				if (u == null) {
					String uid = String.valueOf(10001 + users.size());
					users.put(uid, u = new HashMap<>(Map.of("uid", uid, "account", acc)));
				}
				u.put("pwd", pwd);
				log(seg + " " + acc + " -> user_id " + u.get("uid"));
				return json(200, ok("user_id", u.get("uid")));
			}
			case "login": {
				if ((u = user(p.get("user_id"))) == null) return json(200, err(1005));
				if (!u.get("pwd").equalsIgnoreCase(p.getOrDefault("password", ""))) return json(200, err(1004));
				Map<String, Object> r = info(u);
				r.put("access_token", token(u));
				return json(200, r);
			}
			case "info_get":
				return json(200, (u = user(p.get("user_id"))) == null ? err(1005) : info(u));
			case "info_save": {
				if ((u = user(p.get("user_id"))) == null) return json(200, err(1005));
				for (String k : List.of("nick", "birthday", "height", "weight", "sex")) if (p.get(k) != null) u.put(k, p.get(k));
				return json(200, ok());
			}
			case "upload_icon.php": {
				if ((u = user(p.get("uid"))) == null) return json(200, err(1005));
				byte[] file = part(body, ct, "file");
				if (file == null) return json(200, err(1003));
				String name = u.get("uid") + "_" + (icons.size() + 1) + ".jpg", url = base + "/movnow/icons/" + name;
				icons.put(name, file);
				u.put("icon", url);
				return json(200, ok("url", url));
			}
			case "comm":
				if (action.equals("getBound")) {
					String owner = binds.get(dev(p.get("deviceId")));
					return json(200, ok("bound", owner == null ? 0 : owner.equals(p.get("uid")) ? 2 : 1, "uid", owner));
				}
				if (action.equals("uptrackhistorydata")) {
					if (!(parse(p.getOrDefault("json", "")) instanceof Map<?, ?> t)) return json(200, err(1003));
					TreeMap<String, Map<String, Object>> tracks = table("track|" + str(t.get("id")));
					tracks.put(str(t.get("date")) + "/" + str(t.get("startTime")), new LinkedHashMap<>((Map<String, Object>) t));
					return json(200, ok("count", tracks.size()));
				}
				if (action.equals("uppersontype")) {
					if ((u = user(p.get("userId"))) == null) return json(200, err(1005));
					u.put("la", p.get("la"));
					u.put("lg", p.get("lg"));
					return json(200, ok());
				}
				return json(200, err(1003));
			case "hw_bound": {
				if ((u = user(p.get("uid"))) == null || p.get("deviceId") == null) return json(200, err(u == null ? 1005 : 1003));
				String prev = binds.put(dev(p.get("deviceId")), u.get("uid"));
				table("device|" + u.get("uid")).put(dev(p.get("deviceId")), new HashMap<String, Object>(Map.of("type", p.getOrDefault("type", ""),
						"code", p.getOrDefault("code", ""), "json", p.getOrDefault("json", ""))));
				return json(200, ok("lastBound", prev == null ? 0 : Long.parseLong(prev)));
			}
			case "per": {
				TreeMap<String, Map<String, Object>> goals = table("goal|" + p.get("userId"));
				if (action.equals("settrackgoal") && p.get("date") != null && p.get("goalDistance") != null) {
					goals.put(p.get("date"), new LinkedHashMap<String, Object>(Map.of("date", p.get("date"), "goalDistance", p.get("goalDistance"))));
					return json(200, ok());
				}
				if (action.equals("gettrackgoal")) return json(200, ok("records", new ArrayList<>(goals.tailMap(p.getOrDefault("startDate", ""), true).values())));
				return json(200, err(1003));
			}
			case "hw_update":
				return json(200, latest("firmware", p.getOrDefault("fwType", "") + "_", p.getOrDefault("version", "0"), base, true));
			case "update_msg":
				return json(200, latest("app", p.getOrDefault("softwareName", "") + "-", String.valueOf(p.get("version")), base, false));
			case "updatemovedata":
			case "updatesleepdata":
			case "update_heartrate_data": {
				String kind = seg.equals("updatemovedata") ? "sport" : seg.equals("updatesleepdata") ? "sleep" : "heart";
				if (!(parse(p.getOrDefault("json", "")) instanceof Map<?, ?> up) || !(up.get("records") instanceof List<?> recs)) return json(200, err(1003));
				String[] spec = KINDS.get(kind);
				TreeMap<String, Map<String, Object>> t = table(kind + "|" + str(up.containsKey("id") ? up.get("id") : up.get("uid")) + "|" + dev(str(up.get("deviceId"))));
				for (Object o : recs) {
					Map<?, ?> rec = (Map<?, ?>) o;
					Map<String, Object> r = new LinkedHashMap<>();
					for (String f : spec) { String[] n = f.split(":"); r.put(n[0], str(rec.containsKey(n[1]) ? rec.get(n[1]) : rec.get(n[0]))); }
					t.put(r.get(spec[0].split(":")[0]) + "/" + String.format("%06d", (long) Double.parseDouble(str(r.get(spec[1].split(":")[0])))), r);
				}
				return json(200, ok("count", recs.size()));
			}
			case "query_movedata":
			case "query_sleepdata":
			case "query_heartrate_data": {
				String kind = seg.equals("query_movedata") ? "sport" : seg.equals("query_sleepdata") ? "sleep" : "heart";
				List<Object> list = new ArrayList<>(table(kind + "|" + p.getOrDefault("id", p.get("uid")) + "|" + dev(p.get("deviceId")))
						.tailMap(p.getOrDefault("startDate", ""), true).values());
				return json(200, kind.equals("sport") ? ok("records", list) : list);
			}
			case "hola.php": {
				String uid = tokens.get(p.get("access_token")), mac = p.get("mac");
				if (!action.equals("qr_url") || mac == null) return json(200, err(1003));
				if (uid == null) return json(200, err(1001));
				return json(200, ok("qr", base + path + "?action=bind&mac=" + mac + "&uid=" + uid));
			}
			case "upload_exception.php": {
				TreeMap<String, Map<String, Object>> t = table("exception");
				t.put(String.format("%06d", t.size() + 1), new LinkedHashMap<String, Object>(p));
				log("exception report " + p.get("className") + "." + p.get("functionName") + " (app " + p.get("version") + ")");
				return json(200, ok("count", t.size()));
			}
			default:
				return json(404, err(1003));
		}
	}

	/** The newest file <dir>/files/<sub>/<prefix><version>.<ext> against the version the caller runs (1005: none held). */
	private Map<String, Object> latest(String sub, String prefix, String have, String base, boolean firmware) throws Exception {
		Path d = dir.resolve("files").resolve(sub);
		List<Path> files = new ArrayList<>();
		if (Files.isDirectory(d)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(d)) {
			for (Path f : ds) if (f.getFileName().toString().startsWith(prefix) && !f.toString().endsWith(".txt")) files.add(f);
		}
		if (prefix.length() < 2 || files.isEmpty()) return err(1005);
		Comparator<Path> byVersion = Comparator.comparing(f -> version(f, prefix), WebServiceStub::compareVersions);
		Path f = Collections.max(files, byVersion);
		String ver = version(f, prefix), url = base + "/files/" + sub + "/" + f.getFileName();
		byte[] b = Files.readAllBytes(f);
		int newest = compareVersions(have, ver) >= 0 ? 1 : 0;
		if (firmware) return ok("FW_NO", Integer.parseInt(ver), "FW_NAME", f.getFileName().toString(), "URL", url, "MD5", md5(b), "IS_NEWEST", newest);
		String[] n = (ver + ".0.0.0").split("\\.");
		Path note = d.resolve(prefix + ver + ".txt");
		return ok("DATE_NO", new SimpleDateFormat("yyyyMMdd").format(new Date(Files.getLastModifiedTime(f).toMillis())), "MAJOR_NO", n[0],
				"RELEASE_NO", n[1], "FIXED_NO", n[2], "IS_NEWEST", newest, "CHG_MSG", Files.exists(note) ? Files.readString(note).strip() : "",
				"URL", url, "MD5", md5(b), "FILE_SIZE", String.valueOf(b.length));
	}

	private static String version(Path f, String prefix) {
		String n = f.getFileName().toString().substring(prefix.length());
		return n.contains(".") && !n.matches("\\d+(\\.\\d+)*") ? n.substring(0, n.lastIndexOf('.')) : n;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private Map<String, String> user(String idOrAccount) {
		if (idOrAccount == null) return null;
		if (users.containsKey(idOrAccount)) return users.get(idOrAccount);
		return users.values().stream().filter(u -> u.get("account").equalsIgnoreCase(idOrAccount)).findFirst().orElse(null);
	}

	private Map<String, Object> info(Map<String, String> u) {
		Map<String, Object> profile = new LinkedHashMap<>();
		for (String k : List.of("nick", "icon", "sex", "birthday", "height", "weight")) if (u.get(k) != null) profile.put(k, u.get(k));
		try { profile.put("age", String.valueOf(Period.between(LocalDate.parse(u.get("birthday")), LocalDate.now()).getYears())); } catch (Exception ignored) { }
		boolean mail = u.get("account").contains("@");
		return ok("user_id", u.get("uid"), "email", mail ? u.get("account") : null, "m0", mail ? null : u.get("account"), "user", profile);
	}

	private String token(Map<String, String> u) {
		String t = md5((u.get("uid") + ":" + rnd.nextLong()).getBytes(UTF_8));
		tokens.put(t, u.get("uid"));
		return t;
	}

	private TreeMap<String, Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new TreeMap<>());
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(rnd.nextInt(10));
		return b.toString();
	}

	private static String dev(String mac) {
		return mac == null ? "" : mac.replace(":", "").toUpperCase(Locale.ROOT);
	}

	/** The captcha as a PNG: its digits drawn as seven-segment figures (no fonts needed). */
	private static byte[] captcha(String code) throws IOException {
		int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] seg = {{0, 0, 16, 4}, {12, 0, 4, 16}, {12, 14, 4, 16}, {0, 26, 16, 4}, {0, 14, 4, 16}, {0, 0, 4, 16}, {0, 13, 16, 4}};
		BufferedImage img = new BufferedImage(28 * code.length() + 12, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(new Color(0x20, 0x40, 0x90));
		for (int i = 0; i < code.length(); i++)
			for (int s = 0; s < 7; s++)
				if ((masks[code.charAt(i) - '0'] >> s & 1) != 0) g.fillRect(10 + 28 * i + seg[s][0], 10 + seg[s][1], seg[s][2], seg[s][3]);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** The bytes of the multipart/form-data part with this name, or null. */
	private static byte[] part(byte[] body, String contentType, String name) {
		int i = contentType.indexOf("boundary=");
		if (i < 0) return null;
		String s = new String(body, ISO_8859_1), boundary = "--" + contentType.substring(i + 9).replace("\"", "").split(";")[0].trim();
		for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end > 0 && part.substring(0, end).contains("name=\"" + name + "\""))
				return part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
		}
		return null;
	}

	// ---- small helpers: form decoding, JSON out and in, MD5 ----

	private static void form(String q, Map<String, String> into) {
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = err(0);
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** The callers read the result as error_code, error_no or error (per bean), so all three carry it. */
	private static Map<String, Object> err(int code) {
		return new LinkedHashMap<>(Map.of("error_code", code, "error_no", code, "error", code));
	}

	private static Resp json(int status, Object o) {
		return new Resp(status, "application/json; charset=utf-8", toJson(o).getBytes(UTF_8));
	}

	private static String toJson(Object o) {
		if (o == null) return "null";
		if (o instanceof Map<?, ?> m) return m.entrySet().stream().map(e -> toJson(String.valueOf(e.getKey())) + ":" + toJson(e.getValue())).collect(Collectors.joining(",", "{", "}"));
		if (o instanceof Collection<?> c) return c.stream().map(WebServiceStub::toJson).collect(Collectors.joining(",", "[", "]"));
		if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		StringBuilder b = new StringBuilder("\"");
		for (char c : o.toString().toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	/** A JSON text as Map / List / String / Double / Boolean / null; malformed text gives null. */
	private static Object parse(String s) {
		try { int[] i = {0}; Object v = value(s, i); return s.substring(i[0]).isBlank() ? v : null; } catch (RuntimeException e) { return null; }
	}

	private static Object value(String s, int[] i) {
		while (s.charAt(i[0]) <= ' ') i[0]++;
		char c = s.charAt(i[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			i[0]++;
			while (s.charAt(i[0]) <= ' ') i[0]++;
			if (s.charAt(i[0]) == (c == '{' ? '}' : ']')) { i[0]++; return c == '{' ? m : l; }
			do {
				if (c == '[') { l.add(value(s, i)); continue; }
				String k = (String) value(s, i);
				while (s.charAt(i[0]) != ':') i[0]++;
				i[0]++;
				m.put(k, value(s, i));
			} while (next(s, i) == ',');
			return c == '{' ? m : l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; (c = s.charAt(i[0]++)) != '"'; b.append(c))
				if (c == '\\') {
					c = s.charAt(i[0]++);
					if (c == 'u') { c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16); i[0] += 4; }
					else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
			return b.toString();
		}
		for (String w : new String[]{"true", "false", "null"}) if (s.startsWith(w, i[0])) { i[0] += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		int j = i[0];
		while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
		return Double.valueOf(s.substring(j, i[0]));
	}

	private static char next(String s, int[] i) {
		while (s.charAt(i[0]) <= ' ') i[0]++;
		return s.charAt(i[0]++);
	}

	/** A value as the callers parse it: whole numbers without ".0". */
	private static String str(Object v) {
		return v instanceof Double d && d == Math.rint(d) && !d.isInfinite() ? String.valueOf(d.longValue()) : String.valueOf(v);
	}

	private static String md5(byte[] b) {
		try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new IllegalStateException(e); }
	}
}
