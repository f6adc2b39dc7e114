/*
 * Serves as the URL callback for the weather screen's generated UI; it returns false for every URL
 * and keeps only the activity reference.
 */
package com.lorrazo.autotraffic.weather;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class WeatherUrlHandler implements CtActEnvHelper.OnCtViewUrlExecEvent {
    final WeatherActivity weatherActivity;

    WeatherUrlHandler(WeatherActivity activity) {
        weatherActivity = activity;
    }

    public final boolean doExecUrl(Activity activity, View view, String url) {
        return false;
    }
}
