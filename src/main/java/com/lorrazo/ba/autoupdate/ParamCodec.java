/*
 * Static helpers behind the app's server calls, sharing two synchronized registries: running holds
 * each URL's connection while fetchText reads it, and canceled marks URLs whose request was
 * cancelled. getJsonData tries the SQLite cache first and falls back to fetchJsonData. That method
 * retries fetchText, rejects replies carrying errorMsg, and stores good ones when cacheExpireTm is
 * positive. cancelRequest marks and disconnects a URL, so its fetch throws CancellationException
 * instead of retrying.
 */
package com.lorrazo.ba.autoupdate;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrazo.ba.util.CtRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.json.JSONObject;

/**
 * URL parameters, the verify code, and the server's JSON replies over HTTP with their cache: a
 * local database named by the caller, one row per URL (less its tk and verifyCode).
 */
public final class ParamCodec {
	private static final Map<String, HttpURLConnection> running = Collections.synchronizedMap(new HashMap<String, HttpURLConnection>());
	/**
	 * A mark is cleared when fetchJsonData next starts for that URL, so a cancel made before a
	 * fetch begins does not stop it.
	 */
	private static final Set<String> canceled = Collections.synchronizedSet(new HashSet<String>());

	public static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new CtRuntimeException(e);
		}
	}
	public static String urlEncode(String s) { return encode(s); }
	public static String encodeParam(String s) { return encode(s); }

	public static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The decoded value of a parameter of a URL or of a k=v&amp;k2=v2 string; [[ ]] quotes a value. */
	public static String getParamValue(String params, String name) {
		return parseParams(params).get(name);
	}

	/**
	 * Everything up to the first ? is dropped; with no ? the whole string is read. Segments
	 * without = are skipped, a repeated name keeps its last value, and names are not decoded:
	 * "x?a=1&flag&b=x%20y" gives a=1 and b=x y.
	 */
	public static Map<String, String> parseParams(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null)
			return map;
		int q = url.indexOf('?');
		String s = q >= 0 ? url.substring(q + 1) : url;
		int i = 0;
		while (i < s.length()) {
			int eq = s.indexOf('=', i), amp = s.indexOf('&', i);
			if (eq < 0 || (amp >= 0 && amp < eq)) {
				i = amp < 0 ? s.length() : amp + 1;
				continue;
			}
			String name = s.substring(i, eq), value;
			// A value opening with [[ runs to the next ]] and may hold & or =, and it is taken
			// without decoding: "t=[[a&b]]&c=2" gives t=a&b and c=2. Without a closing ]] the
			// value is read as plain text.
			if (s.startsWith("[[", eq + 1) && s.indexOf("]]", eq + 3) >= 0) {
				int end = s.indexOf("]]", eq + 3);
				value = s.substring(eq + 3, end);
				amp = s.indexOf('&', end);
			} else {
				value = decode(amp < 0 ? s.substring(eq + 1) : s.substring(eq + 1, amp));
			}
			map.put(name, value);
			i = amp < 0 ? s.length() : amp + 1;
		}
		return map;
	}

	/** The MD5 hex of the URL's query; the server computes the same over what it receives. */
	public static String makeVerifyCode(String url) {
		try {
			// Hashes the UTF-8 bytes of what follows the first ?, or of the whole string when
			// there is none; the result is 32 lowercase hex characters.
			byte[] d = MessageDigest.getInstance("MD5").digest(url.substring(url.indexOf('?') + 1).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new CtRuntimeException(e);
		}
	}

	public static boolean isNetworkAvailable(Context ctx) {
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/** "wifi", the mobile network's type (such as "lte"), or "none". */
	public static String networkType(Context ctx) {
		NetworkInfo ni = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return "none";
		if (ni.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		String s = ni.getSubtypeName();
		if (s == null || s.length() == 0)
			s = ni.getTypeName();
		return s == null ? "mobile" : s.toLowerCase();
	}

	public static void cancelRequest(String url) {
		if (url == null)
			return;
		// Marked before disconnecting, so fetchJsonData takes the IOException that the disconnect
		// causes as a cancel and does not retry it.
		canceled.add(url);
		HttpURLConnection conn = running.get(url);
		if (conn != null)
			conn.disconnect();
	}

	private static String cacheKey(String url) {
		// Drops &tk= and &verifyCode= pairs so a request with a fresh token reuses its row:
		// "/cv?id=3&tk=ab&p=1" becomes "/cv?id=3&p=1". A tk right after ? has no leading & and
		// stays.
		return url.replaceAll("&(tk|verifyCode)=[^&]*", "");
	}

	private static SQLiteDatabase openCache(Context ctx, String dbName) {
		SQLiteDatabase db = ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS ct_cache (url TEXT PRIMARY KEY, cache_type TEXT, tm INTEGER, data TEXT)");
		return db;
	}

	/** The cached reply to the URL when it is younger than cacheExpireTm ms, else null. */
	public static JSONObject getCachedJson(Context ctx, String dbName, String url, long cacheExpireTm) {
		// Zero or a negative expiry turns the cache off without opening the database.
		if (cacheExpireTm <= 0)
			return null;
		SQLiteDatabase db = openCache(ctx, dbName);
		try {
			// Fresh means written after now minus the expiry: with 60000, a row from 30 s ago is
			// returned and one from 90 s ago is not.
			Cursor c = db.rawQuery("SELECT data FROM ct_cache WHERE url = ? AND tm > ?",
					new String[] { cacheKey(url), Long.toString(System.currentTimeMillis() - cacheExpireTm) });
			try {
				return c.moveToFirst() ? new JSONObject(c.getString(0)) : null;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			// Unreadable stored text or a database error counts as a miss.
			return null;
		} finally {
			db.close();
		}
	}

	public static void removeCache(Context ctx, String dbName, String cacheType) {
		SQLiteDatabase db = openCache(ctx, dbName);
		try {
			db.delete("ct_cache", "cache_type = ?", new String[] { cacheType });
		} finally {
			db.close();
		}
	}

	/** The reply from the cache when fresh enough, else from the server (and then cached). */
	public static JSONObject getJsonData(String dbName, String cacheType, String url, String postParams, Context ctx,
			long cacheExpireTm, int tries) {
		JSONObject jo = getCachedJson(ctx, dbName, url, cacheExpireTm);
		return jo != null ? jo : fetchJsonData(dbName, cacheType, url, postParams, ctx, cacheExpireTm, tries);
	}

	/** The server's reply, never the cache's; a reply with errorMsg throws it. */
	public static JSONObject fetchJsonData(String dbName, String cacheType, String url, String postParams, Context ctx,
			long cacheExpireTm, int tries) {
		String text = null;
		canceled.remove(url);
		// Only an IOException leads to another attempt, made at once. After tries attempts, or
		// after the first when tries is 1 or less, the error is thrown wrapped. With tries 3, two
		// failures followed by a success return the reply.
		for (int i = 0; text == null; i++) {
			try {
				text = fetchText(url, postParams);
			} catch (IOException e) {
				if (canceled.contains(url))
					throw new CancellationException(url);
				if (i + 1 >= tries)
					throw new CtRuntimeException(e);
			}
		}
		// A cancel that arrives after the read finished still discards the reply, and removing the
		// mark clears it.
		if (canceled.remove(url))
			throw new CancellationException(url);
		try {
			JSONObject jo = new JSONObject(text);
			String err = jo.optString("errorMsg", "");
			if (err.length() > 0)
				throw new CtRuntimeException(err);
			if (cacheExpireTm > 0) {
				SQLiteDatabase db = openCache(ctx, dbName);
				try {
					ContentValues cv = new ContentValues();
					cv.put("url", cacheKey(url));
					cv.put("cache_type", cacheType);
					cv.put("tm", System.currentTimeMillis());
					cv.put("data", text);
					// replace keeps one row per key, overwriting the older reply and its time.
					db.replace("ct_cache", null, cv);
				} finally {
					db.close();
				}
			}
			return jo;
		} catch (org.json.JSONException e) {
			throw new CtRuntimeException(e);
		}
	}

	private static String fetchText(String url, String postParams) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		running.put(url, conn);
		try {
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			// A body makes the request a POST, as setDoOutput does; a null or empty one leaves it
			// a GET.
			if (postParams != null && postParams.length() > 0) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(postParams.getBytes("UTF-8"));
				out.close();
			}
			// A non-200 answer becomes an IOException, so fetchJsonData retries it like a network
			// failure.
			if (conn.getResponseCode() != 200)
				throw new IOException("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;)
				buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} finally {
			running.remove(url);
			conn.disconnect();
		}
	}
}
