/*
 * Click handler that starts PingjiaActivity.submitAssess, passing the same activity in as its
 * argument.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

final class PingjiaActionClickListener implements View.OnClickListener {
    final PingjiaActivity activity;

    PingjiaActionClickListener(PingjiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.submitAssess(this.activity);
    }
}
