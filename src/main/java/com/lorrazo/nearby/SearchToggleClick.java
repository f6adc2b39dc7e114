package com.lorrazo.nearby;

import android.view.View;

final class SearchToggleClick implements View.OnClickListener
{
    final NearbyMapActivity activity;
    
    SearchToggleClick(NearbyMapActivity nearbymapactivity)
    {
        activity = nearbymapactivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Points are kept in millionths of a degree, e.g. 113264385 becomes 113.264385.
        double d = (double)activity.popupPoint.getXE6() * 1.0D / 1000000D;
        double d1 = (double)activity.popupPoint.getYE6() * 1.0D / 1000000D;
        // The tag set by the text watcher picks search mode or map mode.
        if ("search".equals(activity.searchButton.getTag()))
        {
            activity.startQuery("search", d, d1);
            return;
        } else
        {
            activity.startQuery("map", d, d1);
            return;
        }
    }
}
