/*
 * Click handler that asks the map helper's locator to refresh.
 */
package com.lorrazo.nearby;

import android.view.View;

final class RefreshClick implements View.OnClickListener
{
    final NearbyMapActivity activity;
    
    RefreshClick(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.mapHelper.locator.refresh();
    }
}
