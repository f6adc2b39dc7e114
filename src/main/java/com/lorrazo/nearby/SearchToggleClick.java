/*
 * Starts a query at the popup point, whose E6 values are divided by 1,000,000: a search button
 * tagged "search" gives mode "search", any other tag gives "map", the mode names MapQueryHandler
 * switches on.
 */
package com.lorrazo.nearby;

import android.view.View;

final class SearchToggleClick implements View.OnClickListener
{
    final NearbyMapActivity activity;
    
    SearchToggleClick(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        double x = activity.popupPoint.getXE6() / 1000000D;
        double y = activity.popupPoint.getYE6() / 1000000D;
        if ("search".equals(activity.searchButton.getTag()))
        {
            activity.startQuery("search", x, y);
        } else
        {
            activity.startQuery("map", x, y);
        }
    }
}
