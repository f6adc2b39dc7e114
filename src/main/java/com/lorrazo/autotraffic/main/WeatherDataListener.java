/*
 * Fills the main screen's weather area after the loader returns: from the first 天气信息 entry it
 * writes a low~high temperature range, appends weather, wind and UV or sport lines to the
 * activity's noticeList, refreshes the notice view and picks an icon by keywords. Cancel and error
 * do nothing, so the previous display stays.
 */
package com.lorrazo.autotraffic.main;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.List;
import java.util.Map;

final class WeatherDataListener implements CtDataLoader.OnCtDataEvent {
    final MainIndexActivity_nantong activity;

    WeatherDataListener(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void afterFetchData() {
    }

    @Override
    public void onDataCanceled() {
    }

    @Override
    public void onDataError(String message) {
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        if(loader.dataMap.get("天气信息") != null) {
            List weatherList = (List)loader.dataMap.get("天气信息");
            if(weatherList != null && weatherList.size() > 0) {
                Map weather = (Map)weatherList.get(0);
                // The whole list is cached before the first entry is checked for null.
                UserApp.getInstance().putData("list_weather", weatherList);
                if(weather != null) {
                    String nightTemp = (String)weather.get("夜里气温");
                    String dayTemp = (String)weather.get("白天气温");
                    // Both values parse with -9999 as fallback so the smaller comes first: night
                    // 5, day 12 gives "5~12℃"; night 20, day 15 gives "15~20℃". The raw strings
                    // are shown either way.
                    if(DateUtil.toInt(nightTemp, -9999) > DateUtil.toInt(dayTemp, -9999)) {
                        this.activity.weatherText.setText(dayTemp + "~" + nightTemp + "℃");
                    } else {
                        this.activity.weatherText.setText(nightTemp + "~" + dayTemp + "℃");
                    }

                    if(weather.get("白天天气") != null) {
                        this.activity.noticeList.add((String)weather.get("白天天气"));
                    }

                    if(weather.get("白天风向") != null) {
                        // "东南风" with force "3" gives "东南风 3级".
                        this.activity.noticeList.add((String)weather.get("白天风向") + " " + (String)weather.get("白天风力") + "级");
                    }

                    if(weather.get("紫外线指数") != null) {
                        // Only the text before the full-width colon is kept; without that colon
                        // the 运动指数 value is added instead.
                        if(((String)weather.get("紫外线指数")).contains("：")) {
                            this.activity.noticeList.add("紫外线" + ((String)weather.get("紫外线指数")).split("：")[0]);
                        } else {
                            this.activity.noticeList.add((String)weather.get("运动指数"));
                        }
                    }

                    // noticeList is not cleared here, so each load appends its lines to whatever
                    // the list already holds.
                    this.activity.refreshNotice();
                    String dayWeather = DateUtil.toStr(weather.get("白天天气"));
                    // 0 means no matching weather icon
                    int iconRes = 0;
                    // Rain is tested before sunny, so 雷阵雨 gets thunder_and_rain and 雨夹雪
                    // rain_and_snow, while 晴转多云 gets more_cloud.
                    if(dayWeather.contains("雨")) {
                        if(dayWeather.contains("雷")) {
                            iconRes = R.drawable.thunder_and_rain;
                        } else if(dayWeather.contains("雪")) {
                            iconRes = R.drawable.rain_and_snow;
                        } else if(dayWeather.contains("阵")) {
                            iconRes = R.drawable.rain_and_cloud;
                        } else if(dayWeather.contains("冻")) {
                            iconRes = R.drawable.snow_rain;
                        } else {
                            iconRes = R.drawable.rain;
                        }
                    } else if(dayWeather.contains("晴")) {
                        if(dayWeather.contains("云")) {
                            iconRes = R.drawable.more_cloud;
                        } else {
                            iconRes = R.drawable.sun;
                        }
                    } else if(!dayWeather.contains("云") && !dayWeather.equals("阴")) {
                        if(dayWeather.contains("雾")) {
                            iconRes = R.drawable.fog;
                        } else if(dayWeather.contains("雪")) {
                            if(dayWeather.contains("阵")) {
                                iconRes = R.drawable.sun_and_snow;
                            } else {
                                iconRes = R.drawable.snow;
                            }
                        } else if(dayWeather.contains("尘") || dayWeather.contains("沙")) {
                            iconRes = R.drawable.xiachengbao;
                        }
                    } else {
                        iconRes = R.drawable.cloud;
                    }

                    // With no keyword match the current icon is left unchanged.
                    if(iconRes != 0) {
                        this.activity.weatherIcon.setBackgroundResource(iconRes);
                    }
                }
            }
        }

    }
}
