/*
 * Drives the app's two weather screens and the city switcher under Robolectric, against a stub
 * server that each test starts itself. Each test waits for the login load to finish, then checks
 * texts and background icons, both after a fresh load and when the screen is rebuilt from cached
 * data. Other inputs are app settings or a stopped server. One test puts a forecast list into the
 * app data directly, and another stops the server mid-test, which is why tearDown checks for null.
 */
package com.lorrazo.weather;

import static com.lorrazo.testutil.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.common.LunarCalendar2;
import com.lorrazo.common.switchcity.SwitchCityActivity;
import com.lorrazo.testutil.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	StubServer stub;
	UserApp app;

	@Before
	public void setUp() throws Exception {
		// Started per test rather than through StubTest. startStub keeps retrying while port 8081
		// is busy.
		stub = TestUtil.startStub();
		app = UserApp.getApp();
		waitFor(new Callable<Boolean>() { public Boolean call() { return !LoginDataLoader.isRunning(); } });
	}

	@After
	public void tearDown() {
		// Null when a test has already stopped the server itself, as the second test does.
		if (stub != null)
			stub.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int icon(Activity a, int id) {
		// Returns the resource id that the view's background drawable was created from, so icons
		// can be compared with R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static Callable<Boolean> shown(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() { public Boolean call() { return text(a, id).equals(s); } };
	}

	/**
	 * Requires the text to be non-empty exactly when the view is visible, and both to equal shown.
	 */
	static void assertLine(Activity a, int id, boolean shown) {
		assertEquals(shown, text(a, id).length() > 0);
		assertEquals(shown, a.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@Test
	public void firstScreenLoadsAloneOrTakesTheMainScreensForecast() throws Exception {
		com.lorrazo.autotraffic.weather.WeatherActivity a = Robolectric
				.buildActivity(com.lorrazo.autotraffic.weather.WeatherActivity.class).setup().get();
		waitFor(shown(a, R.id.tv_weather_type, "多云转晴"));
		assertEquals("南通", text(a, R.id.tvcity));
		assertEquals("8~15℃", text(a, R.id.temp));
		assertEquals("紫外线:弱", text(a, R.id.tvul));
		assertEquals(R.drawable.nweather_duoyun_l, icon(a, R.id.weather_img));
		assertEquals("小雨", text(a, R.id.day1_weather));
		assertEquals(R.drawable.nweather_xiaoyu_m, icon(a, R.id.day1_img));
		assertEquals(R.drawable.nweather_qing_m, icon(a, R.id.day3_img));
		assertTrue(text(a, R.id.day3).startsWith("周"));
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday, so index 0 is 日. A Wednesday (4) picks 三 and gives,
		// for example, "3月5日 周三".
		assertEquals((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日 周"
				+ "日一二三四五六".charAt(now.get(Calendar.DAY_OF_WEEK) - 1), text(a, R.id.weather_data));
		LunarCalendar2 lc = new LunarCalendar2(now);
		assertEquals((now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " "
				+ lc.getYearName() + "年" + lc, text(a, R.id.lunar));
		// Passing the line's own emptiness checks only that visibility follows the text. That way
		// the test holds whether or not today has a festival.
		assertLine(a, R.id.festival_c, text(a, R.id.festival_c).length() > 0);
		assertLine(a, R.id.solarTerms, text(a, R.id.solarTerms).length() > 0);
		assertLine(a, R.id.festival_i, text(a, R.id.festival_i).length() > 0);
		assertTrue(icon(a, R.id.animals_img) != 0);

		List<Map<String, String>> cached = new ArrayList<Map<String, String>>();
		Map<String, String> today = new HashMap<String, String>();
		today.put("日期", "1月1日");
		today.put("白天天气", "大雪");
		cached.add(today);
		// A cached one-day list under list_weather. The rebuilt screen below shows 大雪 with no
		// wait, so it reads this cache while being created.
		app.putData("list_weather", cached);
		a = Robolectric.buildActivity(com.lorrazo.autotraffic.weather.WeatherActivity.class).setup().get();
		assertEquals("大雪", text(a, R.id.tv_weather_type));
		assertEquals(R.drawable.nweather_daxue_l, icon(a, R.id.weather_img));
	}

	@Test
	public void secondScreenShowsTheForecastThenTheCacheAndTellsOfACityWithout() throws Exception {
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertEquals("天气预报", text(a, R.id.titleText));
		waitFor(shown(a, R.id.tv_city, "南通"));
		assertEquals("多云转晴", text(a, R.id.tv_weather));
		assertEquals("8~15℃", text(a, R.id.tv_temp));
		assertEquals("东南风3级", text(a, R.id.tv_wind));
		assertEquals("5~10℃", text(a, R.id.tv_temp1));
		assertEquals(R.drawable.nweather_duoyun_l, icon(a, R.id.iv_weather));
		assertEquals(R.drawable.nweather_yin_m, icon(a, R.id.iv_weather2));
		assertTrue(text(a, R.id.tv_week3).startsWith("周"));
		assertTrue(text(a, R.id.tv_date).contains("年"));
		assertLine(a, R.id.tv_lunar_festival, text(a, R.id.tv_lunar_festival).length() > 0);
		assertTrue(icon(a, R.id.iv_zodiac) != 0);

		app.putSetting("Weather_CITY", "扬州");
		app.putSetting("Weather_CITY_CITYCODE", "101190601");
		// Switched to 扬州 via settings. The test then expects a toast saying that city's forecast
		// is not available.
		Robolectric.buildActivity(WeatherActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return "你所选择的城市天气预报暂时未开通".equals(ShadowToast.getTextOfLatestToast()); }
		});

		stub.stop();
		stub = null;
		// With the server stopped, the new screen still shows 南通 at once, taken from data kept by
		// the earlier load.
		a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		assertEquals("南通", text(a, R.id.tv_city));
		assertEquals("多云转晴", text(a, R.id.tv_weather));
	}

	@Test
	public void aCityPickedInTheSwitcherIsShownOnReturnAndKept() throws Exception {
		ActivityController<WeatherActivity> c = Robolectric.buildActivity(WeatherActivity.class).setup();
		WeatherActivity a = c.get();
		waitFor(shown(a, R.id.tv_city, "南通"));
		a.titleBar.rightButton.performClick();
		// Robolectric records the started intent without launching it, so the switcher is built
		// from this intent by hand. Pausing the weather screen mimics leaving it.
		Intent i = shadowOf(a).getNextStartedActivity();
		c.pause();
		SwitchCityActivity s = Robolectric.buildActivity(SwitchCityActivity.class, i).setup().get();
		assertEquals("选择城市", text(s, R.id.titleText));
		final ListView list = (ListView) s.findViewById(R.id.city_list);
		waitFor(new Callable<Boolean>() { public Boolean call() { return list.getAdapter() != null; } });
		assertEquals(3, list.getAdapter().getCount());
		// Picks the second of the three cities, and the pick finishes the switcher.
		list.performItemClick(null, 1, 1);
		assertTrue(s.isFinishing());

		// Resuming reloads the weather for the picked city, 南京.
		c.resume();
		waitFor(shown(a, R.id.tv_weather, "雷阵雨"));
		assertEquals("南京", text(a, R.id.tv_city));
		// The pick is not written to the Weather_CITY setting. Yet another pause and resume still
		// shows 南京, so it is kept elsewhere.
		assertNull(app.getSetting("Weather_CITY"));
		c.pause().resume();
		assertEquals("南京", text(a, R.id.tv_city));
		assertEquals(R.drawable.nweather_zhongyu_m, icon(a, R.id.iv_weather1));
	}
}
