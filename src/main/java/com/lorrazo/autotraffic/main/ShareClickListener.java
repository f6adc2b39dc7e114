package com.lorrazo.autotraffic.main;

import android.content.Intent;
import android.view.View;

import com.lorrazo.ba.autoupdate.UserApp;

/** Footer menu item: closes the menu, then offers the app's share text to Android's share chooser. */
final class ShareClickListener implements View.OnClickListener {
    final MainIndexActivity_nantong activity;

    ShareClickListener(MainIndexActivity_nantong activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.dismissFooterMenu();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, UserApp.getInstance().getSetting("shareText"));
        this.activity.startActivity(Intent.createChooser(send, "分享"));
    }
}
