/*
 * Tab switch for NanTongBusLineQueryActivity: shows the feihe line list, hides ct_field_linelist,
 * and sets the tab backgrounds to g2 and f1, mirroring ShowCtLineListClickListener.
 */
package com.lorrazo.autotraffic.main;

import android.view.View;

import com.jscmcc.busnantong.R;

final class ShowFeiheLineListClickListener implements View.OnClickListener {
    final NanTongBusLineQueryActivity activity;

    ShowFeiheLineListClickListener(NanTongBusLineQueryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.findViewById(R.id.feihe_ct_field_linelist).setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.ct_field_linelist).setVisibility(View.GONE);
        this.activity.findViewById(R.id.bus_company_line).setBackgroundResource(R.drawable.g2);
        this.activity.findViewById(R.id.feipeng_company_line).setBackgroundResource(R.drawable.f1);
    }
}
