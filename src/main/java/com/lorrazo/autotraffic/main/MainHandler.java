/*
 * Acts on the main screen's messages on the handler's thread. Only what 1 is handled, by showing
 * the next notice; any other message is ignored.
 */
package com.lorrazo.autotraffic.main;

import android.os.Handler;
import android.os.Message;

/** The main screen's handler: message 1 starts the notice ticker. */
final class MainHandler extends Handler {
    final MainIndexActivity_nantong activity;

    MainHandler(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            MainIndexActivity_nantong.showNextNotice(this.activity);
        }
    }
}
