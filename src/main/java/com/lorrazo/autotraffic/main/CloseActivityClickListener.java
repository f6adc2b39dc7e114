/*
 * Click handler that ends the given PingjiaActivity by calling finish() when the bound view is
 * tapped.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class CloseActivityClickListener implements View.OnClickListener {
    final PingjiaActivity activity;

    CloseActivityClickListener(PingjiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
