/*
 * Receives the converted point from ReverseGeocoder and, through the owning MapQueryHandler's
 * activity, opens NearbyQueryActivity with the point's x and y and the short address kept from the
 * query; a null point shows a toast instead.
 */
package com.lorrazo.nearby;

import android.content.Intent;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.maps.nmap.GeoPoint;
import com.lorrazo.maps.nmap.ReverseGeocoder;

final class RouteResultHandler implements ReverseGeocoder.RouteListener
{
    final MapQueryHandler handler;
    
    private final String shortAddress;
    
    RouteResultHandler(MapQueryHandler handler, String shortAddress)
    {
    	this.handler = handler;
        this.shortAddress = shortAddress;
    }

    @Override
    public final void onConverted(GeoPoint geopoint)
    {
        if (geopoint != null)
        {
            Intent intent = new Intent(handler.activity, NearbyQueryActivity.class);
            // getX and getY are passed as they are, unlike the E6 values the click handlers divide
            // by 1,000,000.
            intent.putExtra("x", geopoint.getX());
            intent.putExtra("y", geopoint.getY());
            intent.putExtra("addrShort", shortAddress);
            handler.activity.startActivity(intent);
        } else
        {
            UserApp.showToast("\u51FA\u73B0\u9519\u8BEF: \u8F6C\u6362\u5750\u6807\u5931\u8D25");
        }
    }
}
