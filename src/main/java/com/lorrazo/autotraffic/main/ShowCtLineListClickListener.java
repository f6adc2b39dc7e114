/*
 * Tab switch for NanTongBusLineQueryActivity: shows ct_field_linelist, hides the feihe list, and
 * sets the tab backgrounds to g1 and f2; ShowFeiheLineListClickListener does the mirror image, so
 * both must change together.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.jscmcc.busnantong.R;

final class ShowCtLineListClickListener implements View.OnClickListener {
    final NanTongBusLineQueryActivity activity;

    ShowCtLineListClickListener(NanTongBusLineQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.findViewById(R.id.ct_field_linelist).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.feihe_ct_field_linelist).setVisibility(View.GONE);
        this.activity.findViewById(R.id.bus_company_line).setBackgroundResource(R.drawable.g1);
        this.activity.findViewById(R.id.feipeng_company_line).setBackgroundResource(R.drawable.f2);
    }
}
