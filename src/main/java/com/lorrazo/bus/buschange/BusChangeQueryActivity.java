package com.lorrazo.bus.buschange;

import android.os.Bundle;

import com.jscmcc.busnantong.R;
import com.lorrazo.bus.BusQueryActivity;

/** 换乘查询: the server's plans from the start station to the end one, the direct lines first. */
public class BusChangeQueryActivity extends BusQueryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.act_buschange_query, "换乘查询", "busChangeCvId", "换乘方案", "乘车线路", "换乘说明");
	}

	@Override
	protected void query() {
		load("P_FROM", text(R.id.fromEdit), "P_TO", text(R.id.toEdit));
	}
}
