/*
 * Acts on the address an address query found, chosen by mode. A null mode opens
 * NearbyQueryActivity with no extras. "map" reverse-geocodes the stored point through
 * RouteResultHandler. "search" runs the activity's search with the current search text, the point
 * as strings and the short address. Any other mode does nothing, and cancellation and errors show
 * an error message.
 */
package com.lorrazo.nearby;

import android.content.Intent;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.maps.nmap.GeoPoint;
import com.lorrazo.maps.nmap.ReverseGeocoder;
import com.lorrazo.maps.objmap.AddressQuery;

final class MapQueryHandler implements AddressQuery.QueryListener
{
    final NearbyMapActivity activity;
    
    private final String mode;
    private final double lat;
    private final double lng;
    
    
    MapQueryHandler(NearbyMapActivity activity, String mode, double lat, double lng)
    {
        this.activity = activity;
        this.mode = mode;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public final void onCanceled()
    {
        UserApp.showError(activity, "\u64CD\u4F5C\u5DF2\u4E2D\u6B62");
    }

    @Override
    public final void onError(String message)
    {
        UserApp.showError(activity, message);
    }

    @Override
    public final void onResult(String address, String shortAddress, String city)
    {
        if (mode == null)
            activity.startActivity(new Intent(activity, NearbyQueryActivity.class));
        else
        if (mode.equals("map"))
        {
            // The short address travels with the handler so RouteResultHandler can add it to the
            // screen it opens.
            RouteResultHandler routeHandler = new RouteResultHandler(this, shortAddress);
            (new ReverseGeocoder(activity, routeHandler)).convert(new GeoPoint(lat, lng));
        }
        else
        if (mode.equals("search"))
            activity.search(activity.searchEdit.getText().toString(), Double.toString(lat), Double.toString(lng), shortAddress);
    }
}
