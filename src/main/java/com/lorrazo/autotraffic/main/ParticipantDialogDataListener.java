/*
 * Loader callbacks for PingjiaActivity's submission: on success a thank-you dialog quotes the
 * activity's accessNum as the participant number, and its OK button closes the activity; on error
 * an alert shows the message.
 */
package com.lorrazo.autotraffic.main;

import android.app.AlertDialog;
import android.content.Context;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

final class ParticipantDialogDataListener implements CtDataLoader.OnCtDataEvent {
    final PingjiaActivity activity;
    private final Context context;

    /**
     * context is used only for the error alert; the success dialog is built on the activity
     * itself.
     */
    ParticipantDialogDataListener(PingjiaActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void afterFetchData() {
    }

    @Override
    public void onDataCanceled() {
    }

    @Override
    public void onDataError(String message) {
        UserApp.showAlert(this.context, "提示", message);
    }

    @Override
    public void onDataLoaded(CtDataLoader loader) {
        (new AlertDialog.Builder(this.activity)).setTitle("温馨提示").setMessage("您是第" + this.activity.accessNum + "个参加用户，感谢您的宝贵意见!").setPositiveButton("确定", new ThankYouDialogClickListener(this)).show();
    }
}
