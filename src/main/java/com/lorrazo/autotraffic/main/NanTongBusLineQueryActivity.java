package com.lorrazo.autotraffic.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.DateUtil;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The real-time line query: the lines of the two bus companies, one grid per company tab. */
public class NanTongBusLineQueryActivity extends Activity {
	/** The bands of the line-list view that hold each company's lines. */
	static final String CT_BAND = "DataBand_CT_LINE", FEIHE_BAND = "DataBand_FEIHE_LINE";
	CvDataLoader dataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nantong_busline_query);
		findViewById(R.id.bus_company_line).setOnClickListener(new ShowCtLineListClickListener(this));
		findViewById(R.id.feipeng_company_line).setOnClickListener(new ShowFeiheLineListClickListener(this));
		dataLoader = new CvDataLoader();
		dataLoader.init(this, DateUtil.toInt(UserApp.getApp().getSetting("lineListCvId"), 0));
		dataLoader.loadingMessage = "正在获取实时线路列表...";
		dataLoader.setCtDataEvt(new BusLineQueryLoadListener(this));
		dataLoader.loadData();
	}

	/** The lines of a band of the loaded reply; an empty list when it has none. */
	static List getLines(CvDataLoader loader, String band) {
		Object list = loader.dataMap.get(band);
		return list instanceof List ? (List) list : new ArrayList();
	}

	void fillLineList() {
		// Each grid's item listener gets the very list its adapter shows.
		List ct = getLines(dataLoader, CT_BAND);
		fillGrid(R.id.ct_field_linelist, ct, new BusLineItemClickListener(this, ct));
		List feihe = getLines(dataLoader, FEIHE_BAND);
		fillGrid(R.id.feihe_ct_field_linelist, feihe, new BusLineItemClickAltListener(this, feihe));
	}

	private void fillGrid(int gridId, List<? extends Map<String, ?>> lines, GridView.OnItemClickListener listener) {
		GridView grid = (GridView) findViewById(gridId);
		grid.setAdapter(new SimpleAdapter(this, lines, R.layout.item_busline, new String[] { "LINENAME" }, new int[] { R.id.linename }));
		grid.setOnItemClickListener(listener);
	}
}
