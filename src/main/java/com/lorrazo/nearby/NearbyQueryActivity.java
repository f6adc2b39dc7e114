package com.lorrazo.nearby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.common.helpers.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The nearby query: lists what the server finds near the x and y extras (nearest first),
 * filtered by the keyword extra when there is one.
 */
public class NearbyQueryActivity extends Activity {
	ListView list;
	final CvDataLoader loader = new CvDataLoader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_query);
		TitleBarHelper title = new TitleBarHelper();
		title.init(this);
		String keyword = getIntent().getStringExtra("keyword");
		title.titleText.setText(keyword == null ? "\u5468\u8FB9\u7AD9\u70B9" : "\u5468\u8FB9\u641C\u7D22: " + keyword);
		title.rightButton.setVisibility(View.GONE);
		CtActEnvHelper.createCtTagUI(this, null, null);
		((TextView) findViewById(R.id.addrText)).setText(getIntent().getStringExtra("addrShort"));
		list = (ListView) findViewById(R.id.stationList);
		loader.init(this, DateUtil.toInt(UserApp.getApp().getSetting("nearbyCvId"), 0));
		loader.extraParams = "&addparam=P_X:" + getIntent().getDoubleExtra("x", 0) + "&addparam=P_Y:"
				+ getIntent().getDoubleExtra("y", 0) + (keyword == null ? "" : "&addparam=P_KEYWORD:" + ParamCodec.encode(keyword));
		loader.setCtDataEvt(new NearbyDataListener(this));
		loader.loadData();
	}

	@SuppressWarnings("unchecked")
	void showStations() {
		Object rows = loader.dataMap.get("\u9644\u8FD1\u7AD9\u70B9");
		List<Map<String, Object>> data = rows instanceof List ? (List<Map<String, Object>>) rows : new ArrayList<Map<String, Object>>();
		list.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "\u7AD9\u70B9\u540D\u79F0", "\u8DDD\u79BB" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	static final class NearbyDataListener implements CtDataLoader.OnCtDataEvent {
		final NearbyQueryActivity activity;

		NearbyDataListener(NearbyQueryActivity activity) {
			this.activity = activity;
		}

		public void onDataLoaded(CtDataLoader data) { activity.showStations(); }
		public void onDataCanceled() { }
		public void onDataError(String error) { UserApp.showError(activity, error); }
		public void afterFetchData() { }
	}
}
