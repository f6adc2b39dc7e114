/*
 * Title bar helper for MainIndexActivity_nantong that closes that activity, optionally stopping
 * one background bus service first.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.content.Intent;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.bus.arrive_alert.ArriveAlertManager;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BusBellService;
import com.lorrazo.common.helpers.TitleBarHelper;

public final class MainIndexExitHelper extends TitleBarHelper {
    public MainIndexActivity_nantong activity;

    @Override
    public final void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Any other Activity type makes this cast throw ClassCastException, and
        // stopServicesAndFinish relies on this field having been set here.
        this.activity = (MainIndexActivity_nantong)activity;
    }

    protected final void stopServicesAndFinish(boolean stopServices) {
        Intent intent;
        if(stopServices) {
            // The setting defaults to "2" when absent, so only an explicit "1" stops
            // BusBellService; every other value stops BusArriveAlertService and clears pending
            // alerts instead.
            if("1".equals(UserApp.getInstance().getSetting("APP_SETTINGS.ENABLE_BUS_BELL", "2"))) {
                intent = new Intent(this.activity, BusBellService.class);
                this.activity.stopService(intent);
            } else {
                intent = new Intent(this.activity, BusArriveAlertService.class);
                this.activity.stopService(intent);
                ArriveAlertManager.clearAlerts();
            }
        }

        // The activity finishes in both cases, whether or not a service was stopped.
        this.activity.finish();
    }
}
