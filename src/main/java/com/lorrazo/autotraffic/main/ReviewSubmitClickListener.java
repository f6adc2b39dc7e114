/*
 * Opens the line evaluation web page for the line chosen in PingjiaActivity, or shows a toast
 * asking the user to pick a line.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.autoupdate.UserApp;

final class ReviewSubmitClickListener implements View.OnClickListener {
    final PingjiaActivity activity;

    ReviewSubmitClickListener(PingjiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both null and an empty busLineInfo count as no selection.
        if(this.activity.busLineInfo != null && this.activity.busLineInfo.length() != 0) {
            // busLineInfo is appended unencoded as p_busline inside the [[...]] wrapper around the
            // server URL.
            String url = "app://showweb/?cap=线路评价&title=线路评价&url=[[" + UserApp.getInstance().getServerUrl() + "ct/utf8cv.nx?ctAction=View&cvId=19762&itemId=1&addparam=p_busline:" + this.activity.busLineInfo + "]]";
            UserApp.openAppUrl(this.activity, url);
        } else {
            UserApp.showToast(this.activity, "请选择线路");
        }
    }
}
