/*
 * STAND-IN for the app's server, which can't be had: a small working replacement on the JDK's
 * HttpServer. It answers the views that the app asks (by cvId, or by ctAction) from the JSON data
 * files of a folder (stubs/data) and keeps what the app sends (logins, stat records, reviews) in
 * memory. Run by hand: see README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StubServer implements HttpHandler {
	/** One view of the server: its reply (a JSONObject, or a String for a page) to a request. */
	public interface View {
		Object reply(Request request) throws Exception;
	}

	/** A request: its parameters, its addparam=NAME:VALUE pairs and the host it was sent to. */
	public static final class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, String> addParams = new HashMap<String, String>();
		public String host;

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public String addParam(String name) {
			String v = addParams.get(name);
			return v == null ? "" : v;
		}
	}

	private final File dataDir;
	private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	private final Map<String, View> views = new HashMap<String, View>();
	private HttpServer server;

	public StubServer(File dataDir) throws Exception {
		this.dataDir = dataDir;
		reload();
		AccountViews.register(this);
		WeatherView.register(this);
		MainViews.register(this);
		CityView.register(this);
		LineViews.register(this);
		NearbyView.register(this);
		BusQueryViews.register(this);
	}

	/** Reads the data files again, dropping changes made to their contents. */
	public void reload() throws Exception {
		for (File f : dataDir.listFiles())
			if (f.getName().endsWith(".json"))
				data.put(f.getName().substring(0, f.getName().length() - 5),
						new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
	}

	/** The contents of data file NAME.json; changes to it are seen by the next request. */
	public JSONObject data(String name) {
		return data.get(name);
	}

	/** Registers a view under a cvId (or cvtId), or under "ctAction:NAME". */
	public void register(String key, View view) {
		views.put(key, view);
	}

	public StubServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/download/")) {
				File f = new File(new File(dataDir, "download"), new File(path).getName());
				if (!f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes());
					return;
				}
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
				return;
			}
			String query = ex.getRequestURI().getRawQuery();
			Request req = parse(query == null ? "" : query);
			req.host = ex.getRequestHeaders().getFirst("Host");
			Object reply;
			if (!verifyCodeOk(query))
				reply = error("校验码错误");
			else {
				View view = views.get("ctAction:" + req.param("ctAction"));
				if (view == null)
					view = views.get(req.params.containsKey("cvtId") ? req.param("cvtId") : req.param("cvId"));
				reply = view == null ? error("无此视图: " + req.param("cvId")) : view.reply(req);
			}
			if (reply instanceof String)
				type = "text/html; charset=utf-8";
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			body = error(e.toString()).toString().getBytes(StandardCharsets.UTF_8);
		}
		send(ex, 200, type, body);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static JSONObject error(String message) throws RuntimeException {
		try {
			return new JSONObject().put("errorMsg", message);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Request parse(String query) throws IOException {
		Request r = new Request();
		for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq <= 0)
				continue;
			String name = part.substring(0, eq), value = URLDecoder.decode(part.substring(eq + 1), "UTF-8");
			if ("addparam".equals(name) && value.indexOf(':') > 0)
				r.addParams.put(value.substring(0, value.indexOf(':')), value.substring(value.indexOf(':') + 1));
			else
				r.params.put(name, value);
		}
		return r;
	}

	/** A query that ends in verifyCode must carry the MD5 of what stands before it. */
	static boolean verifyCodeOk(String query) throws Exception {
		if (query == null)
			return true;
		int i = query.lastIndexOf("&verifyCode=");
		if (i < 0)
			return true;
		byte[] d = MessageDigest.getInstance("MD5").digest(query.substring(0, i).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString().equals(query.substring(i + "&verifyCode=".length()));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		new StubServer(dir).start(port);
		System.out.println("stub server on 127.0.0.1:" + port + ", data " + dir);
	}
}
