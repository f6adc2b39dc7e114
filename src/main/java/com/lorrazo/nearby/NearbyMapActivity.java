package com.lorrazo.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CvtDataLoader;
import com.lorrazo.ba.util.SpeechHelper;
import com.lorrazo.ba.util.helpers.LocationHelper;
import com.lorrazo.common.helpers.TitleBarHelper;
import com.lorrazo.maps.nmap.GeoPoint;
import com.lorrazo.maps.nmap.MapView;
import com.lorrazo.maps.objmap.AddressQuery;

/**
 * The nearby map: locates the device, centres the map on the fix with a popup of its address,
 * and opens the nearby query at a point (with a keyword typed or spoken into the search box).
 */
public class NearbyMapActivity extends Activity {
	/** The map, the locator and the city the map shows. */
	static final class MapHelper {
		MapView mapView;
		LocationHelper locator;
		volatile boolean destroyed;
		String city;

		void setCity(String city) {
			this.city = city;
		}
	}

	/** The popup over the located point: its address and the nearby button. */
	static final class MapPopup {
		final View view;
		final TextView text;

		MapPopup(View view) {
			this.view = view;
			text = (TextView) view.findViewById(R.id.popupText);
		}

		View getView() {
			return view;
		}
	}

	final MapHelper mapHelper = new MapHelper();
	MapPopup popup;
	GeoPoint popupPoint;
	long popupTime, lastMoveTime;
	EditText searchEdit;
	Button clearButton, searchButton;
	String speechFlag, address;
	boolean locating;
	double locX, locY;
	float lastTouchX, lastTouchY;
	SpeechHelper speech;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_map);
		TitleBarHelper title = new TitleBarHelper();
		title.init(this);
		title.titleText.setText("\u5468\u8FB9");
		title.rightButton.setText("\u5B9A\u4F4D");
		title.rightButton.setOnClickListener(new RefreshClick(this));
		CtActEnvHelper.createCtTagUI(this, null, null);
		mapHelper.mapView = (MapView) findViewById(R.id.mapView);
		mapHelper.mapView.setOnTouchListener(new MapTouchListener(this));
		mapHelper.locator = new LocationHelper(this, new LocationResultHandler(this, false));
		mapHelper.setCity(UserApp.getApp().getCityName());
		popup = new MapPopup(getLayoutInflater().inflate(R.layout.nearby_popup, null));
		popup.getView().findViewById(R.id.popupButton).setOnClickListener(new SearchToggleClick(this));
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		clearButton = (Button) findViewById(R.id.clearButton);
		searchButton = (Button) findViewById(R.id.searchButton);
		speech = new SpeechHelper(this, new VoiceResultHandler(this));
		speechFlag = getIntent().getStringExtra("speechFlag");
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setText("");
		if ("0".equals(speechFlag)) {
			searchButton.setTag("search");
			searchButton.setBackgroundResource(R.drawable.btn_search);
		}
		searchButton.setOnClickListener(new SearchButtonClick(this));
		clearButton.setOnClickListener(new ClearClick(this));
		findViewById(R.id.queryButton).setOnClickListener(new QueryOpenClick(this));
		locating = true;
		mapHelper.locator.refresh();
	}

	@Override
	protected void onDestroy() {
		mapHelper.destroyed = true;
		mapHelper.locator.stop();
		speech.stop();
		super.onDestroy();
	}

	/** The located city becomes the app's city if the city list has it; the place is shown. */
	void changeCity(String city, double x, double y) {
		CvtDataLoader loader = new CvtDataLoader();
		loader.init(this, 610063);
		loader.setCtDataEvt(new CityCodeListener(this, city));
		loader.loadData();
		showLocation(x, y);
	}

	/** Centres the map on the point and shows the popup there with the located address. */
	void showLocation(double x, double y) {
		GeoPoint p = new GeoPoint(x, y);
		mapHelper.mapView.setCenter(p);
		mapHelper.mapView.removeView(popup.getView());
		popup.text.setText(address);
		mapHelper.mapView.addView(popup.getView());
		popupPoint = p;
		popupTime = System.currentTimeMillis();
	}

	/** Looks up the point's address, then goes on by mode (see MapQueryHandler). */
	void startQuery(String mode, double x, double y) {
		new AddressQuery(this, new MapQueryHandler(this, mode, x, y)).query(x, y);
	}

	/** Opens the nearby query for the keyword at the point. */
	void search(String keyword, String x, String y, String addrShort) {
		Intent intent = new Intent(this, NearbyQueryActivity.class);
		intent.putExtra("x", Double.parseDouble(x));
		intent.putExtra("y", Double.parseDouble(y));
		intent.putExtra("addrShort", addrShort);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	/** Speech mode listens for the keyword; search mode searches it at the map centre. */
	static final class SearchButtonClick implements View.OnClickListener {
		final NearbyMapActivity activity;

		SearchButtonClick(NearbyMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			GeoPoint p = activity.mapHelper.mapView.getCenter();
			if ("speech".equals(view.getTag()))
				activity.speech.start();
			else if (p != null)
				activity.startQuery("search", p.getX(), p.getY());
		}
	}

	static final class ClearClick implements View.OnClickListener {
		final NearbyMapActivity activity;

		ClearClick(NearbyMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			activity.searchEdit.setText("");
		}
	}
}
