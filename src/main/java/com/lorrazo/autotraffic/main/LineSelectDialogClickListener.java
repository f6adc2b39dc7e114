/*
 * On click, shows a titled list dialog of the given line names; the chosen entry is handled by
 * LineSelectItemClickListener, which writes it back into the PingjiaActivity reached through this
 * listener's activity field.
 */
package com.lorrazo.autotraffic.main;

import android.app.AlertDialog;
import android.view.View;

final class LineSelectDialogClickListener implements View.OnClickListener {
    final PingjiaActivity activity;
    private final String[] lineNames;

    LineSelectDialogClickListener(PingjiaActivity activity, String[] lineNames) {
        this.activity = activity;
        this.lineNames = lineNames;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("请选择线路");
        builder.setItems(this.lineNames, new LineSelectItemClickListener(this, this.lineNames));
        builder.create().show();
    }
}
