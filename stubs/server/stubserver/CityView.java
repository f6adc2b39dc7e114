/*
 * STAND-IN server view: the city list (table view 610063) from cities.json, only the cities that
 * offer the service that the request names (addparam P_SVCNAME), every city when it names none.
 * Part of the stub server in stubs/.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class CityView {
	static void register(final StubServer s) throws Exception {
		s.register("610063", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				JSONArray all = s.data("cities").getJSONArray("cities"), list = new JSONArray();
				for (int i = 0; i < all.length(); i++) {
					JSONObject c = all.getJSONObject(i);
					JSONArray svcs = c.getJSONArray("services");
					boolean offers = r.addParam("P_SVCNAME").length() == 0;
					for (int j = 0; j < svcs.length(); j++)
						offers |= svcs.getString(j).equals(r.addParam("P_SVCNAME"));
					if (offers)
						list.put(new JSONObject().put("城市名称", c.getString("name")).put("城市编码", c.getString("code")));
				}
				return new JSONObject().put("resultCode", "0").put("城市列表", list);
			}
		});
	}
}
