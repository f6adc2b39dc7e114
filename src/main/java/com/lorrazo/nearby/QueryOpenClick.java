/*
 * Opens NearbyQueryActivity at the map's current centre, passing x and y as the E6 integers
 * divided by 1,000,000, so 31950000 becomes 31.95; with no centre nothing is started.
 */
package com.lorrazo.nearby;

import android.content.Intent;
import android.view.View;

import com.lorrazo.maps.nmap.GeoPoint;

final class QueryOpenClick implements View.OnClickListener
{
    final NearbyMapActivity activity;
    
    QueryOpenClick(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, NearbyQueryActivity.class);
        GeoPoint geopoint = activity.mapHelper.mapView.getCenter();
        if (geopoint != null)
        {
            intent.putExtra("x", geopoint.getXE6() / 1000000D);
            intent.putExtra("y", geopoint.getYE6() / 1000000D);
            activity.startActivity(intent);
        }
    }
}
