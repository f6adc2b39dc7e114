package com.lorrazo.bus.busstation;

import android.os.Bundle;

import com.jscmcc.busnantong.R;
import com.lorrazo.bus.BusQueryActivity;

/** 站点查询: the stations whose names hold the text in the box, each with the lines that stop there. */
public class BusStationQueryActivity extends BusQueryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.act_busstation_query, "站点查询", "stationQueryCvId", "站点列表", "站点名称", "途经线路");
	}

	@Override
	protected void query() {
		load("P_KEYWORD", text(R.id.stationEdit));
	}
}
