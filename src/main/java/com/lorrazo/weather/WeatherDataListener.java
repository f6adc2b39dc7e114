/*
 * Passes loader events to WeatherActivity: a finished load redraws the screen through showWeather
 * and an error shows its message; fetch completion and cancellation do nothing.
 */
package com.lorrazo.weather;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class WeatherDataListener implements CtDataLoader.OnCtDataEvent
{
    final WeatherActivity activity;

    WeatherDataListener(WeatherActivity activity)
    {
    	this.activity = activity;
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
    public final void onDataError(String message)
    {
        UserApp.showError(activity, message);
    }

    @Override
    public final void onDataLoaded(CtDataLoader loader)
    {
        activity.showWeather();
    }
}
