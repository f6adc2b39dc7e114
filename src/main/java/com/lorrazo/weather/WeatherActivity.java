package com.lorrazo.weather;

import android.app.Activity;
import android.os.Bundle;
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

/**
 * Shows the forecast for a city and the three following days, with weekday, lunar date, festival
 * and zodiac lines. The city is a one-shot pick from the city switcher, or else the app's city.
 */
public class WeatherActivity extends Activity
{

    public WeatherActivity()
    {
        // Passed to the city switcher as gResultParam. The picked name is read back under this
        // key, and the code under this key plus "_CITYCODE".
        resultKey = "Weather_CITY";
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.act_weather);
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
        // A pick from the city switcher is consumed once. Both settings are cleared, and the
        // chosen city stays in the fields for later resumes.
        if (UserApp.getApp().getSetting(resultKey) != null)
        {
            cityName = UserApp.getApp().getSetting(resultKey);
            cityCode = UserApp.getApp().getSetting((new StringBuilder(String.valueOf(resultKey))).append("_CITYCODE").toString());
            UserApp.getApp().putSetting(resultKey, (Object)null);
            UserApp.getApp().putSetting((new StringBuilder(String.valueOf(resultKey))).append("_CITYCODE").toString(), (Object)null);
        }
        // With no pick and no earlier city, fall back to the app's current city and code.
        if (cityName == null || cityName.length() == 0)
        {
            cityName = UserApp.getApp().getCityName();
            cityCode = UserApp.getApp().getCityCode();
        }
        // The loader is built once and reused across resumes.
        if (dataLoader == null)
        {
            dataLoader = new WeatherDataLoader();
            dataLoader.init(this, dataLoader.cvId);
            dataLoader.showProgress = true;
        }
        // Rebuilt on every resume so that a new city takes effect, e.g. city code 101 gives
        // "&addparam=P_CITY_CODE:101".
        dataLoader.extraParams = (new StringBuilder("&addparam=P_CITY_CODE:")).append(cityCode).toString();
        // Cached data stays valid for one hour (3,600,000 ms).
        dataLoader.cacheExpireTm = 3600000L;
        // A fresh cache is shown at once. Otherwise the listener calls showWeather after the load.
        if (dataLoader.tryLoadFromCache())
        {
            showWeather();
            return;
        } else
        {
            WeatherDataListener weatherData = new WeatherDataListener(this);
            dataLoader.setCtDataEvt(weatherData);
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
     * Fills the screen from the first data band, and shows a toast if the band is absent or empty.
     * Entries 0 to 3 feed the main panel and the three following panels, so a non-empty list must
     * hold at least four entries.
     */
    final void showWeather()
    {
        if (dataLoader.getCurrentDataMap().get("DataBand_CT_WAE_\u533A\u57DF\u5929\u6C14\u4FE1\u606F") != null)
        {
            List lstWeaData = (List)dataLoader.getCurrentDataMap().get("DataBand_CT_WAE_\u533A\u57DF\u5929\u6C14\u4FE1\u606F");
            if (lstWeaData.size() > 0)
            {
                ((TextView)findViewById(R.id.tv_city)).setText(cityName);
                Calendar cal1 = Calendar.getInstance();
                // Calendar field 2 is MONTH, counted from 0, so one is added; field 5 is the day
                // of the month.
                int m = cal1.get(2) + 1;
                int d = cal1.get(5);
                Map map = (Map)lstWeaData.get(0);
                String s = (String)map.get("\u767D\u5929\u5929\u6C14");
                CharSequence s1 = (CharSequence)map.get("\u767D\u5929\u6E29\u5EA6");
                CharSequence s2 = (CharSequence)map.get("\u767D\u5929\u98CE\u529B");
                ((TextView)findViewById(R.id.tv_weather)).setText(s);
                ((TextView)findViewById(R.id.tv_temp)).setText(s1);
                ((TextView)findViewById(R.id.tv_wind)).setText(s2);
                // reduce a changing forecast to a single weather term for the icon name
                if (s.indexOf("\u8F6C") >= 0)
                    if (s.length() >= 6)
                    {
                        String s3 = s.substring(0, s.indexOf("\u8F6C"));
                        s = s3.substring(s3.indexOf("\u5230") + 1);
                    } else
                    {
                        // Shorter strings are only cut at U+8F6C, and any U+5230 prefix stays in
                        // place.
                        s = s.substring(0, s.indexOf("\u8F6C"));
                    }
                else
                if (s.indexOf("\u5230") >= 0)
                {
                    // Without U+8F6C, keep only what follows U+5230.
                    s = s.substring(s.indexOf("\u5230") + 1);
                }
                String s4 = (new StringBuilder("res://drawable/nweather_")).append(ImageNameUtil.toImageName(s)).append("_l").toString();
                ((ImageView)findViewById(R.id.iv_weather)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(s4));
                // Each of the next three days repeats the same reduction for its own icon.
                Map map1 = (Map)lstWeaData.get(1);
                String s5 = (String)map1.get("\u767D\u5929\u5929\u6C14");
                CharSequence s6 = (CharSequence)map1.get("\u767D\u5929\u6E29\u5EA6");
                ((TextView)findViewById(R.id.tv_weather1)).setText(s5);
                ((TextView)findViewById(R.id.tv_temp1)).setText(s6);
                if (s5.indexOf("\u8F6C") >= 0)
                {
                    if (s5.length() >= 6)
                    {
                        String s7 = s5.substring(0, s5.indexOf("\u8F6C"));
                        s5 = s7.substring(s7.indexOf("\u5230") + 1);
                    } else
                    {
                        int k = s5.indexOf("\u8F6C");
                        s5 = s5.substring(0, k);
                    }
                } else
                if (s5.indexOf("\u5230") >= 0)
                    s5 = s5.substring(s5.indexOf("\u5230") + 1);
                String s8 = (new StringBuilder("res://drawable/nweather_")).append(ImageNameUtil.toImageName(s5)).append("_m").toString();
                ((ImageView)findViewById(R.id.iv_weather1)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(s8));
                Map map2 = (Map)lstWeaData.get(2);
                String s9 = (String)map2.get("\u767D\u5929\u5929\u6C14");
                CharSequence s10 = (CharSequence)map2.get("\u767D\u5929\u6E29\u5EA6");
                ((TextView)findViewById(R.id.tv_weather2)).setText(s9);
                ((TextView)findViewById(R.id.tv_temp2)).setText(s10);
                if (s9.indexOf("\u8F6C") >= 0)
                {
                    if (s9.length() >= 6)
                    {
                        String s11 = s9.substring(0, s9.indexOf("\u8F6C"));
                        s9 = s11.substring(s11.indexOf("\u5230") + 1);
                    } else
                    {
                        int i = s9.indexOf("\u8F6C");
                        s9 = s9.substring(0, i);
                    }
                } else
                if (s9.indexOf("\u5230") >= 0)
                {
                    String s12 = s9.substring(1 + s9.indexOf("\u5230"));
                    s9 = s12;
                }
                StringBuilder stringbuilder5 = new StringBuilder("res://drawable/nweather_");
                String s13 = ImageNameUtil.toImageName(s9);
                String s14 = stringbuilder5.append(s13).append("_m").toString();
                ((ImageView)findViewById(R.id.iv_weather2)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(s14));
                Map map3 = (Map)lstWeaData.get(3);
                String s15 = (String)map3.get("\u767D\u5929\u5929\u6C14");
                CharSequence s16 = (CharSequence)map3.get("\u767D\u5929\u6E29\u5EA6");
                ((TextView)findViewById(R.id.tv_weather3)).setText(s15);
                ((TextView)findViewById(R.id.tv_temp3)).setText(s16);
                if (s15.indexOf("\u8F6C") >= 0)
                {
                    if (s15.length() >= 6)
                    {
                        String s17 = s15.substring(0, s15.indexOf("\u8F6C"));
                        s15 = s17.substring(s17.indexOf("\u5230") + 1);
                    } else
                    {
                        int j1 = s15.indexOf("\u8F6C");
                        s15 = s15.substring(0, j1);
                    }
                } else
                if (s15.indexOf("\u5230") >= 0)
                {
                    String s18 = s15.substring(1 + s15.indexOf("\u5230"));
                    s15 = s18;
                }
                StringBuilder stringbuilder7 = new StringBuilder("res://drawable/nweather_");
                String s19 = ImageNameUtil.toImageName(s15);
                String s20 = stringbuilder7.append(s19).append("_m").toString();
                ((ImageView)findViewById(R.id.iv_weather3)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(s20));
                Date date = new Date();
                
                // Weekday labels for one, two and three days ahead: 0x5265C00 is 86,400,000 ms
                // (one day), 0xA4CB800 is two days and 0xF731400 is three days.
                String s21 = DateUtil.format(new Date(date.getTime() + 0x5265c00L), "EEE");
                ((TextView)findViewById(R.id.tv_week1)).setText(s21);
                String s22 = DateUtil.format(new Date(date.getTime() + 0xa4cb800L), "EEE");
                ((TextView)findViewById(R.id.tv_week2)).setText(s22);
                String s23 = DateUtil.format(new Date(date.getTime() + 0xf731400L), "EEE");
                ((TextView)findViewById(R.id.tv_week3)).setText(s23);
                TextView textview = (TextView)findViewById(R.id.tv_date);
                // The date line is month/day, then the lunar year name followed by U+5E74, then
                // the lunar date, e.g. "5/12 " followed by that text.
                LunarCalendar2 lunarcalendar = new LunarCalendar2(cal1);
                String s24 = (new StringBuilder(String.valueOf(lunarcalendar.getYearName()))).append("\u5E74").toString();
                StringBuilder stringbuilder8 = new StringBuilder(String.valueOf(s24));
                String s25 = lunarcalendar.toString();
                String s26 = stringbuilder8.append(s25).toString();
                StringBuilder stringbuilder9 = (new StringBuilder(String.valueOf(m))).append("/").append(d).append(" ");
                String s27 = s26;
                String s28 = stringbuilder9.append(s27).toString();
                textview.setText(s28);
                TextView textview1 = (TextView)findViewById(R.id.tv_lunar_festival);
                new LunarCalendar();
                // The lunar festival is looked up from the lunar month, the lunar day and the
                // year's cycle index.
                String s29 = LunarCalendar.getLunarFestival(lunarcalendar.getLunarMonth(), lunarcalendar.getLunarDay(), LunarCalendar2.cycleIndex(lunarcalendar.getLunarYear(), 12));
                textview1.setText(s29);
                if (s29.length() == 0)
                    textview1.setVisibility(8);
                TextView textview2 = (TextView)findViewById(R.id.tv_day_text);
                new DateFormatter();
                String s30 = DateFormatter.format(date);
                textview2.setText(s30);
                if (s30.length() == 0)
                    textview2.setVisibility(8);
                TextView textview3 = (TextView)findViewById(R.id.tv_solar_festival);
                // The solar festival uses the Gregorian month and day computed above.
                String s31 = LunarCalendar.getSolarFestival(m, d);
                textview3.setText(s31);
                if (s31.length() == 0)
                    textview3.setVisibility(8);
                // The zodiac icon name is derived from the lunar year's zodiac.
                String s32 = (new StringBuilder("res://drawable/nw_zodiac_")).append(ImageNameUtil.toImageName(lunarcalendar.getZodiac())).toString();
                ((ImageView)findViewById(R.id.iv_zodiac)).setBackgroundResource(AppUrlManager.getAndroidResourceIdOfURL(s32));
                return;
            } else
            {
                // A band that is present but empty gets the same toast as a missing band.
                UserApp.showToast("\u4F60\u6240\u9009\u62E9\u7684\u57CE\u5E02\u5929\u6C14\u9884\u62A5\u6682\u65F6\u672A\u5F00\u901A");
                return;
            }
        } else
        {
            UserApp.showToast("\u4F60\u6240\u9009\u62E9\u7684\u57CE\u5E02\u5929\u6C14\u9884\u62A5\u6682\u65F6\u672A\u5F00\u901A");
            return;
        }
    }

    String cityName;
    String cityCode;
    public WeatherDataLoader dataLoader;
    public TitleBarHelper titleBar;
    String resultKey;
}
