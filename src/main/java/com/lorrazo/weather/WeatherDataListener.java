package com.lorrazo.weather;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

/**
 * Passes a finished load to showWeather and shows load errors. Cancel and after-fetch events are
 * ignored.
 */
final class WeatherDataListener implements CtDataLoader.OnCtDataEvent
{
    final WeatherActivity activity;

    WeatherDataListener(WeatherActivity weatheractivity)
    {
    	activity = weatheractivity;
    }

    @Override
    public final void afterFetchData()
    {
    }

    @Override
    public final void onDataCanceled()
    {
    }

    @Override
    public final void onDataError(String s)
    {
        UserApp.showError(activity, s);
    }

    @Override
    public final void onDataLoaded(CtDataLoader ctdataloader)
    {
        activity.showWeather();
    }
}
