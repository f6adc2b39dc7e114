/*
 * Fills the review screen's line chooser once the line-list view's reply arrives. The names of the
 * CT band's lines come first, then those of the FEIHE band, and the combined array goes to a
 * LineSelectDialogClickListener set on spinnerText. A load error shows the message instead, and
 * the chooser is not bound here.
 */
package com.lorrazo.autotraffic.main;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CvDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Binds the review screen's line chooser to the names of both companies' lines. */
final class LineNamesLoadListener implements CtDataLoader.OnCtDataEvent {
	final PingjiaActivity activity;

	LineNamesLoadListener(PingjiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterFetchData() {
	}

	@Override
	public void onDataCanceled() {
	}

	@Override
	public void onDataError(String message) {
		UserApp.showError(this.activity, "获取线路列表出错: " + message);
	}

	@Override
	public void onDataLoaded(CtDataLoader loader) {
		List<String> names = new ArrayList<String>();
		String[] bands = { NanTongBusLineQueryActivity.CT_BAND, NanTongBusLineQueryActivity.FEIHE_BAND };
		// A band missing from the reply adds no names, since getLines gives an empty list for it.
		for (String band : bands)
			for (Object line : NanTongBusLineQueryActivity.getLines((CvDataLoader) loader, band))
				names.add((String) ((Map) line).get("LINENAME"));
		this.activity.spinnerText.setOnClickListener(new LineSelectDialogClickListener(this.activity, names.toArray(new String[names.size()])));
	}
}
