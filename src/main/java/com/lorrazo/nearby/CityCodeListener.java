package com.lorrazo.nearby;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

import java.util.List;
import java.util.Map;

/**
 * The city list for the located city: the listed city that its name begins with (南京市: 南京)
 * becomes the app's city, name and code; without one the app's city stays.
 */
final class CityCodeListener implements CtDataLoader.OnCtDataEvent {
	final NearbyMapActivity activity;
	private final String city;

	CityCodeListener(NearbyMapActivity activity, String city) {
		this.activity = activity;
		this.city = city;
	}

	@SuppressWarnings("unchecked")
	public void onDataLoaded(CtDataLoader data) {
		Object band = data.dataMap.get("城市列表");
		if (band instanceof List)
			for (Map<String, Object> c : (List<Map<String, Object>>) band)
				if (city.startsWith(String.valueOf(c.get("城市名称")))) {
					UserApp.getApp().putSetting("cityName", c.get("城市名称"));
					UserApp.getApp().putSetting("cityCode", c.get("城市编码"));
					activity.runOnUiThread(new CityNameRunnable(activity, (String) c.get("城市名称")));
					return;
				}
	}

	public void onDataCanceled() {
	}

	public void onDataError(String error) {
		UserApp.showError(activity, error);
	}

	public void afterFetchData() {
	}
}
