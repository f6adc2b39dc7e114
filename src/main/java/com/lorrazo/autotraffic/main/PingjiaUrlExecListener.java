/*
 * URL execution hook for PingjiaActivity views that handles nothing itself: doExecUrl returns
 * false for every activity, view and url it is given.
 */
package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.ctact.CtActEnvHelper;

final class PingjiaUrlExecListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
    final PingjiaActivity activity;

    PingjiaUrlExecListener(PingjiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean doExecUrl(Activity activity, View view, String url) {
        return false;
    }
}
