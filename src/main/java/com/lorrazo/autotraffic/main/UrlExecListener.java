package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.view.View;

import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.ctact.CtActEnvHelper;

/** Runs the function entries whose URL names a bus query type; other URLs go on to AppUrlManager. */
final class UrlExecListener implements CtActEnvHelper.OnCtViewUrlExecEvent {
    final MainIndexActivity_nantong activity;

    UrlExecListener(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public boolean doExecUrl(Activity act, View view, String url) {
        String type = ParamCodec.getParamValue(url, "type");
        if ("rtbus".equals(type) || "buschange".equals(type) || "busline".equals(type) || "busstation".equals(type)) {
            this.activity.openByType(url);
            return true;
        }
        return false;
    }
}
