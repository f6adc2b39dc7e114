/*
 * Navigates to the URL held in the clicked view's tag; the tag must be non-null, since toString is
 * called on it.
 */
package com.lorrazo.weather;

import android.view.View;

import com.lorrazo.ba.ctact.AppUrlManager;

final class UrlTagClick implements View.OnClickListener
{
    final WeatherActivity activity;

    UrlTagClick(WeatherActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        AppUrlManager.gotoURL(view.getContext(), view, view.getTag().toString());
    }
}
