/*
 * Shows today's weather and up to three following days on one screen, with the lunar date,
 * festivals, solar term and zodiac image. onCreate binds the views. It then renders the list
 * cached app-wide under "list_weather", or, when that list is null or empty, starts a data loader
 * whose WeatherDataListener stores the fetched list in weatherList and calls updateWeatherViews.
 * updateWeatherViews reads each day's map by its Chinese keys, fills the texts and picks icon
 * drawables by resource URL. The calendar part runs only when the list holds at least one entry.
 */
package com.lorrazo.autotraffic.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.ba.util.ImageNameUtil;
import com.lorrazo.common.DateFormatter;
import com.lorrazo.common.LunarCalendar;
import com.lorrazo.common.LunarCalendar2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description: 我的天气
 * 
 */

public class WeatherActivity extends Activity {

	TextView cityText;

	TextView weatherDataText;
	
	TextView tempText;
	
	TextView windText;

	TextView day1Text;

	TextView day2Text;

	TextView day3Text;

	TextView day1WeatherText;

	TextView day1TempText;

	TextView day2WeatherText;

	TextView day2TempText;

	TextView day3WeatherText;

	TextView day3TempText;

	CvDataLoader loader;

	TextView weatherTypeText;

	ImageView weatherImage;

	/**
	 * Replaced in onCreate by the cached list, which may be null, and later by
	 * WeatherDataListener; index 0 is today and indexes 1 to 3 are the next days.
	 */
	List<Map<String, String>> weatherList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cv_act_weather_a);

		cityText = (TextView) findViewById(R.id.tvcity);
		weatherDataText = (TextView) findViewById(R.id.weather_data);
		tempText = (TextView) findViewById(R.id.temp);
		windText = (TextView) findViewById(R.id.tvwind);
		day1Text = (TextView) findViewById(R.id.day1);
		day2Text = (TextView) findViewById(R.id.day2);
		day3Text = (TextView) findViewById(R.id.day3);
		day1WeatherText = (TextView) findViewById(R.id.day1_weather);
		day1TempText = (TextView) findViewById(R.id.day1_temp);
		day2WeatherText = (TextView) findViewById(R.id.day2_weather);
		day2TempText = (TextView) findViewById(R.id.day2_temp);
		day3WeatherText = (TextView) findViewById(R.id.day3_weather);
		day3TempText = (TextView) findViewById(R.id.day3_temp);
		weatherTypeText = (TextView) findViewById(R.id.tv_weather_type);
		weatherImage = (ImageView) findViewById(R.id.weather_img);
		// The cached object is cast without a check; a non-empty cached list skips the network
		// load entirely.
		weatherList = (List<Map<String, String>>) (UserApp.getApp()
				.getCachedData("list_weather"));
		if (weatherList != null && weatherList.size() > 0) {
			updateWeatherViews();
		} else {
			// loader is null on a fresh activity, so it is created here; the request asks for item
			// 1 of cv 18083 with the city code as an extra parameter and shows progress while
			// loading.
			if (loader == null) {
				loader = new CvDataLoader();
			}
			loader.init(this, 18083);
			loader.itemId = 1;
			loader.showProgress = true;
			loader.extraParams = "&addparam=P_CITY_CODE:"+UserApp.getApp().getCityCode();
			loader.setCtDataEvt(new WeatherDataListener(this));
			loader.loadData();
		}
		// Runs whether or not data was cached; WeatherUrlHandler returns false for every URL.
		CtActEnvHelper.createCtTagUI(this, null, new WeatherUrlHandler(this));
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); offset 1 on a Saturday rolls to
	 * Sunday and returns 周日, and any other value gives an empty string.
	 */
	private static String getWeekdayName(int offset) {
		Calendar cld = Calendar.getInstance();
		cld.add(Calendar.DAY_OF_MONTH, offset);
		int wday = cld.get(Calendar.DAY_OF_WEEK);
		if (wday == 1) {
			return "周日";
		} else if (wday == 2) {
			return "周一";
		} else if (wday == 3) {
			return "周二";
		} else if (wday == 4) {
			return "周三";
		} else if (wday == 5) {
			return "周四";
		} else if (wday == 6) {
			return "周五";
		} else if (wday == 7) {
			return "周六";
		}

		return "";
	}

	/**
	 * Each forecast block runs only when the list is long enough, so a 2-entry list fills today
	 * and day 1 and leaves days 2 and 3 as laid out.
	 */
	final void updateWeatherViews() {
		// The city name is set even when the list is empty.
		cityText.setText(UserApp.getApp().getCityName());
		if (weatherList != null && weatherList.size() != 0) {

			if (weatherList.size() > 0) {
				weatherDataText.setText(weatherList.get(0).get("日期") + " "
						+ getWeekdayName(0));
				weatherTypeText.setText(weatherList.get(0).get("白天天气"));

				tempText.setText(weatherList.get(0).get("夜里气温") + "~"
						+ weatherList.get(0).get("白天气温") + "℃");
				windText.setText(weatherList.get(0).get("白天风向") + " "
						+ weatherList.get(0).get("白天风力") + "级");
				String weatherDesc = weatherList.get(0).get("白天天气");
				TextView tvUl = (TextView)findViewById(R.id.tvul);
				// The UV line appears only when the value contains a full-width colon, and it
				// shows the text before the first one; otherwise tvul keeps its layout visibility.
				if (weatherList.get(0).get("紫外线指数")!=null && weatherList.get(0).get("紫外线指数").length()>0 && weatherList.get(0).get("紫外线指数").contains("：")){
					tvUl.setText("紫外线:"+weatherList.get(0).get("紫外线指数").split("：")[0]);
					tvUl.setVisibility(View.VISIBLE);
				}
				// Cuts the description to one weather for the icon: 小雨到中雨转多云 (6 or more
				// characters) keeps the text before 转 and after the first 到, giving 中雨; 雷阵雨转多云 has
				// no 到 and gives 雷阵雨; the shorter 小雨转多云 gives 小雨; 小到中雨 has no 转 and gives 中雨.
				if (weatherDesc.indexOf("转") >= 0) {
					if (weatherDesc.length() >= 6) {
						String tmp_Desc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
						weatherDesc = tmp_Desc.substring(tmp_Desc.indexOf("到") + 1);

					} else {
						weatherDesc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
					}
				} else if (weatherDesc.indexOf("到") >= 0) {
					weatherDesc = weatherDesc.substring(weatherDesc
							.indexOf("到") + 1);
				}
				String resName = "res://drawable/nweather_"
						+ ImageNameUtil.toImageName(weatherDesc) + "_l";
				ImageView imgv = (ImageView)findViewById(R.id.weather_img);
				imgv.setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(resName));
			}

			// The blocks for indexes 1 to 3 repeat today's steps, labelled with
			// getWeekdayName(index) and using the _m icon.
			if (weatherList.size() > 1) {
				day1Text.setText(getWeekdayName(1));
				day1WeatherText.setText(weatherList.get(1).get("白天天气"));
				day1TempText.setText(weatherList.get(1).get("夜里气温") + "~"
						+ weatherList.get(1).get("白天气温") + "℃");
				String weatherDesc = weatherList.get(1).get("白天天气");
				if (weatherDesc.indexOf("转") >= 0) {
					if (weatherDesc.length() >= 6) {
						String tmp_Desc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
						weatherDesc = tmp_Desc.substring(tmp_Desc.indexOf("到") + 1);

					} else {
						weatherDesc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
					}
				} else if (weatherDesc.indexOf("到") >= 0) {
					weatherDesc = weatherDesc.substring(weatherDesc
							.indexOf("到") + 1);
				}
				String resName = "res://drawable/nweather_"
						+ ImageNameUtil.toImageName(weatherDesc) + "_m";
				ImageView imgv = (ImageView)findViewById(R.id.day1_img);
				imgv.setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(resName));
			}
			if (weatherList.size() > 2) {
				day2Text.setText(getWeekdayName(2));
				day2WeatherText.setText(weatherList.get(2).get("白天天气"));
				day2TempText.setText(weatherList.get(2).get("夜里气温") + "~"
						+ weatherList.get(2).get("白天气温") + "℃");
				String weatherDesc = weatherList.get(2).get("白天天气");
				if (weatherDesc.indexOf("转") >= 0) {
					if (weatherDesc.length() >= 6) {
						String tmp_Desc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
						weatherDesc = tmp_Desc.substring(tmp_Desc.indexOf("到") + 1);

					} else {
						weatherDesc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
					}
				} else if (weatherDesc.indexOf("到") >= 0) {
					weatherDesc = weatherDesc.substring(weatherDesc
							.indexOf("到") + 1);
				}
				String resName = "res://drawable/nweather_"
						+ ImageNameUtil.toImageName(weatherDesc) + "_m";
				ImageView imgv = (ImageView)findViewById(R.id.day2_img);
				imgv.setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(resName));
			}
			if (weatherList.size() > 3) {
				day3Text.setText(getWeekdayName(3));
				day3WeatherText.setText(weatherList.get(3).get("白天天气"));
				day3TempText.setText(weatherList.get(3).get("夜里气温") + "~"
						+ weatherList.get(3).get("白天气温") + "℃");
				String weatherDesc = weatherList.get(3).get("白天天气");
				if (weatherDesc.indexOf("转") >= 0) {
					if (weatherDesc.length() >= 6) {
						String tmp_Desc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
						weatherDesc = tmp_Desc.substring(tmp_Desc.indexOf("到") + 1);

					} else {
						weatherDesc = weatherDesc.substring(0,
								weatherDesc.indexOf("转"));
					}
				} else if (weatherDesc.indexOf("到") >= 0) {
					weatherDesc = weatherDesc.substring(weatherDesc
							.indexOf("到") + 1);
				}
				String resName = "res://drawable/nweather_"
						+ ImageNameUtil.toImageName(weatherDesc) + "_m";
				ImageView imgv = (ImageView)findViewById(R.id.day3_img);
				imgv.setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(resName));
			}

			// 农历
			Calendar cld = Calendar.getInstance();
			// Calendar.MONTH is 0-based, so 1 is added; m and d feed both the shown date and the
			// solar festival lookup.
			int m = cld.get(Calendar.MONTH) + 1;
			int d = cld.get(Calendar.DAY_OF_MONTH);
			TextView lunar = (TextView) findViewById(R.id.lunar);
			LunarCalendar2 cld_l = new LunarCalendar2(cld);
			
			String yearString = cld_l.getYearName() + "年";

			// One Calendar instance drives both halves, so the line reads month/day, then the
			// lunar year name with 年, then the lunar date text.
			String day_L = yearString + cld_l.toString();
			String s = m + "/" + d + " " + day_L;
			lunar.setText(s);

			TextView festivalc = (TextView) findViewById(R.id.festival_c);
			// The lunar festival lookup takes the lunar month and day plus
			// LunarCalendar2.getMonthDays for month 12 of that lunar year.
			String Lholiday = LunarCalendar.getLunarFestival(cld_l.getMonth(), cld_l.getDay(),LunarCalendar2.getMonthDays(cld_l.getYear(), 12));
			festivalc.setText(Lholiday);
			// An empty festival, solar term or holiday string hides its view with GONE; a
			// non-empty one leaves the view as laid out.
			if (Lholiday.length() == 0) {
				festivalc.setVisibility(View.GONE);
			}
			TextView solarTerms = (TextView) findViewById(R.id.solarTerms);
			String solar = DateFormatter.getSolarTerm(new Date());
			solarTerms.setText(solar);
			if (solar.length() == 0) {
				solarTerms.setVisibility(View.GONE);
			}
			TextView festivali = (TextView) findViewById(R.id.festival_i);
			String Solarholiday = LunarCalendar.getSolarFestival(m, d);
			festivali.setText(Solarholiday);
			if (Solarholiday.length() == 0) {
				festivali.setVisibility(View.GONE);
			}

			String animalStr = cld_l.getAnimal();
			// The zodiac animal name becomes an image name that picks the nw_zodiac_ drawable.
			String animalRes = "res://drawable/nw_zodiac_" + ImageNameUtil.toImageName(animalStr);
			
            int id = AppUrlManager.getAndroidResourceIdOfURL(animalRes);

            ImageView imgv = (ImageView)findViewById(R.id.animals_img);
            imgv.setBackgroundResource(id);
		}
	}
}
