/*
 * Receives loader callbacks for WeatherActivity. When loading finishes with that key present in
 * the loader's data map, it replaces the activity's weather list and redraws. The cancel, error
 * and post-fetch callbacks do nothing.
 */
package com.lorrazo.autotraffic.weather;

import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.List;

final class WeatherDataListener implements CtDataLoader.OnCtDataEvent {
    final WeatherActivity weatherActivity;

    WeatherDataListener(WeatherActivity activity) {
        weatherActivity = activity;
    }

    public final void onDataLoaded(CtDataLoader loader) {
        if(loader.dataMap.get("\u5929\u6C14\u4FE1\u606F")==null) return;
        weatherActivity.weatherList = (List)loader.dataMap.get("\u5929\u6C14\u4FE1\u606F");
        weatherActivity.updateWeatherViews();
    }

    public final void afterFetchData() {
    }

    public final void onDataCanceled() {
    }

    public final void onDataError(String message) {
    }
}
