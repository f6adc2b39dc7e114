/*
 * A query runs in three steps: query starts a QueryTask, whose background lookup returns either an
 * Address or an error message, and deliver then passes that result to the listener on the main
 * thread.
 */
package com.lorrazo.maps.objmap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a point (x longitude, y latitude) with Android's Geocoder in the
 * background and tells the listener its address, short address and city.
 */
public class AddressQuery {
	public interface QueryListener {
		void onResult(String address, String shortAddress, String city);
		void onError(String message);
		void onCanceled();
	}

	/**
	 * Shared across instances and rebuilt only when a different application context asks for it.
	 */
	private static Geocoder geocoder;
	private static Context geocoderCtx;
	private final Context context;
	private final QueryListener listener;

	public AddressQuery(Context context, QueryListener listener) {
		// Keeps the application context, so a running task does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/** The app's one Geocoder. */
	public static synchronized Geocoder getGeocoder(Context ctx) {
		if (geocoderCtx != ctx.getApplicationContext()) {
			geocoderCtx = ctx.getApplicationContext();
			geocoder = new Geocoder(geocoderCtx, Locale.CHINA);
		}
		return geocoder;
	}

	public void query(double x, double y) {
		new QueryTask(this).execute(x, y);
	}

	/**
	 * Returns an Address on success or a String message on failure; deliver tells the two apart by
	 * type.
	 */
	final Object lookup(double x, double y) {
		try {
			// Geocoder takes latitude first, so y goes before x; at most one result is asked for.
			List<Address> list = getGeocoder(context).getFromLocation(y, x, 1);
			if (list == null || list.isEmpty())
				return "\u65E0\u6CD5\u83B7\u53D6\u8BE5\u4F4D\u7F6E\u7684\u5730\u5740";
			return list.get(0);
		} catch (Exception e) {
			// The exception's message is appended to a fixed error text.
			return "\u67E5\u8BE2\u5730\u5740\u51FA\u9519: " + e.getMessage();
		}
	}

	final void deliver(Object result) {
		if (!(result instanceof Address)) {
			// Every non-Address result here is a String, because lookup returns nothing else.
			listener.onError((String) result);
			return;
		}
		Address a = (Address) result;
		// Uses the first address line if any exists, otherwise the feature name.
		String address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName();
		// The short address falls back from the feature name to the thoroughfare, and then to the
		// full address.
		String shortAddress = a.getFeatureName() != null ? a.getFeatureName() : a.getThoroughfare();
		listener.onResult(address, shortAddress != null ? shortAddress : address, a.getLocality());
	}

	private static final class QueryTask extends AsyncTask<Double, Void, Object> {
		private final AddressQuery query;

		QueryTask(AddressQuery query) {
			this.query = query;
		}

		@Override
		protected Object doInBackground(Double... p) {
			return query.lookup(p[0], p[1]);
		}

		@Override
		protected void onPostExecute(Object result) {
			query.deliver(result);
		}
	}
}
