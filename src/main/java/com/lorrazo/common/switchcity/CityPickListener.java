/*
 * Passes the tapped row's position to the switcher, which stores that city and closes.
 */
package com.lorrazo.common.switchcity;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a city picks it. */
final class CityPickListener implements AdapterView.OnItemClickListener {
	final SwitchCityActivity activity;

	CityPickListener(SwitchCityActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same cities list the adapter shows.
		activity.pick(position);
	}
}
