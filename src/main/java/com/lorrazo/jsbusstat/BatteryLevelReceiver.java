/*
 * Gets a single battery level reading. The receiver unregisters itself on its first broadcast,
 * then passes the level to the callback.
 */
package com.lorrazo.jsbusstat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryLevelReceiver extends BroadcastReceiver {
    private final StatDeviceInfo.BatteryLevelCallback callback;

    BatteryLevelReceiver(StatDeviceInfo.BatteryLevelCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // If the intent has no level extra, the level is 0.
        int level = intent.getIntExtra("level", 0);
        // Unregistering first makes the receiver one-shot. A failure here is swallowed so that the
        // callback still runs.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }
        this.callback.onBatteryLevel(level);
    }
}
