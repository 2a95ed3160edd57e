package com.zenbeza.microcomm.healthy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stub.server.WebServiceStub;

/**
 * The stand-ins that the app's jobs run against in tests: the web service (stubs/server), started once per test JVM
 * on 127.0.0.1:80/443 in target/webstub, where the pom points the JVM's hosts file and trust store.
 */
public final class Stands {
	private Stands() {
	}

	/** the running web service stand-in (kept in the system properties, which every Robolectric sandbox shares) */
	public static synchronized WebServiceStub server() {
		Object s = System.getProperties().get("healthy.webstub");
		if (s == null) {
			try {
				s = WebServiceStub.start(Paths.get("target", "webstub"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			System.getProperties().put("healthy.webstub", s);
		}
		return (WebServiceStub) s;
	}

	/** the word that follows the text in the stand-in's log, last time it was logged (e.g. "captcha for a@b.example:") */
	public static String logged(String text) throws Exception {
		List<String> lines = Files.readAllLines(server().logFile, StandardCharsets.UTF_8);
		for (int i = lines.size() - 1; i >= 0; i--) {
			int at = lines.get(i).indexOf(text);
			if (at >= 0) {
				return lines.get(i).substring(at + text.length()).trim().split(" ")[0];
			}
		}
		return null;
	}

	/** what the stand-in logged after its log was {@code from} bytes long (e.g. "GET https://host/path" per request) */
	public static String loggedSince(long from) {
		byte[] log;
		try {
			log = Files.readAllBytes(server().logFile);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return new String(log, (int) from, log.length - (int) from, StandardCharsets.UTF_8);
	}
}
