// Stand-in for the game's global scoreboard server: plain HTTP on 127.0.0.1 at a free port, lists kept
// in memory, written from the client's side of the protocol (GlobalHiscoreService, ResponseParser).
// Point the app at it with System.setProperty("beads.scoreboard.url", server.url()).
package com.tordabex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

public class ScoreboardServer {
	private static final String SECRET = "YOUR_HISCORE_SECRET";

	private final HttpServer server;
	private final List<Entry> entries = new ArrayList<Entry>();

	private static class Entry {
		int id;
		String appId, hsType, user, location, e1, e2, e3;
		long score, millis;
	}

	private ScoreboardServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	public static ScoreboardServer start() throws IOException {
		ScoreboardServer s = new ScoreboardServer();
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/board";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String body;
		try {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String method = q.get("method");
			if ("submit".equals(method)) {
				Entry e = new Entry();
				e.appId = q.get("appId");
				e.hsType = q.get("hsType");
				e.score = Long.parseLong(q.get("score"));
				e.user = q.get("user");
				e.location = q.get("location");
				e.e1 = q.get("extra1");
				e.e2 = q.get("extra2");
				e.e3 = q.get("extra3");
				e.millis = System.currentTimeMillis();
				if (!String.valueOf(checksum(q.get("score") + e.appId + e.hsType + e.user + SECRET)).equals(q.get("key"))) {
					code = 403;
					body = "bad key";
				} else {
					synchronized (entries) {
						e.id = entries.size() + 1;
						entries.add(e);
						List<Entry> list = list(e.appId, e.hsType, null);
						body = (list.indexOf(e) + 1) + "|" + list.size();
					}
				}
			} else if ("retreive".equals(method)) {
				StringBuilder sb = new StringBuilder();
				List<Entry> list;
				synchronized (entries) {
					list = list(q.get("appId"), q.get("hsType"), q.get("location"));
				}
				for (int i = 0; i < list.size(); i++) {
					Entry e = list.get(i);
					if (i > 0)
						sb.append("&&");
					sb.append(e.id).append('|').append(e.hsType).append('|').append(i + 1).append('|')
							.append(enc(e.location)).append('|').append(e.score).append('|').append(e.millis).append('|')
							.append(enc(e.user)).append('|').append(enc(e.e1)).append('|').append(enc(e.e2)).append('|')
							.append(enc(e.e3));
				}
				body = sb.toString();
			} else {
				code = 400;
				body = "unknown method";
			}
		} catch (RuntimeException e) {
			code = 400;
			body = "bad request";
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	// The (appId, hsType) list, best first; equal scores keep the order they came in.
	private List<Entry> list(String appId, String hsType, String location) {
		List<Entry> list = new ArrayList<Entry>();
		for (Entry e : entries) {
			if (e.appId.equals(appId) && e.hsType.equals(hsType) && (location == null || location.equals(e.location)))
				list.add(e);
		}
		Collections.sort(list, new Comparator<Entry>() {
			public int compare(Entry a, Entry b) {
				return Long.compare(b.score, a.score);
			}
		});
		return list;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String p : raw.split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0)
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-16");
	}

	private static long checksum(String s) throws IOException {
		Adler32 a32 = new Adler32();
		a32.update(s.getBytes("UTF-8"));
		return a32.getValue();
	}
}
