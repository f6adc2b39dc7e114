package com.lorrazo.bus.busline;

import android.os.Bundle;

import com.jscmcc.busnantong.R;
import com.lorrazo.bus.BusQueryActivity;

/** The stations of the line named by the QueryBusName extra, in order; the title is the line's name. */
public class BusLineResultActivity extends BusQueryActivity {
	String busName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		busName = getIntent().getStringExtra("QueryBusName");
		init(R.layout.act_busline_result, busName, "lineStationsCvId", "线路站点", "站点名称");
		query();
	}

	@Override
	protected void query() {
		load("P_BUSLINE", busName);
	}
}
