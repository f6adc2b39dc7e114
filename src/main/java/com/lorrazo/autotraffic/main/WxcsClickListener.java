package com.lorrazo.autotraffic.main;

import android.view.View;

import com.lorrazo.ba.autoupdate.UserApp;

/** Footer menu item: closes the menu, then opens the 无线城市门户 page that the settings name (wxcsUrl). */
final class WxcsClickListener implements View.OnClickListener {
    final MainIndexActivity_nantong activity;

    WxcsClickListener(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dismissFooterMenu();
        UserApp.openUrl(this.activity, view, UserApp.getInstance().getSetting("wxcsUrl"));
    }
}
