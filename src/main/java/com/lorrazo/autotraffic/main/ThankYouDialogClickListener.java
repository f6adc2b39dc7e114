/*
 * OK button handler of the dialog built by ParticipantDialogDataListener; it reaches
 * PingjiaActivity through that owner and finishes it.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class ThankYouDialogClickListener implements DialogInterface.OnClickListener {
    final ParticipantDialogDataListener owner;

    ThankYouDialogClickListener(ParticipantDialogDataListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.activity.finish();
    }
}
