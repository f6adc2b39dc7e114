/*
 * STAND-IN server view: the nearby query (the app's nearbyCvId) - the stations of stations.json
 * whose names hold P_KEYWORD, sorted nearest first from the point P_X (longitude), P_Y
 * (latitude), with their distances in metres. Part of the stub server in stubs/.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class NearbyView {
	static void register(final StubServer s) throws Exception {
		s.register("18101", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				double x = Double.parseDouble(r.addParam("P_X")), y = Double.parseDouble(r.addParam("P_Y"));
				JSONArray all = s.data("stations").getJSONArray("stations");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (int i = 0; i < all.length(); i++) {
					JSONObject st = all.getJSONObject(i);
					if (st.getString("name").contains(r.addParam("P_KEYWORD")))
						found.add(new JSONObject().put("站点名称", st.getString("name")).put("经度", st.getString("lng"))
								.put("纬度", st.getString("lat")).put("m", metres(x, y, st.getDouble("lng"), st.getDouble("lat"))));
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("m"), b.optLong("m"));
					}
				});
				JSONArray band = new JSONArray();
				for (JSONObject st : found)
					band.put(st.put("距离", st.remove("m") + "米"));
				return new JSONObject().put("resultCode", "0").put("附近站点", band);
			}
		});
	}

	/** Great-circle distance in whole metres. */
	static long metres(double x1, double y1, double x2, double y2) {
		double a = Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
		return Math.round(2 * 6378137.0 * Math.asin(Math.sqrt(a)));
	}
}
