/*
 * Opens the city picker through AppUrlManager, passing the activity's resultKey as gResultParam;
 * WeatherActivity.onResume later reads whatever is stored under that key.
 */
package com.lorrazo.weather;

import android.view.View;

import com.lorrazo.ba.ctact.AppUrlManager;

final class SwitchCityClick implements View.OnClickListener
{
    final WeatherActivity activity;

    SwitchCityClick(WeatherActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        String url = "act://com.lorrazo.common.switchcity.SwitchCityActivity/?cvtId=610063&title=\u9009\u62E9\u57CE\u5E02&addparam=P_SVCNAME:\u5929\u6C14\u9884\u62A5&gResultParam=" + activity.resultKey;
        AppUrlManager.gotoURL(view.getContext(), view, url);
    }
}
