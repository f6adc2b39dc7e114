package com.lorrazo.nearby;

import android.os.Bundle;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.bus.BusQueryActivity;

/**
 * The nearby query: lists what the server finds near the x and y extras (nearest first),
 * filtered by the keyword extra when there is one.
 */
public class NearbyQueryActivity extends BusQueryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keyword = getIntent().getStringExtra("keyword");
		init(R.layout.nearby_query, keyword == null ? "\u5468\u8FB9\u7AD9\u70B9" : "\u5468\u8FB9\u641C\u7D22: " + keyword,
				"nearbyCvId", "\u9644\u8FD1\u7AD9\u70B9", "\u7AD9\u70B9\u540D\u79F0", "\u8DDD\u79BB");
		((TextView) findViewById(R.id.addrText)).setText(getIntent().getStringExtra("addrShort"));
		query();
	}

	@Override
	protected void query() {
		load("P_X", String.valueOf(getIntent().getDoubleExtra("x", 0)), "P_Y", String.valueOf(getIntent().getDoubleExtra("y", 0)),
				"P_KEYWORD", getIntent().getStringExtra("keyword"));
	}
}
