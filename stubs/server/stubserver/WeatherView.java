/*
 * STAND-IN server view: the weather forecast (view 18083) of the city code that the request
 * names, from weather.json, dated from today on, as the main screen's band and the regional band.
 * Part of the stub server in stubs/.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

final class WeatherView {
	static void register(final StubServer s) throws Exception {
		s.register("18083", new StubServer.View() {
			public Object reply(StubServer.Request r) throws Exception {
				JSONArray days = s.data("weather").optJSONArray(r.addParam("P_CITY_CODE"));
				JSONArray area = new JSONArray(), dated = new JSONArray();
				Calendar day = Calendar.getInstance();
				for (int i = 0; days != null && i < days.length(); i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
					JSONObject d = new JSONObject(days.getJSONObject(i).toString()).put("日期", new SimpleDateFormat("M月d日").format(day.getTime()));
					dated.put(d);
					area.put(new JSONObject().put("日期", d.getString("日期")).put("白天天气", d.getString("白天天气"))
							.put("白天温度", d.getString("夜里气温") + "~" + d.getString("白天气温") + "℃")
							.put("白天风力", d.getString("白天风向") + d.getString("白天风力") + "级"));
				}
				return new JSONObject().put("resultCode", "0").put("天气信息", dated)
						.put("DataBand_CT_WAE_区域天气信息", area);
			}
		});
	}
}
