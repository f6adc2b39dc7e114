/*
 * STAND-IN server views for the main screen: the stat view (device registrations by AUTO_ID and
 * the stat records the app sends, kept in memory) and plain pages from pages.json by cvId. Part
 * of the stub server in stubs/.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainViews {
	/** Registered devices: AUTO_ID to its device info. */
	public static final Map<String, String> devices = new HashMap<String, String>();
	/** The stat records received, in order. */
	public static final List<JSONObject> records = new ArrayList<JSONObject>();

	static void register(final StubServer s) throws Exception {
		s.register("18090", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				String id = r.addParam("P_AUTO_ID");
				if (id.length() == 0)
					return StubServer.error("缺少 AUTO_ID");
				synchronized (records) {
					if ("REC".equals(r.addParam("P_STATTYPE"))) {
						JSONArray recs = new JSONArray(r.addParam("P_RECORDS"));
						for (int i = 0; i < recs.length(); i++)
							records.add(recs.getJSONObject(i).put("AUTO_ID", id));
						return new JSONObject().put("resultCode", "0");
					}
					// A device registers once; a second registration is answered "1".
					if (devices.containsKey(id))
						return new JSONObject().put("resultCode", "1");
					devices.put(id, r.addParam("P_DEVINFO") + " / " + r.addParam("P_CPU") + " / " + r.addParam("P_MEMORY"));
					return new JSONObject().put("resultCode", "0");
				}
			}
		});
		final JSONObject pages = s.data("pages");
		for (Iterator<String> it = pages.keys(); it.hasNext();) {
			final String cvId = it.next();
			s.register(cvId, new StubServer.View() {
				public Object reply(StubServer.Request r) throws Exception {
					JSONObject p = pages.getJSONObject(cvId);
					return "<html><head><meta charset=\"utf-8\"><title>" + p.getString("title") + "</title></head><body><h3>"
							+ p.getString("title") + "</h3><p>" + p.getString("body") + "</p></body></html>";
				}
			});
		}
	}
}
