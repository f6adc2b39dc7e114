package com.lorrazo.nearby;

import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements android.view.View.OnTouchListener
{
    final NearbyMapActivity activity;
    
    MapTouchListener(NearbyMapActivity nearbymapactivity)
    {
        activity = nearbymapactivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // remove the popup once it has been shown for a while
        if (activity.popupPoint != null && activity.popup != null && System.currentTimeMillis() - activity.popupTime > 700L)
        {
            activity.popupPoint = null;
            activity.mapHelper.mapView.removeView(activity.popup.getView());
        }
        // Action 2 is ACTION_MOVE. Moves of 10 pixels or less on both axes are ignored and leave
        // the last position unchanged.
        if (motionevent.getAction() == 2)
        {
            if (!(Math.abs(activity.lastTouchX - motionevent.getX()) > 10F) && !(Math.abs(activity.lastTouchY - motionevent.getY()) > 10F))
                return false;
            activity.lastMoveTime = System.currentTimeMillis();
        }
        activity.lastTouchX = motionevent.getX();
        activity.lastTouchY = motionevent.getY();
        // Returning false leaves the event for the map view to handle.
        return false;
    }
}
