/*
 * Gets the city loader's outcome: a successful load redraws the switcher's list, and an error is
 * shown over the switcher.
 */
package com.lorrazo.common.switchcity;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtDataLoader;

/** Shows the loaded city list, or the load error. */
final class CityListListener implements CtDataLoader.OnCtDataEvent {
	final SwitchCityActivity activity;

	CityListListener(SwitchCityActivity activity) {
		this.activity = activity;
	}

	public void onDataLoaded(CtDataLoader data) {
		activity.showCities();
	}

	public void onDataError(String error) {
		UserApp.showError(activity, error);
	}

	/**
	 * Cancelling leaves the list as it was.
	 */
	public void onDataCanceled() {
	}

	public void afterFetchData() {
	}
}
