package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.autoupdate.UserApp;

/** Footer menu item: closes the menu, then opens the 更多 page that the settings name (moreUrl). */
final class MoreMenuListener implements View.OnClickListener {
    final MainIndexActivity_nantong activity;

    MoreMenuListener(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dismissFooterMenu();
        UserApp.openUrl(this.activity, view, UserApp.getInstance().getSetting("moreUrl"));
    }
}
