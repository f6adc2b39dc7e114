/*
 * Tests of NearbyMapActivity: following a location fix, offering a city switch, the search box
 * buttons and speech input, and the nearby query the activity opens. Unlike the other tests here,
 * it starts its own server through TestUtil.startStub before each test and stops it after. fix()
 * gives the geocoder a one-address answer and then simulates a GPS location. started() waits for
 * the activity's next started intent.
 */
package com.lorrazo.nearby;

import static com.lorrazo.testutil.TestUtil.message;
import static com.lorrazo.testutil.TestUtil.waitFor;
import static com.lorrazo.testutil.TestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.ListView;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.maps.objmap.AddressQuery;
import com.lorrazo.testutil.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	StubServer stub;
	NearbyMapActivity act;

	@Before
	public void setUp() throws Exception {
		stub = TestUtil.startStub();
		act = Robolectric.buildActivity(NearbyMapActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * The shadow geocoder answers lookups with this address, whose feature name 南大街 later appears
	 * as addrShort. It is set before the location so that it is in place when the fix arrives.
	 */
	void fix(String city) {
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, city + "南大街1号");
		a.setFeatureName("南大街");
		a.setLocality(city);
		shadowOf(AddressQuery.getGeocoder(act)).setFromLocation(Arrays.asList(a));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(120.86);
		l.setLatitude(32.01);
		shadowOf((LocationManager) act.getSystemService(act.LOCATION_SERVICE)).simulateLocation(l);
	}

	Intent started() throws Exception {
		// A one-element array carries the intent out of the anonymous class. The intent has to be
		// kept at the moment it is found, because getNextStartedActivity removes it.
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return (i[0] = shadowOf(act).getNextStartedActivity()) != null; }
		});
		return i[0];
	}

	@Test
	public void aFixMovesTheMapAndOffersTheCityOrIsCanceled() throws Exception {
		fix("苏州市");
		// Declining keeps the city as 南通, yet the map still centres on the fix: 120.86 degrees is
		// 120860000 in millionths, and the popup is the map's first child.
		waitForDialog("切换城市").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("南通", UserApp.getApp().getCityName());
		assertEquals(120860000, act.mapHelper.mapView.getCenter().getXE6());
		assertEquals(act.popup.getView(), act.mapHelper.mapView.getChildAt(0));
		// A second locate shows a progress dialog, and cancelling it gives the toast instead of a
		// fix.
		act.findViewById(R.id.rightButton).performClick();
		ShadowProgressDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消定位操作", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.rightButton).performClick();
		fix("苏州市");
		// Clearing popupPoint first makes the later assertNotNull prove that this fix set it
		// again; accepting 苏州市 still leaves the city as 南通.
		act.popupPoint = null;
		waitForDialog("切换城市").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return !ShadowProgressDialog.getLatestDialog().isShowing(); } });
		assertEquals("南通", UserApp.getApp().getCityName());
		assertNotNull(act.popupPoint);
		act.findViewById(R.id.rightButton).performClick();
		fix("南京市");
		// Accepting 南京市 switches the map's city and the app's city name and code.
		waitForDialog("切换城市").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return "南京".equals(act.mapHelper.city); } });
		assertEquals("南京 101190101", UserApp.getApp().getCityName() + " " + UserApp.getApp().getCityCode());
	}

	@Test
	public void typingTogglesTheButtonsAndSpeechFillsTheBox() throws Exception {
		act.searchEdit.setText("公园");
		// 0 is View.VISIBLE and 8 is View.GONE. Text in the box shows the clear button and tags
		// the search button "search", and clearing the box hides the button again.
		assertEquals(0, act.clearButton.getVisibility());
		assertEquals("search", act.searchButton.getTag());
		act.clearButton.performClick();
		assertEquals(8, act.clearButton.getVisibility());
		// With the box empty, the search button starts speech recognition. The first result fills
		// the box, and ERROR_NO_MATCH gives a toast.
		act.searchButton.performClick();
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("文峰公园")));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
		assertEquals("文峰公园", act.searchEdit.getText().toString());
		act.searchEdit.setText("");
		act.searchButton.performClick();
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals("无法获取到语音信息！", ShadowToast.getTextOfLatestToast());
		// When built with speechFlag "0", the button keeps the "search" tag even with an empty
		// box.
		NearbyMapActivity quiet = Robolectric.buildActivity(NearbyMapActivity.class, new Intent().putExtra("speechFlag", "0")).setup().get();
		quiet.searchEdit.setText("");
		assertEquals("search", quiet.searchButton.getTag());
	}

	@Test
	public void thePopupAndCentreOpenTheNearbyQueryWhichListsNearestFirst() throws Exception {
		fix("南通市");
		// Waits until the fix has placed the popup before its button is pressed.
		waitFor(new Callable<Boolean>() { public Boolean call() { return act.popupPoint != null; } });
		act.searchEdit.setText("公园");
		act.popup.getView().findViewById(R.id.popupButton).performClick();
		Intent search = started();
		// With text in the box, the popup opens a search that carries the keyword, the feature
		// name and the fix's latitude as y. With an empty box the keyword extra is null, and the
		// longitude is read from x.
		assertEquals("公园 南大街 32.01", search.getStringExtra("keyword") + " " + search.getStringExtra("addrShort") + " " + search.getDoubleExtra("y", 0));
		act.searchEdit.setText("");
		act.popup.getView().findViewById(R.id.popupButton).performClick();
		Intent map = started();
		assertEquals("null 南大街 120.86", map.getStringExtra("keyword") + " " + map.getStringExtra("addrShort") + " " + map.getDoubleExtra("x", 0));
		// The centre query button opens one more query at the same latitude.
		act.findViewById(R.id.queryButton).performClick();
		assertEquals(32.01, started().getDoubleExtra("y", 0), 1e-9);
		// Results are listed nearest first, and the map query's first row, right after the list's
		// opening bracket, starts with the feature name.
		assertEquals("[濠河公园 438米, 文峰公园 1096米, 人民公园 2638米]", list(search));
		assertEquals("南大街", list(map).substring(1, 4));
		// An empty geocoder answer makes the popup show an error dialog instead of opening a
		// query.
		shadowOf(AddressQuery.getGeocoder(act)).setFromLocation(Collections.<Address>emptyList());
		act.popup.getView().findViewById(R.id.popupButton).performClick();
		assertEquals("无法获取该位置的地址", message(waitForDialog("错误")));
	}

	static String list(Intent intent) throws Exception {
		final ListView lv = (ListView) Robolectric.buildActivity(NearbyQueryActivity.class, intent).setup().get().findViewById(R.id.resultList);
		waitFor(new Callable<Boolean>() { public Boolean call() { return lv.getAdapter() != null; } });
		// The raw ints serve as MeasureSpecs whose mode bits are 0, which is UNSPECIFIED. The
		// 2000-pixel layout makes the list create its child views, and only rows that were laid
		// out are counted.
		lv.measure(480, 2000);
		lv.layout(0, 0, 480, 2000);
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			rows.add(((TextView) lv.getChildAt(i).findViewById(android.R.id.text1)).getText() + " "
					+ ((TextView) lv.getChildAt(i).findViewById(android.R.id.text2)).getText());
		return rows.toString();
	}
}
