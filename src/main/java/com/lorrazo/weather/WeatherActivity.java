/*
 * Shows the weather for one city: today with one icon, the next three days with smaller icons,
 * plus date, lunar and festival labels and a zodiac icon. onCreate wires the title bar. Each
 * onResume picks the city, points the shared loader at its code, and either fills the screen from
 * cache or starts a load whose WeatherDataListener later calls showWeather. cityName, cityCode and
 * dataLoader live across resumes, so a chosen city stays until another is stored under resultKey.
 */
package com.lorrazo.weather;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.util.ImageNameUtil;
import com.lorrazo.common.DateFormatter;
import com.lorrazo.common.LunarCalendar;
import com.lorrazo.common.LunarCalendar2;
import com.lorrazo.common.helpers.TitleBarHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WeatherActivity extends Activity
{

    /**
     * resultKey is the settings key for the city handoff: SwitchCityClick passes it to the picker,
     * and onResume reads and clears it with its _CITYCODE companion.
     */
    public WeatherActivity()
    {
        resultKey = "Weather_CITY";
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.act_weather);
        // The helper is initialised against this activity before its text and buttons are used;
        // the left button follows the URL stored in its own tag.
        titleBar = new TitleBarHelper();
        titleBar.init(this);
        titleBar.titleText.setText("\u5929\u6C14\u9884\u62A5");
        titleBar.rightButton.setOnClickListener(new SwitchCityClick(this));
        titleBar.leftButton.setOnClickListener(new UrlTagClick(this));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UserApp.getApp().onActivityPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        UserApp.getApp().onActivityResume(this);
        // A chosen city arrives as two settings; both are read and then set to null, so the
        // handoff is consumed once and later resumes keep the in-memory city.
        if (UserApp.getApp().getSetting(resultKey) != null)
        {
            cityName = UserApp.getApp().getSetting(resultKey);
            cityCode = UserApp.getApp().getSetting(resultKey + "_CITYCODE");
            UserApp.getApp().putSetting(resultKey, null);
            UserApp.getApp().putSetting(resultKey + "_CITYCODE", null);
        }
        // With no city, or an empty name, the app's current city name and code are used.
        if (cityName == null || cityName.length() == 0)
        {
            cityName = UserApp.getApp().getCityName();
            cityCode = UserApp.getApp().getCityCode();
        }
        // The loader is created once per activity instance and reused; init receives the loader's
        // own cvId.
        if (dataLoader == null)
        {
            dataLoader = new WeatherDataLoader();
            dataLoader.init(this, dataLoader.cvId);
            dataLoader.showProgress = true;
        }
        // Rebuilt on every resume so a newly chosen city code is queried; WeatherDataLoader
        // re-encodes the value when building the URL.
        dataLoader.extraParams = "&addparam=P_CITY_CODE:" + cityCode;
        // Cached data stays valid for one hour.
        dataLoader.cacheExpireTm = DateUtils.HOUR_IN_MILLIS;
        // When tryLoadFromCache returns true the screen is filled at once; otherwise the listener
        // is registered before loadData so the result reaches showWeather.
        if (dataLoader.tryLoadFromCache())
        {
            showWeather();
            return;
        } else
        {
            dataLoader.setCtDataEvt(new WeatherDataListener(this));
            dataLoader.loadData(dataLoader.itemId);
            return;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        UserApp.getApp().onActivityStop(this);
    }

    /**
     * Fills the views from one band of the loader's current data map; a missing band or an empty
     * list shows the same toast and leaves the views as they were. Entries 0 to 3 are read, so a
     * non-empty list must hold at least four. Each weather text is shown in full but reduced to
     * one term before it names an icon.
     */
    final void showWeather()
    {
        if (dataLoader.getCurrentDataMap().get("DataBand_CT_WAE_\u533A\u57DF\u5929\u6C14\u4FE1\u606F") != null)
        {
            List lstWeaData = (List)dataLoader.getCurrentDataMap().get("DataBand_CT_WAE_\u533A\u57DF\u5929\u6C14\u4FE1\u606F");
            if (lstWeaData.size() > 0)
            {
                ((TextView)findViewById(R.id.tv_city)).setText(cityName);
                Calendar today = Calendar.getInstance();
                // MONTH counts from 0, so one is added.
                int m = today.get(Calendar.MONTH) + 1;
                int d = today.get(Calendar.DAY_OF_MONTH);
                Map forecast = (Map)lstWeaData.get(0);
                // The full text goes to its view; the variable is then cut down and becomes part
                // of the icon name, ending in _l for today.
                String weather = (String)forecast.get("\u767D\u5929\u5929\u6C14");
                ((TextView)findViewById(R.id.tv_weather)).setText(weather);
                ((TextView)findViewById(R.id.tv_temp)).setText((CharSequence)forecast.get("\u767D\u5929\u6E29\u5EA6"));
                ((TextView)findViewById(R.id.tv_wind)).setText((CharSequence)forecast.get("\u767D\u5929\u98CE\u529B"));
                // reduce a changing forecast to a single weather term for the icon name
                if (weather.indexOf("\u8F6C") >= 0)
                    if (weather.length() >= 6)
                    {
                        String firstPart = weather.substring(0, weather.indexOf("\u8F6C"));
                        weather = firstPart.substring(firstPart.indexOf("\u5230") + 1);
                    } else
                    {
                        weather = weather.substring(0, weather.indexOf("\u8F6C"));
                    }
                else
                if (weather.indexOf("\u5230") >= 0)
                {
                    weather = weather.substring(weather.indexOf("\u5230") + 1);
                }
                ((ImageView)findViewById(R.id.iv_weather)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL("res://drawable/nweather_" + ImageNameUtil.toImageName(weather) + "_l"));
                // Entries 1 to 3 get the same reduction but name _m icons; their wind is not
                // shown.
                Map forecast1 = (Map)lstWeaData.get(1);
                String weather1 = (String)forecast1.get("\u767D\u5929\u5929\u6C14");
                ((TextView)findViewById(R.id.tv_weather1)).setText(weather1);
                ((TextView)findViewById(R.id.tv_temp1)).setText((CharSequence)forecast1.get("\u767D\u5929\u6E29\u5EA6"));
                if (weather1.indexOf("\u8F6C") >= 0)
                {
                    if (weather1.length() >= 6)
                    {
                        String firstPart = weather1.substring(0, weather1.indexOf("\u8F6C"));
                        weather1 = firstPart.substring(firstPart.indexOf("\u5230") + 1);
                    } else
                    {
                        weather1 = weather1.substring(0, weather1.indexOf("\u8F6C"));
                    }
                } else
                if (weather1.indexOf("\u5230") >= 0)
                    weather1 = weather1.substring(weather1.indexOf("\u5230") + 1);
                ((ImageView)findViewById(R.id.iv_weather1)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL("res://drawable/nweather_" + ImageNameUtil.toImageName(weather1) + "_m"));
                Map forecast2 = (Map)lstWeaData.get(2);
                String weather2 = (String)forecast2.get("\u767D\u5929\u5929\u6C14");
                ((TextView)findViewById(R.id.tv_weather2)).setText(weather2);
                ((TextView)findViewById(R.id.tv_temp2)).setText((CharSequence)forecast2.get("\u767D\u5929\u6E29\u5EA6"));
                if (weather2.indexOf("\u8F6C") >= 0)
                {
                    if (weather2.length() >= 6)
                    {
                        String firstPart = weather2.substring(0, weather2.indexOf("\u8F6C"));
                        weather2 = firstPart.substring(firstPart.indexOf("\u5230") + 1);
                    } else
                    {
                        weather2 = weather2.substring(0, weather2.indexOf("\u8F6C"));
                    }
                } else
                if (weather2.indexOf("\u5230") >= 0)
                {
                    weather2 = weather2.substring(1 + weather2.indexOf("\u5230"));
                }
                ((ImageView)findViewById(R.id.iv_weather2)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL("res://drawable/nweather_" + ImageNameUtil.toImageName(weather2) + "_m"));
                Map forecast3 = (Map)lstWeaData.get(3);
                String weather3 = (String)forecast3.get("\u767D\u5929\u5929\u6C14");
                ((TextView)findViewById(R.id.tv_weather3)).setText(weather3);
                ((TextView)findViewById(R.id.tv_temp3)).setText((CharSequence)forecast3.get("\u767D\u5929\u6E29\u5EA6"));
                if (weather3.indexOf("\u8F6C") >= 0)
                {
                    if (weather3.length() >= 6)
                    {
                        String firstPart = weather3.substring(0, weather3.indexOf("\u8F6C"));
                        weather3 = firstPart.substring(firstPart.indexOf("\u5230") + 1);
                    } else
                    {
                        weather3 = weather3.substring(0, weather3.indexOf("\u8F6C"));
                    }
                } else
                if (weather3.indexOf("\u5230") >= 0)
                {
                    weather3 = weather3.substring(1 + weather3.indexOf("\u5230"));
                }
                ((ImageView)findViewById(R.id.iv_weather3)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL("res://drawable/nweather_" + ImageNameUtil.toImageName(weather3) + "_m"));
                // Each label adds whole days to this instant; 2 * DAY_IN_MILLIS is 172,800,000 ms.
                Date date = new Date();
                
                // Weekday labels for one, two and three days ahead.
                ((TextView)findViewById(R.id.tv_week1)).setText(DateUtil.format(new Date(date.getTime() + DateUtils.DAY_IN_MILLIS), "EEE"));
                ((TextView)findViewById(R.id.tv_week2)).setText(DateUtil.format(new Date(date.getTime() + 2 * DateUtils.DAY_IN_MILLIS), "EEE"));
                ((TextView)findViewById(R.id.tv_week3)).setText(DateUtil.format(new Date(date.getTime() + 3 * DateUtils.DAY_IN_MILLIS), "EEE"));
                TextView dateText = (TextView)findViewById(R.id.tv_date);
                LunarCalendar2 lunar = new LunarCalendar2(today);
                // The date text starts with month and day unpadded, so March 5 gives 3/5, then the
                // lunar year name, a fixed character and the lunar object's string form.
                dateText.setText(m + "/" + d + " " + lunar.getYearName() + "\u5E74" + lunar);
                TextView lunarFestivalText = (TextView)findViewById(R.id.tv_lunar_festival);
                // The lunar festival is looked up from the lunar month, the lunar day and the
                // length of the lunar year's twelfth month.
                String lunarFestival = LunarCalendar.getLunarFestival(lunar.getMonth(), lunar.getDay(), LunarCalendar2.getMonthDays(lunar.getYear(), 12));
                lunarFestivalText.setText(lunarFestival);
                // Each of the three calendar labels is set to GONE when its text is empty.
                if (lunarFestival.length() == 0)
                    lunarFestivalText.setVisibility(View.GONE);
                TextView solarTermText = (TextView)findViewById(R.id.tv_day_text);
                String solarTerm = DateFormatter.getSolarTerm(date);
                solarTermText.setText(solarTerm);
                if (solarTerm.length() == 0)
                    solarTermText.setVisibility(View.GONE);
                // Looked up by the 1-based month m and the day d computed above.
                TextView solarFestivalText = (TextView)findViewById(R.id.tv_solar_festival);
                String solarFestival = LunarCalendar.getSolarFestival(m, d);
                solarFestivalText.setText(solarFestival);
                if (solarFestival.length() == 0)
                    solarFestivalText.setVisibility(View.GONE);
                ((ImageView)findViewById(R.id.iv_zodiac)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL("res://drawable/nw_zodiac_" + ImageNameUtil.toImageName(lunar.getAnimal())));
                return;
            } else
            {
                UserApp.showToast("\u4F60\u6240\u9009\u62E9\u7684\u57CE\u5E02\u5929\u6C14\u9884\u62A5\u6682\u65F6\u672A\u5F00\u901A");
                return;
            }
        } else
        {
            UserApp.showToast("\u4F60\u6240\u9009\u62E9\u7684\u57CE\u5E02\u5929\u6C14\u9884\u62A5\u6682\u65F6\u672A\u5F00\u901A");
            return;
        }
    }

    /**
     * Chosen city; replaced only by a handed-off choice or, when the name is empty, by the app's
     * current city.
     */
    String cityName;
    String cityCode;
    /**
     * Created on the first onResume and reused; showWeather reads its current data map.
     */
    public WeatherDataLoader dataLoader;
    public TitleBarHelper titleBar;
    String resultKey;
}
