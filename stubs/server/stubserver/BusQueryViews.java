/*
 * STAND-IN server views of the bus queries, computed from the lines' stations in lines.json: the
 * stations of a line in order (view 19763), the stations whose names hold a keyword with the lines
 * that stop there (view 19764) and the trips between two stations (view 19765): the lines that go
 * straight from one to the other first, then the plans with one change. Part of the stub server
 * in stubs/.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class BusQueryViews {
	static void register(final StubServer s) throws Exception {
		s.register("19763", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				List<String> stations = lines(s).get(r.addParam("P_BUSLINE"));
				if (stations == null)
					return StubServer.error("无此线路: " + r.addParam("P_BUSLINE"));
				JSONArray band = new JSONArray();
				for (String st : stations)
					band.put(new JSONObject().put("站点名称", st));
				return new JSONObject().put("resultCode", "0").put("线路站点", band);
			}
		});
		s.register("19764", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				JSONArray band = new JSONArray();
				for (Map.Entry<String, List<String>> st : stops(s).entrySet())
					if (st.getKey().contains(r.addParam("P_KEYWORD")))
						band.put(new JSONObject().put("站点名称", st.getKey()).put("途经线路", String.join(" ", st.getValue())));
				return new JSONObject().put("resultCode", "0").put("站点列表", band);
			}
		});
		s.register("19765", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				Map<String, List<String>> lines = lines(s), stops = stops(s);
				String from = r.addParam("P_FROM"), to = r.addParam("P_TO");
				for (String st : new String[] { from, to })
					if (!stops.containsKey(st))
						return StubServer.error("无此站点: " + st);
				JSONArray band = new JSONArray();
				for (String line : stops.get(from))
					if (stops.get(to).contains(line))
						band.put(new JSONObject().put("乘车线路", line).put("换乘说明", "直达"));
				// one change: a line from the start that misses the end, to one at the end that misses the start
				for (String first : stops.get(from))
					for (String change : lines.get(first))
						for (String second : stops.get(change))
							if (!change.equals(from) && !stops.get(to).contains(first) && stops.get(to).contains(second)
									&& !stops.get(from).contains(second))
								band.put(new JSONObject().put("乘车线路", first + " → " + second).put("换乘说明", "在" + change + "换乘"));
				return new JSONObject().put("resultCode", "0").put("换乘方案", band);
			}
		});
	}

	/** Each line's stations in order, by line name. */
	static Map<String, List<String>> lines(StubServer s) throws Exception {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		JSONArray lines = s.data("lines").getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			List<String> stations = new ArrayList<String>();
			JSONArray a = lines.getJSONObject(i).getJSONArray("stations");
			for (int j = 0; j < a.length(); j++)
				stations.add(a.getString(j));
			map.put(lines.getJSONObject(i).getString("LINENAME"), stations);
		}
		return map;
	}

	/** The lines that stop at each station, by station name, the stations in the order first met. */
	static Map<String, List<String>> stops(StubServer s) throws Exception {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> line : lines(s).entrySet())
			for (String st : line.getValue()) {
				if (!map.containsKey(st))
					map.put(st, new ArrayList<String>());
				map.get(st).add(line.getKey());
			}
		return map;
	}
}
