/*
 * Dialog button handler that has MainIndexExitHelper stop whichever bus service settings select,
 * then finish the main index activity.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitServiceStopListener implements DialogInterface.OnClickListener {
    final MainIndexExitHelper owner;

    ExitServiceStopListener(MainIndexExitHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.stopServicesAndFinish(true);
    }
}
