package com.lorrazo.nearby;

import android.content.Intent;
import android.view.View;

import com.lorrazo.maps.nmap.GeoPoint;

final class QueryOpenClick implements View.OnClickListener
{
    final NearbyMapActivity activity;
    
    QueryOpenClick(NearbyMapActivity nearbymapactivity)
    {
        activity = nearbymapactivity;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, NearbyQueryActivity.class);
        GeoPoint geopoint = activity.mapHelper.mapView.getCenter();
        // Nothing happens without a map centre. Otherwise its E6 coordinates are converted to
        // degrees and passed as x and y.
        if (geopoint != null)
        {
            double d = (double)geopoint.getXE6() * 1.0D / 1000000D;
            double d1 = (double)geopoint.getYE6() * 1.0D / 1000000D;
            intent.putExtra("x", d);
            intent.putExtra("y", d1);
            activity.startActivity(intent);
        }
    }
}
