/*
 * Robolectric tests that launch the app's launcher activity, MainIndexActivity_nantong, and check
 * its weather panel, tagged entries, footer menu, exit dialog and statistics upload. Each test
 * calls start() first, which builds the activity from the package's launch intent and waits until
 * login has finished and the weather text is filled. click() and back() then drive the screen
 * through tagged views and back key presses. Outcomes are read from the shadowed activity's
 * started and stopped intents, from dialogs found by title through waitForDialog, and from
 * MainViews.records and MainViews.devices, which the tests read as what reached the server.
 */
package com.lorrazo.autotraffic.main;

import static com.lorrazo.testutil.TestUtil.message;
import static com.lorrazo.testutil.TestUtil.waitFor;
import static com.lorrazo.testutil.TestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.lib_loader.NettedJsBusStatLibLoader;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.bus.arrive_alert.ArriveAlertManager;
import com.lorrazo.bus.arrive_alert.BusArriveAlertService;
import com.lorrazo.bus.busbell.BusBellManager;
import com.lorrazo.bus.busbell.BusBellService;
import com.lorrazo.jsbusstat.StatRecorder;
import com.lorrazo.testutil.StubTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.MainViews;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StubTest {
	/**
	 * Kept so a test can drive the lifecycle later, as pause().resume() does in the statistics
	 * tests; start() replaces both fields on every call.
	 */
	ActivityController<MainIndexActivity_nantong> controller;
	MainIndexActivity_nantong main;

	/**
	 * The launch intent is asserted first, so these tests follow whichever activity the manifest
	 * marks as launcher. setup() takes the activity through create, start and resume, and the wait
	 * then holds until login is no longer running and the weather text is non-empty.
	 */
	void start() throws Exception {
		Intent launch = UserApp.getApp().getPackageManager().getLaunchIntentForPackage(UserApp.getApp().getPackageName());
		assertEquals(MainIndexActivity_nantong.class.getName(), launch.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainIndexActivity_nantong.class, launch).setup();
		main = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() { return !LoginDataLoader.isRunning() && main.weatherText.getText().length() > 0; }
		});
	}

	/**
	 * Entries are found by the link held in their tag; findViewWithTag gives null for an unknown
	 * tag, so the click then fails with a NullPointerException.
	 */
	void click(String tag) {
		main.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/**
	 * Both halves of the key press are dispatched, so the back handling runs whether the activity
	 * reacts on the down event or the up event.
	 */
	void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsTheWeatherCyclesTheNoticesAndOffersTheNewVersion() throws Exception {
		start();
		assertEquals("8~15℃", main.weatherText.getText().toString());
		assertEquals(R.drawable.more_cloud, shadowOf(main.weatherIcon.getBackground()).getCreatedFromResId());
		assertEquals("多云转晴", main.weatherTypeText.getText().toString());
		// idleFor advances the main looper's clock and runs the tasks posted for that span; after
		// 4 seconds the wind line is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("东南风 3级", main.weatherTypeText.getText().toString());
		// After 12 seconds in total the first text is back, and the cached weather list holds 4
		// entries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("多云转晴", main.weatherTypeText.getText().toString());
		assertEquals(4, ((java.util.List) UserApp.getApp().getCachedData("list_weather")).size());
		waitForDialog("发现新版本");
	}

	@Test
	public void functionEntriesOpenTheirScreens() throws Exception {
		start();
		// getNextStartedActivity removes the intent it returns, so each assertion sees only the
		// activity that the click just before it started.
		click("app://openbytype/?type=rtbus");
		assertEquals("com.lorrazo.autotraffic.main.NanTongBusLineQueryActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click("app://openbytype/?type=buschange");
		assertEquals("com.lorrazo.bus.buschange.BusChangeQueryActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The transfer entry also sets currentCity on the app object.
		assertEquals("换乘", ((MyBusApp) UserApp.getApp()).currentCity);
		click("act://com.lorrazo.autotraffic.weather.WeatherActivity/");
		assertEquals("com.lorrazo.autotraffic.weather.WeatherActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuTogglesTheFooterWhoseItemsShareAndOpenPages() throws Exception {
		start();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(main.footerMenu.isShowing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(main.footerMenu.isShowing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// A back press closes the menu too; only the down event is sent here.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.footerMenu.isShowing());
		// The content view is taken while the popup is hidden and reused once the next menu press
		// shows it again; clicking footer_four hides the popup and starts a share chooser.
		View footer = main.footerMenu.getContentView();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		footer.findViewById(R.id.footer_four).performClick();
		assertFalse(main.footerMenu.isShowing());
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("南通公交"));
		// footer_three is clicked while the popup is already hidden, and it still starts a page
		// whose url extra carries the cvId.
		footer.findViewById(R.id.footer_three).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").contains("cvId=19803"));
	}

	@Test
	public void backAsksBeforeExitingAndStopsOrKeepsTheArrivalAlerts() throws Exception {
		start();
		back();
		AlertDialog plain = waitForDialog("退出");
		assertEquals("确定要退出吗？", message(plain));
		plain.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Starting the service directly registers one arrival alert, which the next exit dialog
		// counts.
		Robolectric.buildService(BusArriveAlertService.class, new Intent().putExtra("alert", "12路 体育馆站")).create().startCommand(0, 1);
		back();
		AlertDialog alerts = waitForDialog("退出");
		assertTrue(message(alerts).startsWith("你已启动1个公交到站提醒"));
		// The neutral button finishes the activity but keeps the alert, so the count stays 1; the
		// positive button below stops BusArriveAlertService and brings the count to 0.
		alerts.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals(1, ArriveAlertManager.getActiveAlertCount());
		// A fresh activity is needed because the first one is finishing.
		start();
		back();
		waitForDialog("退出").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BusArriveAlertService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, ArriveAlertManager.getActiveAlertCount());
		assertTrue(main.isFinishing());
	}

	@Test
	public void withBusBellsOnExitCountsAndStopsTheBells() throws Exception {
		// The setting is put before start() so that the exit dialog counts bells.
		UserApp.getApp().putSetting("APP_SETTINGS.ENABLE_BUS_BELL", "1");
		Robolectric.buildService(BusBellService.class, new Intent().putExtra("bell", "12路")).create().startCommand(0, 1);
		start();
		back();
		AlertDialog d = waitForDialog("退出");
		assertTrue(message(d).startsWith("你已启动1个公交闹铃"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BusBellService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Unlike the arrival alerts, the bell count stays 1 after the positive button stops the
		// service.
		assertEquals(1, BusBellManager.getActiveBellCount());
	}

	/**
	 * Counts the AUTO_ID records for this device's id that StatRecorder still holds locally.
	 */
	int autoIdRecords() throws Exception {
		return count(StatRecorder.getRecords(), "AUTO_ID", UserApp.getApp().getAppDeviceId());
	}

	/**
	 * Returns how many records match both TYPE and VALUE, and 0 for an empty list. getString
	 * throws JSONException for a record that lacks either key. The loop holds the list's own
	 * monitor, which only excludes writers that lock the same object.
	 */
	static int count(List<JSONObject> records, String type, String value) throws Exception {
		int n = 0;
		synchronized (records) {
			for (JSONObject r : records)
				if (type.equals(r.getString("TYPE")) && value.equals(r.getString("VALUE")))
					n++;
		}
		return n;
	}

	@Test
	public void statisticsRegisterTheDeviceAndSendTheRecordsOnResume() throws Exception {
		final String id = UserApp.getApp().getAppDeviceId();
		start();
		waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return autoIdRecords() > 0; } });
		// The pause and resume trigger the upload, and the second wait reads what reached
		// MainViews.records.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return count(MainViews.records, "AUTO_ID", id) > 0; } });
		assertTrue(MainViews.devices.containsKey(id));
		// The memory sent is MemTotal's kilobytes as bytes, though they pass an int's range.
		long kb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]);
		assertTrue(MainViews.devices.get(id).endsWith(" / " + Formatter.formatFileSize(main, kb * 1024)));
		// Registering the same device again: the server answers "1", and nothing is recorded.
		NettedJsBusStatLibLoader.mainActOnCreate(main);
		// The sleep gives the second registration time to get its reply, and idle runs its
		// main-thread callbacks. The 0 then also shows that the earlier resume's upload left no
		// AUTO_ID record behind.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, autoIdRecords());
	}

	@Test
	public void aRecordIsSentOnceThoughTwoResumesComeBeforeTheReply() throws Exception {
		start();
		StatRecorder.addEventRecord(NettedJsBusStatLibLoader.service, "ONCE", "1");
		// Both resumes come before the first upload's reply. After the record arrives, the extra
		// 500 ms give a duplicate time to show up, so a count of exactly 1 means the record was
		// sent once.
		controller.pause().resume().pause().resume();
		waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return count(MainViews.records, "ONCE", "1") > 0; } });
		Thread.sleep(500);
		assertEquals(1, count(MainViews.records, "ONCE", "1"));
	}
}
