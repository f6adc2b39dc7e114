/*
 * When run, sends empty message 1 to the activity's handler, so the work runs on that handler's
 * thread.
 */
package com.lorrazo.autotraffic.main;

final class StartupMessageRunnable implements Runnable {
    final MainIndexActivity_nantong activity;

    StartupMessageRunnable(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.handler.sendEmptyMessage(1);
    }
}
