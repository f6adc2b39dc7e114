/*
 * Handles a pick in the line selection dialog: which indexes the same lineNames array that filled
 * the dialog, and the chosen name goes both to the activity's spinnerText label and to
 * busLineInfo, which ReviewSubmitClickListener later requires to be non-empty.
 */
package com.lorrazo.autotraffic.main;

import android.content.DialogInterface;

final class LineSelectItemClickListener implements DialogInterface.OnClickListener {
    final LineSelectDialogClickListener owner;
    private final String[] lineNames;

    LineSelectItemClickListener(LineSelectDialogClickListener owner, String[] lineNames) {
        this.owner = owner;
        this.lineNames = lineNames;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.owner.activity.spinnerText.setText(this.lineNames[which]);
        this.owner.activity.busLineInfo = this.lineNames[which];
        dialogInterface.dismiss();
    }
}
