/*
 * Stand-in of the app's API server, for tests and the start command. One NanoHTTPD server on
 * 127.0.0.1 that the app reaches as its HTTP proxy: it answers every apiname registered by
 * AccountApis and JobApis, serves uploads, a picture of its own colour for any other image URL
 * (*.png/*.jpg/*.jpeg), the update file at the address person_version gives, a page at each
 * advert's link and the forgot-password page; anything else is not found. State lives in memory,
 * loaded from seed.json and seed_jobs.json. Handlers run under synchronized(state). It holds its
 * NanoHTTPD rather than extending it, since NanoHTTPD's own start() would clash with the static
 * start().
 */
package stubserver;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class ApiServer {

	private static final Map<String, Api> APIS = new HashMap<String, Api>();
	private static final AtomicInteger IDS = new AtomicInteger(10000);
	private static ApiServer instance;
	static {
		AccountApis.register();
		JobApis.register();
	}

	/** seed.json's top-level keys + seed_jobs.json's, mutated in place by the apis */
	public final JSONObject state = new JSONObject();
	private final Map<String, String> sms = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
		@Override
		public Response serve(IHTTPSession session) {
			return ApiServer.this.serve(session);
		}
	};

	private ApiServer() {
	}

	/** One per JVM (class loader): binds a free port, makes it the JVM's HTTP proxy, loads the seeds. */
	public static synchronized ApiServer start() {
		if (instance == null) {
			ApiServer s = new ApiServer();
			s.reset();
			try {
				s.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			instance = s;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.http.getListeningPort()));
		System.clearProperty("http.nonProxyHosts");
		return instance;
	}

	public static ApiServer get() {
		return instance;
	}

	/** Reloads state from seed.json + seed_jobs.json; forgets SMS codes and uploads. */
	public synchronized void reset() {
		synchronized (state) {
			while (state.length() > 0) {
				state.remove(state.keys().next());
			}
			try {
				for (String seed : new String[] { "/seed.json", "/seed_jobs.json" }) {
					InputStream in = ApiServer.class.getResourceAsStream(seed);
					if (in == null) {
						System.out.println("[server] no " + seed + " on the class path");
						continue;
					}
					JSONObject o = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
					for (Iterator<String> it = o.keys(); it.hasNext();) {
						String k = it.next();
						state.put(k, o.get(k));
					}
				}
				if (!state.has("tokens")) {
					state.put("tokens", new JSONObject());
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			sms.clear();
			files.clear();
		}
	}

	/** The last SMS code sent to that phone, or null. */
	public String smsCode(String phone) {
		synchronized (state) {
			return sms.get(phone);
		}
	}

	/** SMS stand-in: a new 6-digit code for the phone, logged and kept for smsCode. */
	String sendSms(String phone) {
		String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
		sms.put(phone, code);
		System.out.println("[sms] " + phone + " " + code);
		return code;
	}

	static void api(String name, Api handler) {
		APIS.put(name, handler);
	}

	interface Api {
		JSONObject handle(Req r) throws Exception;
	}

	static final class Req {
		String apiname, token;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> files = new HashMap<String, String>();
		JSONObject person;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		JSONObject needPerson() throws Fail {
			if (person == null) {
				throw new Fail(-3, "账号已失效，请重新登录");
			}
			return person;
		}
	}

	static final class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static JSONObject ok(Object data) {
		return ok(data, "操作成功");
	}

	static JSONObject ok(Object data, String msg) {
		return reply(1, true, msg, data == null ? new JSONArray() : data);
	}

	static JSONObject fail(int code, String msg) {
		return reply(code, false, msg, new JSONArray());
	}

	private static JSONObject reply(int code, boolean success, String msg, Object data) {
		try {
			return new JSONObject().put("code", code).put("success", success).put("msg", msg).put("data", data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int nextId() {
		return IDS.incrementAndGet();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Keeps an uploaded file; returns the URL that serves it back. */
	String saveFile(byte[] data, String name) {
		name = name.substring(name.replace('\\', '/').lastIndexOf('/') + 1).replace(' ', '_');
		String key = nextId() + "_" + name;
		files.put(key, data);
		return "http://img.parttime.example/upload/" + key;
	}

	private NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession s) {
		try {
			Req r = new Req();
			r.params.putAll(s.getParms());
			String type = s.getHeaders().get("content-type");
			if (type != null && type.startsWith("multipart/")) {
				multipart(s, type, r);
			} else if (s.getMethod() == NanoHTTPD.Method.POST) {
				s.parseBody(new HashMap<String, String>());
				r.params.putAll(s.getParms());
			}
			r.apiname = r.p("apiname");
			r.token = r.p("token");
			String uri = s.getUri() == null ? "" : s.getUri();
			String low = uri.toLowerCase();
			if (!r.params.containsKey("apiname")) {
				String url = uri.startsWith("http") ? uri : "http://" + s.getHeaders().get("host") + uri;
				byte[] b;
				synchronized (state) {
					b = files.get(uri.substring(uri.lastIndexOf('/') + 1));
					if (url.equals(state.getJSONObject("version").optString("address"))) {
						return bytes("application/octet-stream", "stand-in update file".getBytes());
					}
					JSONArray adverts = state.getJSONArray("adverts");
					for (int i = 0; i < adverts.length(); i++) {
						if (url.equals(adverts.getJSONObject(i).optString("link"))) {
							return bytes("text/html; charset=utf-8", ("<html><body><h1>广告 " + (i + 1)
									+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
						}
					}
				}
				if (b == null && (low.endsWith(".png") || low.endsWith(".jpg") || low.endsWith(".jpeg"))) {
					b = png(uri.hashCode() & 0xffffff);
				}
				return b == null ? NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "not found")
						: bytes("image/png", b);
			}
			if (r.apiname.equals("forgetpassword")) {
				return bytes("text/html; charset=utf-8", read(ApiServer.class.getResourceAsStream("/forgetpwd.html")));
			}
			JSONObject reply;
			Api api = APIS.get(r.apiname);
			if (api == null) {
				System.out.println("[server] unknown apiname " + r.apiname);
				reply = fail(0, "unknown apiname " + r.apiname);
			} else {
				synchronized (state) {
					String pid = state.getJSONObject("tokens").optString(r.token, null);
					r.person = pid == null ? null : JobApis.find("persons", "id", pid);
					try {
						reply = api.handle(r);
					} catch (Fail f) {
						reply = fail(f.code, f.getMessage());
					}
				}
			}
			return bytes("application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return bytes("application/json; charset=utf-8",
					fail(0, "server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Reads a multipart body: text parts go to params, file parts to temp files in files. */
	private void multipart(NanoHTTPD.IHTTPSession s, String type, Req r) throws Exception {
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
		byte[] body = new byte[Integer.parseInt(s.getHeaders().get("content-length"))];
		new DataInputStream(s.getInputStream()).readFully(body);
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		int at = all.indexOf(sep);
		while (at >= 0) {
			int start = at + sep.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf("\r\n" + sep, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start + 2, next);
			int head = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, head);
			byte[] data = part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
			String name = attr(headers, "name");
			String filename = attr(headers, "filename");
			if (filename == null) {
				r.params.put(name, new String(data, StandardCharsets.UTF_8));
			} else {
				File f = File.createTempFile("upload", "_" + new File(filename).getName());
				f.deleteOnExit();
				Files.write(f.toPath(), data);
				r.files.put(name, f.getPath());
				r.params.put(name, filename);
			}
			at = next + 2;
		}
	}

	private static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[ ;]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** An 8x8 PNG of one colour, the picture of an image URL that is not an upload. */
	private static byte[] png(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			image.setRGB(i % 8, i / 8, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static NanoHTTPD.Response bytes(String type, byte[] b) {
		return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type, new ByteArrayInputStream(b), b.length);
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
