/*
 * STAND-IN server views of the line query and the line review: the line list (view 19760: the
 * lines of lines.json in one band per company), the assessment (view 19761: keeps each
 * submission in memory and replies with its participant number) and the review page of a line
 * (view 19762, an HTML page). Part of the stub server in stubs/.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LineViews {
	static void register(final StubServer s) throws Exception {
		// This server's assessments, in order: each the line and the device that sent it.
		final List<String[]> assessments = new ArrayList<String[]>();
		s.register("19760", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				JSONObject reply = new JSONObject().put("resultCode", "0");
				JSONArray lines = s.data("lines").getJSONArray("lines");
				for (int i = 0; i < lines.length(); i++) {
					JSONObject line = lines.getJSONObject(i);
					String band = "DataBand_" + line.getString("COMPANY") + "_LINE";
					if (!reply.has(band))
						reply.put(band, new JSONArray());
					reply.getJSONArray(band).put(new JSONObject().put("LINENAME", line.getString("LINENAME")));
				}
				return reply;
			}
		});
		s.register("19761", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				if (!hasLine(s, r.addParam("P_BUSLINE")))
					return StubServer.error("无此线路: " + r.addParam("P_BUSLINE"));
				synchronized (assessments) {
					assessments.add(new String[] { r.addParam("P_BUSLINE"), r.addParam("P_DEVID") });
					return new JSONObject().put("resultCode", "0").put("ACCESSNUM", String.valueOf(assessments.size()));
				}
			}
		});
		s.register("19762", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				String line = r.addParam("p_busline").replace("&", "&amp;").replace("<", "&lt;");
				return "<html><head><meta charset=\"utf-8\"><title>线路评价</title></head><body><h2>" + line + " 线路评价</h2>"
						+ (hasLine(s, r.addParam("p_busline")) ? "<p>请对本线路的服务作出评价。</p>" : "<p>无此线路</p>") + "</body></html>";
			}
		});
	}

	static boolean hasLine(StubServer s, String name) throws Exception {
		JSONArray lines = s.data("lines").getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++)
			if (lines.getJSONObject(i).getString("LINENAME").equals(name))
				return true;
		return false;
	}
}
