/*
 * Builds the title bar, starts the city view load, and waits for CityListListener to call
 * showCities; a tap then reaches pick through CityPickListener.
 */
package com.lorrazo.common.switchcity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.common.helpers.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The city switcher: lists the cities of table view cvtId (with the addparam of its URL); a pick
 * writes the city name to the setting named by gResultParam and its code to that name plus
 * "_CITYCODE", then closes.
 */
public class SwitchCityActivity extends Activity {
	static final String BAND = "城市列表", NAME = "城市名称", CODE = "城市编码";

	CvtDataLoader loader;
	List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
	ListView cityList;
	String resultParam;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.act_switch_city);
		TitleBarHelper titleBar = new TitleBarHelper();
		titleBar.init(this);
		titleBar.titleText.setText(getIntent().getStringExtra("title"));
		titleBar.rightButton.setVisibility(View.GONE);
		CtActEnvHelper.createCtTagUI(this, null, null);
		// Used as the key prefix for both stored settings in pick.
		resultParam = getIntent().getStringExtra("gResultParam");
		cityList = (ListView) findViewById(R.id.city_list);
		cityList.setOnItemClickListener(new CityPickListener(this));
		loader = new CvtDataLoader();
		// The cvtId extra is parsed by DateUtil.toInt, with 0 as the fallback value.
		loader.init(this, DateUtil.toInt(getIntent().getStringExtra("cvtId"), 0));
		String addparam = getIntent().getStringExtra("addparam");
		// Without the addparam extra, extraParams keeps whatever the loader set it to.
		if (addparam != null)
			loader.extraParams = "&addparam=" + ParamCodec.encode(addparam);
		// The listener is set before loadData, so the result and any error reach it.
		loader.setCtDataEvt(new CityListListener(this));
		loader.loadData();
	}

	@SuppressWarnings("unchecked")
	final void showCities() {
		Object band = loader.getCurrentDataMap().get(BAND);
		// When the band is missing or not a list, an empty list is shown, and pick has no row to
		// index.
		cities = band instanceof List ? (List<Map<String, Object>>) band : new ArrayList<Map<String, Object>>();
		cityList.setAdapter(new SimpleAdapter(this, cities, android.R.layout.simple_list_item_1,
				new String[] { NAME }, new int[] { android.R.id.text1 }));
	}

	/**
	 * Must run after showCities, because positions index the list that the adapter was built on.
	 */
	final void pick(int position) {
		Map<String, Object> city = cities.get(position);
		UserApp.getApp().putSetting(resultParam, city.get(NAME));
		// The city code goes under the name plus "_CITYCODE"; for example, a resultParam of "city"
		// gives "city_CITYCODE".
		UserApp.getApp().putSetting(resultParam + "_CITYCODE", city.get(CODE));
		finish();
	}
}
