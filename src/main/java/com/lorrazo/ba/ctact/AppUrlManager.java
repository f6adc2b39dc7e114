package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's URLs: the registered parsers first, then act://Class/?k=v (the activity, params
 * as extras), app://showweb/ (the page), app://back/ (closes the screen), sqldb://db/clear (clears
 * a local database); res://drawable/name names a drawable resource.
 */
public final class AppUrlManager {
	private static final List<AppUrlParserIntf> parsers = new ArrayList<AppUrlParserIntf>();

	public static synchronized void registerParser(AppUrlParserIntf parser) {
		// Walks backwards so removing index i does not shift the entries still to be checked.
		for (int i = parsers.size() - 1; i >= 0; i--)
			if (parsers.get(i).getParserName().equals(parser.getParserName()))
				parsers.remove(i);
		parsers.add(parser);
	}

	public static boolean gotoURL(Context ctx, View view, String url) {
		if (url == null)
			return false;
		url = url.trim();
		// Loops over a copy, so a parser that registers another while handling a URL does not
		// change this loop; a parser that claims the URL but returns false passes it on to the
		// next one.
		for (AppUrlParserIntf p : new ArrayList<AppUrlParserIntf>(parsers))
			if (p.isMyUrl(url) && p.gotoUrl(ctx, url))
				return true;
		Map<String, String> params = ParamCodec.parseParams(url);
		if (url.startsWith("act://")) {
			int end = url.indexOf('/', 6);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(ctx.getPackageName(), url.substring(6, end < 0 ? url.length() : end)));
			for (Map.Entry<String, String> e : params.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
			startActivity(ctx, intent);
			return true;
		}
		if (url.startsWith("app://showweb/")) {
			Intent intent = new Intent(ctx, WebPageActivity.class);
			for (Map.Entry<String, String> e : params.entrySet())
				intent.putExtra(e.getKey(), e.getValue());
			startActivity(ctx, intent);
			return true;
		}
		// Without an Activity context there is nothing to finish, so the URL falls through and
		// gotoURL returns false.
		if (url.startsWith("app://back/") && ctx instanceof Activity) {
			((Activity) ctx).finish();
			return true;
		}
		if (url.startsWith("sqldb://")) {
			int end = url.indexOf('/', 8);
			clearDatabase(ctx, url.substring(8, end < 0 ? url.length() : end), "YES".equals(params.get("droptable")));
			return true;
		}
		return false;
	}

	private static void startActivity(Context ctx, Intent intent) {
		// A Context that is not an Activity has no task to start into, so Android needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/** Empties every table of the database, or drops them all. */
	static void clearDatabase(Context ctx, String dbName, boolean dropTables) {
		// openOrCreateDatabase would create a missing file, so an absent database is left alone.
		if (!ctx.getDatabasePath(dbName).exists())
			return;
		SQLiteDatabase db = ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		try {
			List<String> tables = new ArrayList<String>();
			// Leaves out SQLite's own tables and Android's locale table, so only the app's tables
			// are emptied or dropped.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
			while (c.moveToNext())
				tables.add(c.getString(0));
			// The names are all read and the cursor closed before any table is changed.
			c.close();
			// Each name goes in double quotes with any embedded quote doubled, so a name that has
			// spaces or quotes still forms one identifier.
			for (String t : tables)
				db.execSQL((dropTables ? "DROP TABLE \"" : "DELETE FROM \"") + t.replace("\"", "\"\"") + "\"");
		} finally {
			db.close();
		}
	}

	/** The id of the resource that res://type/name names, 0 when there is none. */
	public static int getAndroidResourceIdOfURL(String url) {
		if (url == null || !url.startsWith("res://"))
			return 0;
		String[] parts = url.substring(6).split("/");
		if (parts.length < 2)
			return 0;
		UserApp app = UserApp.getApp();
		return app.getResources().getIdentifier(parts[1], parts[0], app.getPackageName());
	}
}
