package com.lorrazo.bus;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.ParamCodec;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;
import com.lorrazo.common.helpers.TitleBarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A bus query screen: a title bar with 返回 and a list of the rows of one band of a server view
 * whose cvId is a setting (the first field on each row's first line, the second below it). Its
 * 查询 button, where it has one, runs query(); a load error is shown in the error dialog.
 */
public abstract class BusQueryActivity extends Activity implements CtDataLoader.OnCtDataEvent, View.OnClickListener {
	protected final CvDataLoader loader = new CvDataLoader();
	protected ListView list;
	private String band;
	private String[] fields;

	/** Shows the layout with its title; the rows come from band of the view that cvIdSetting names. */
	protected void init(int layout, String title, String cvIdSetting, String band, String... fields) {
		setContentView(layout);
		TitleBarHelper titleBar = new TitleBarHelper();
		titleBar.init(this);
		titleBar.titleText.setText(title);
		titleBar.rightButton.setVisibility(View.GONE);
		CtActEnvHelper.createCtTagUI(this, null, null);
		list = (ListView) findViewById(R.id.resultList);
		View queryButton = findViewById(R.id.queryButton);
		if (queryButton != null)
			queryButton.setOnClickListener(this);
		loader.init(this, DateUtil.toInt(UserApp.getApp().getSetting(cvIdSetting), 0));
		loader.setCtDataEvt(this);
		this.band = band;
		this.fields = fields;
	}

	/** Loads the view with the addparam pairs NAME, VALUE, NAME, VALUE... */
	protected void load(String... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2)
			sb.append("&addparam=").append(params[i]).append(':').append(ParamCodec.encode(params[i + 1]));
		loader.extraParams = sb.toString();
		loader.loadData();
	}

	protected abstract void query();

	protected String text(int editId) {
		return ((EditText) findViewById(editId)).getText().toString();
	}

	public void onClick(View view) { query(); }

	@SuppressWarnings("unchecked")
	public void onDataLoaded(CtDataLoader data) {
		Object rows = loader.dataMap.get(band);
		List<Map<String, Object>> items = rows instanceof List ? (List<Map<String, Object>>) rows : new ArrayList<Map<String, Object>>();
		list.setAdapter(new SimpleAdapter(this, items, fields.length == 1 ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_2,
				fields, Arrays.copyOf(new int[] { android.R.id.text1, android.R.id.text2 }, fields.length)));
	}

	public void onDataCanceled() { }
	public void onDataError(String error) { UserApp.showError(this, error); }
	public void afterFetchData() { }
}
