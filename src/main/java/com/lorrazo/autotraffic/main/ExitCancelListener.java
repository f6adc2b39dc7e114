/*
 * Dialog button handler that closes the main index activity through MainIndexExitHelper while
 * leaving the bus bell and arrive-alert services running.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final MainIndexExitHelper owner;

    ExitCancelListener(MainIndexExitHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.stopServicesAndFinish(false);
    }
}
