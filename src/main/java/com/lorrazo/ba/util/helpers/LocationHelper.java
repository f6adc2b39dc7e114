package com.lorrazo.ba.util.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.maps.objmap.AddressQuery;

/**
 * Locates the device once per refresh with Android's LocationManager, under a cancelable
 * progress dialog, then looks up the fix's address and city; the listener hears the fix (x
 * longitude, y latitude; a null address and city when the lookup fails), a cancel or an error.
 */
public class LocationHelper implements android.location.LocationListener, AddressQuery.QueryListener {
	public interface LocationListener {
		void onLocated(double x, double y, String address, String city);
		void onCanceled();
		void onError(String message);
	}

	private final Context context;
	private final LocationListener listener;
	private final LocationManager manager;
	private ProgressDialog progress;
	private double x, y;

	public LocationHelper(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Locates again. */
	public void refresh() {
		stop();
		String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
				: manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
		if (provider == null) {
			listener.onError("\u5B9A\u4F4D\u670D\u52A1\u672A\u5F00\u542F");
			return;
		}
		try {
			manager.requestLocationUpdates(provider, 0L, 0F, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			listener.onError("\u6CA1\u6709\u5B9A\u4F4D\u6743\u9650");
			return;
		}
		progress = UserApp.createProgressDialog(context);
		progress.setMessage("\u6B63\u5728\u5B9A\u4F4D...");
		progress.setOnCancelListener(new LocateCancelListener(this));
		UserApp.showDialog(progress);
	}

	/** Stops locating, and tells the listener. */
	public void cancel() {
		stop();
		listener.onCanceled();
	}

	/** Stops locating quietly. */
	public void stop() {
		manager.removeUpdates(this);
		UserApp.dismissDialog(progress);
		progress = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		stop();
		x = location.getLongitude();
		y = location.getLatitude();
		new AddressQuery(context, this).query(x, y);
	}

	@Override
	public void onResult(String address, String shortAddress, String city) {
		listener.onLocated(x, y, address, city);
	}

	@Override
	public void onError(String message) {
		listener.onLocated(x, y, null, null);
	}

	@Override
	public void onCanceled() {
		listener.onCanceled();
	}

	private static final class LocateCancelListener implements DialogInterface.OnCancelListener {
		private final LocationHelper helper;

		LocateCancelListener(LocationHelper helper) {
			this.helper = helper;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			helper.cancel();
		}
	}
}
