/*
 * STAND-IN server views: login (checks its user file), logout, and the update check (compares
 * P_CURVER with its latest version). Part of the stub server in stubs/.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountViews {
	private static final byte[] KEY = "jsbus2013".getBytes(StandardCharsets.UTF_8);
	/** Device ids that logged out, in order. */
	static final List<String> logouts = new ArrayList<String>();

	static void register(final StubServer s) throws Exception {
		StubServer.View login = new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				return login(s, r);
			}
		};
		s.register("ctAction:Login", login);
		s.register(s.data("app").getString("loginCvId"), login);
		s.register("ctAction:Logout", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				synchronized (logouts) {
					logouts.add(r.addParam("P_DEVID"));
				}
				return new JSONObject().put("resultCode", "0");
			}
		});
		s.register(s.data("app").getString("updateCvId"), new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				return withUpdateInfo(s, r, new JSONObject());
			}
		});
	}

	static String decrypt(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
		return new String(b, StandardCharsets.UTF_8);
	}

	static JSONObject login(StubServer s, StubServer.Request r) throws Exception {
		JSONObject app = s.data("app");
		String name = r.param("username");
		JSONObject info = null;
		if (name.length() == 0) {
			info = new JSONObject().put("USERNAME", "guest");
		} else {
			String pwd = r.param("password");
			if ("2".equals(r.param("encrypt")) && pwd.length() > 0)
				pwd = decrypt(pwd);
			JSONArray users = s.data("users").getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				boolean tokenOk = pwd.length() == 0 && r.param("token").length() > 0 && r.param("token").equals(u.optString("TOKEN"));
				if (u.getString("USERNAME").equals(name) && (pwd.equals(u.getString("PASSWORD")) || tokenOk)) {
					info = new JSONObject(u.toString());
					info.remove("PASSWORD");
					info.remove("TOKEN");
				}
			}
			if (info == null)
				return StubServer.error("登录失败：用户名或密码错误");
		}
		JSONObject reply = new JSONObject().put("resultCode", "0").put("USERINFO", info);
		int lastUpId = Integer.parseInt("0" + r.addParam("P_LASTUPID").trim());
		JSONArray recs = app.getJSONArray("cacheUpRecords"), newer = new JSONArray();
		for (int i = 0; i < recs.length(); i++)
			if (recs.getJSONObject(i).getInt("ID") > lastUpId)
				newer.put(recs.getJSONObject(i));
		reply.put("CACHEUPREC", newer);
		String moved = app.optString("newServerUrl", "");
		if (moved.length() > 0 && !moved.equals(r.host))
			reply.put("CT_NEW_SERVER_URL", moved);
		return withUpdateInfo(s, r, reply);
	}

	/** Adds UPDATEINFO when the app's P_CURVER is below the latest version. */
	static JSONObject withUpdateInfo(StubServer s, StubServer.Request r, JSONObject reply) throws Exception {
		JSONObject app = s.data("app");
		double cur = Double.parseDouble("0" + r.addParam("P_CURVER").trim());
		if (cur < Double.parseDouble(app.getString("latestVersion")))
			reply.put("UPDATEINFO", new JSONObject().put("VERSIONSTR", app.getString("latestVersion"))
					.put("MINVER", app.getString("minVersion")).put("DESCRIB", app.getString("describe"))
					.put("UPDATEURL", "http://" + r.host + "/download/" + app.getString("apkFile")));
		return reply;
	}
}
