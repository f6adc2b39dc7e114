/*
 * Runnable that, when run, hands its stored city name to the activity's map helper through
 * setCity.
 */
package com.lorrazo.nearby;

final class CityNameRunnable implements Runnable
{
    final NearbyMapActivity activity;
    
    private final String cityName;
    
    CityNameRunnable(NearbyMapActivity activity, String cityName)
    {
        this.activity = activity;
        this.cityName = cityName;
    }

    @Override
    public final void run()
    {
        activity.mapHelper.setCity(cityName);
    }
}
