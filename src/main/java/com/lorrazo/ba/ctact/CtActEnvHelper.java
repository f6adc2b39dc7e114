package com.lorrazo.ba.ctact;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds the tagged views of a screen: a view whose tag is a URL runs it when clicked, through the
 * screen's listener first and else through AppUrlManager.
 */
public final class CtActEnvHelper {
	public interface OnCtViewUrlExecEvent {
		/** True when the listener has handled the URL. */
		boolean doExecUrl(Activity activity, View view, String url);
	}

	private static final Pattern SPEC_VALUE = Pattern.compile("\\$\\{([^}]+)\\}");

	public static void createCtTagUI(Activity act, View root, OnCtViewUrlExecEvent evt) {
		bindTags(act, root != null ? root : act.findViewById(android.R.id.content), evt);
	}

	private static void bindTags(Activity act, View v, OnCtViewUrlExecEvent evt) {
		if (v == null)
			return;
		Object tag = v.getTag();
		if (tag instanceof String && ((String) tag).contains("://"))
			v.setOnClickListener(new TagClickListener(act, evt));
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				bindTags(act, g.getChildAt(i), evt);
		}
	}

	/**
	 * Puts values into ${NAME} marks: from extra when it has the name, else the app's setting;
	 * encoded for a URL when asked.
	 */
	public static String checkSpecValueEx(Context ctx, String s, CvDataLoader loader, Map<String, String> extra, boolean encode) {
		if (s == null)
			return null;
		Matcher m = SPEC_VALUE.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String v = extra != null && extra.containsKey(name) ? extra.get(name) : UserApp.getApp().getSetting(name, "");
			m.appendReplacement(sb, Matcher.quoteReplacement(encode ? ParamCodec.encode(v) : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static final class TagClickListener implements View.OnClickListener {
		private final Activity act;
		private final OnCtViewUrlExecEvent evt;

		TagClickListener(Activity act, OnCtViewUrlExecEvent evt) {
			this.act = act;
			this.evt = evt;
		}

		@Override
		public void onClick(View v) {
			String url = v.getTag().toString();
			if (evt == null || !evt.doExecUrl(act, v, url))
				AppUrlManager.gotoURL(act, v, url);
		}
	}
}
