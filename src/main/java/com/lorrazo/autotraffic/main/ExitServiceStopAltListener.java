/*
 * Dialog button handler that has MainIndexExitHelper stop the background bus service selected by
 * settings and then finish the main activity.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitServiceStopAltListener implements DialogInterface.OnClickListener {
    final MainIndexExitHelper owner;

    ExitServiceStopAltListener(MainIndexExitHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.stopServicesAndFinish(true);
    }
}
