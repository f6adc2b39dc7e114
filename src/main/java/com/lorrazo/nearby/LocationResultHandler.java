/*
 * Handles the outcome of a location request for NearbyMapActivity by storing the fix in the
 * activity's shared fields. A usable fix in a different city, when not silent and switching is
 * allowed, leads to a direct switch, a confirm dialog or nothing, depending on the stored
 * preference. Otherwise showLocation may be called.
 */
package com.lorrazo.nearby;

import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.util.helpers.LocationHelper;

final class LocationResultHandler   implements LocationHelper.LocationListener
{
    final NearbyMapActivity activity;
    
    private final boolean silent;
    
    LocationResultHandler(NearbyMapActivity activity, boolean silent)
    {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public final void onCanceled()
    {
        activity.locating = false;
        UserApp.showToast("\u5DF2\u53D6\u6D88\u5B9A\u4F4D\u64CD\u4F5C");
    }

    @Override
    public final void onLocated(double x, double y, String address, String city)
    {
        // A fix arriving after the map helper is destroyed is dropped before any field changes, so
        // locating stays set.
        if (activity.mapHelper.destroyed)
            return;
        activity.locating = false;
        activity.address = address;
        activity.locX = x;
        activity.locY = y;
        // Coordinates are stored even when unusable; an exact 0.0 on either axis, or a null
        // address or city, stops here.
        if (x == 0.0D || y == 0.0D || address == null || city == null)
            return;
        int canSwitchCity = DateUtil.IntUtil.toInt(UserApp.getApp().getSetting("APP_SETTINGS.CAN_SWITCH_CITY"));
        // the located city differs from the current one: offer to switch
        if (city != null && city.indexOf(UserApp.getApp().getCityName()) == -1 && !silent && canSwitchCity == 1)
        {
            // Stored preference: 1 switches without asking, any other non-zero value does nothing,
            // and 0 shows the dialog.
            int locationConfirm = (Integer)UserApp.getApp().getValue("locationConfirm");
            if (locationConfirm != 0)
            {
                if (locationConfirm == 1)
                    activity.changeCity(city, x, y);
                return;
            }
            UserApp.showDialog(UserApp.createAlertBuilder(activity).setTitle("\u5207\u6362\u57CE\u5E02")
                    .setMessage("\u68C0\u6D4B\u5230\u4F60\u5F53\u524D\u4F4D\u7F6E\u6240\u5728\u57CE\u5E02\u662F\u201C"
                            + city + "\u201D\uff0C\u662F\u5426\u8981\u4F7F\u201C" + city
                            + "\u201D\u6210\u4E3A\u5F53\u524D\u57CE\u5E02\uff1F")
                    .setPositiveButton("\u662F", new CityConfirmClick(this, city, x, y))
                    .setNegativeButton("\u5426", new CityCancelClick(this)).create());
            return;
        }
        // Reached when no switch is offered; with canSwitchCity 0 and silent false nothing is
        // shown.
        if (canSwitchCity == 1 || silent)
        {
            activity.showLocation(x, y);
        }
    }

    @Override
    public final void onError(String message)
    {
        activity.locating = false;
    }
}
