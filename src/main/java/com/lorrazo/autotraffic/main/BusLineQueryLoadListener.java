/*
 * Loader callbacks for NanTongBusLineQueryActivity's real-time line list: on success the activity
 * fills its line list, on cancel the activity is closed, and on error a message dialog shows the
 * loader's error text.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class BusLineQueryLoadListener implements CtDataLoader.OnCtDataEvent {
    final NanTongBusLineQueryActivity activity;

    BusLineQueryLoadListener(NanTongBusLineQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterFetchData() {
    }

    @Override
    public void onDataCanceled() {
        this.activity.finish();
    }

    @Override
    public void onDataError(String message) {
        UserApp.showMessage(this.activity, "错误", "获取实时线路列表出错: " + message, true);
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        this.activity.fillLineList();
    }
}
