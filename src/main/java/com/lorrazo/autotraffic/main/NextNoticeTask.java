/*
 * Shows the main screen's next notice when run, the same step MainHandler takes for message 1, in
 * a form that can be posted.
 */
package com.lorrazo.autotraffic.main;

final class NextNoticeTask implements Runnable {
    final MainIndexActivity_nantong activity;

    NextNoticeTask(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainIndexActivity_nantong.showNextNotice(this.activity);
    }
}
