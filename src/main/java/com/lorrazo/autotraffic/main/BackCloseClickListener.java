/*
 * Click handler that closes the given PingjiaActivity by calling finish() each time the bound view
 * is tapped.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class BackCloseClickListener implements View.OnClickListener {
    final PingjiaActivity activity;

    BackCloseClickListener(PingjiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
