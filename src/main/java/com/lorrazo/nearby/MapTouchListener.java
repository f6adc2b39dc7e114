package com.lorrazo.nearby;

import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements View.OnTouchListener
{
    final NearbyMapActivity activity;
    
    MapTouchListener(NearbyMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        // remove the popup once it has been shown for a while
        if (activity.popupPoint != null && activity.popup != null && System.currentTimeMillis() - activity.popupTime > 700L)
        {
            activity.popupPoint = null;
            activity.mapHelper.mapView.removeView(activity.popup.getView());
        }
        // Moves of 10 pixels or less on both axes are ignored and leave
        // the last position unchanged.
        if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (!(Math.abs(activity.lastTouchX - event.getX()) > 10F) && !(Math.abs(activity.lastTouchY - event.getY()) > 10F))
                return false;
            activity.lastMoveTime = System.currentTimeMillis();
        }
        activity.lastTouchX = event.getX();
        activity.lastTouchY = event.getY();
        // Returning false leaves the event for the map view to handle.
        return false;
    }
}
