/*
 * Tests of login, logout, server switching, version checks and the update download, run through
 * UserApp with a bare Activity as host for the dialogs. setUp waits for the login that app startup
 * runs, so each test starts logged in and with no loader running. Loader callbacks land in an
 * Events object, and waitFor(ev.done()) holds until the first of them has set outcome. Dialogs are
 * found by title through waitForDialog, and the values the server sent are read back through
 * UserApp's user params, saved values and preferences.
 */
package com.lorrazo.ba;

import static com.lorrazo.testutil.TestUtil.message;
import static com.lorrazo.testutil.TestUtil.waitFor;
import static com.lorrazo.testutil.TestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.lorrazo.ba.autoupdate.AppUpdater;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.login.LoginDataLoader;
import com.lorrazo.ba.login.LoginLoader;
import com.lorrazo.ba.login.LogoutTask;
import com.lorrazo.ba.util.CryptoUtil;
import com.lorrazo.testutil.StubTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;


@RunWith(RobolectricTestRunner.class)
public class AccountAndUpdateTest extends StubTest {
	UserApp app;
	Activity activity;

	/** Records what a loader reported. */
	static final class Events implements CtDataLoader.OnCtDataEvent, LogoutTask.LogoutListener {
		/**
		 * volatile so that a write made by a callback thread is seen by the test thread polling
		 * done(); a later callback overwrites an earlier outcome.
		 */
		volatile String outcome;
		public void onDataLoaded(CtDataLoader data) { outcome = "loaded"; }
		public void onDataCanceled() { outcome = "canceled"; }
		public void onDataError(String error) { outcome = "error:" + error; }
		/**
		 * Leaves outcome null, so it never ends a wait.
		 */
		public void afterFetchData() { }
		public void afterLogout() { outcome = "logged out"; }
		/**
		 * Turns true at the first callback that sets outcome; which outcome it was is for the test
		 * to check.
		 */
		Callable<Boolean> done() {
			return new Callable<Boolean>() { public Boolean call() { return outcome != null; } };
		}
	}

	@Before
	public void setUp() throws Exception {
		app = UserApp.getApp();
		// A bare Activity is enough as the context that the loaders and dialogs need.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		waitFor(new Callable<Boolean>() { public Boolean call() { return !LoginDataLoader.isRunning(); } });
	}

	@Test
	public void autoLoginAtStartLogsInAndOffersTheNewVersion() throws Exception {
		// Already "1" from the startup login that setUp waited for.
		assertEquals("1", app.getUserParam("LOGGEDIN"));
		AppUpdater.checkForUpdate(activity);
		AlertDialog d = waitForDialog("发现新版本");
		assertTrue(message(d).contains("最新版本：2.1"));
	}

	@Test
	public void autoLoginMovesToTheBackupServerWhenTheFirstIsDown() throws Exception {
		// The first address is one the test expects to fail, and the backup list, one address per
		// line, repeats it before the working entry. The loader has to get past both failing tries
		// and keep the working address as the server address.
		UserApp.setServerAddress("127.0.0.1:1");
		UserApp.backupServerList = "127.0.0.1:1\n127.0.0.1:8081";
		Events ev = new Events();
		LoginDataLoader.start(ev);
		waitFor(ev.done());
		assertEquals("loaded", ev.outcome);
		assertEquals("127.0.0.1:8081", UserApp.getServerAddress());
	}

	@Test
	public void autoLoginFollowsTheServersNewAddress() throws Exception {
		// The new server lists one more cache record, so its reply is told from the old one's.
		StubServer moved = new StubServer(new File("stubs/data")).start(8082);
		moved.data("app").getJSONArray("cacheUpRecords").put(new JSONObject().put("ID", 50).put("UPTYPE", "CV").put("UPITEMID", "1"));
		// The current server's app data now names the new address, and the loader follows it
		// before reporting loaded.
		stub.data("app").put("newServerUrl", "127.0.0.1:8082");
		Events ev = new Events();
		LoginDataLoader.start(ev);
		waitFor(ev.done());
		// Stopped once the loader has finished with it, before the asserts.
		moved.stop();
		assertEquals("loaded", ev.outcome);
		assertEquals("127.0.0.1:8082", UserApp.getServerAddress());
		assertEquals("50", app.getPreference("lastCacheUpId", "0"));
	}

	@Test
	public void loginKeepsTheUserAndAppliesTheCacheRecords() throws Exception {
		Events ev = new Events();
		LoginLoader.login(activity, "zhangsan", "nt123456", "tk-1", ev);
		waitFor(ev.done());
		assertEquals("loaded", ev.outcome);
		// The password is kept twice: encrypted and encoded in the user params, and as given among
		// the saved values, with SAVEPWD set to 1.
		assertEquals(CryptoUtil.encode(CryptoUtil.encrypt("nt123456")), app.getUserParam("PASSWORD"));
		assertEquals("nt123456", app.getSavedValue("PASSWORD"));
		assertEquals("1", app.getUserParam("SAVEPWD"));
		assertEquals("tk-1", app.getUserParam("LOGIN_TOKEN"));
		// The user id and the last cache update id of 45 come from the server's reply to the
		// login.
		assertEquals("1001", app.userId());
		assertEquals("zhangsan", app.getPreference("lastUserName", null));
		assertEquals("45", app.getPreference("lastCacheUpId", null));
	}

	@Test
	public void loginWithAWrongPasswordReportsTheServersText() throws Exception {
		Events ev = new Events();
		// With a null token the error text still starts with the server's failure message.
		LoginLoader.login(activity, "zhangsan", "wrong", null, ev);
		waitFor(ev.done());
		assertTrue(ev.outcome, ev.outcome.startsWith("error:登录失败"));
	}

	@Test
	public void logoutClearsTheUserBehindAProgressDialog() throws Exception {
		// A user name is put in directly so that logout has something to clear.
		app.getUserParams().put("USERNAME", "zhangsan");
		Events ev = new Events();
		LogoutTask.logout(activity, false, ev);
		// The progress dialog is already showing when logout returns, and it is dismissed by the
		// time the listener fires.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		waitFor(ev.done());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals("", app.getUserName());
		assertEquals("0", app.getUserParam("LOGGEDIN"));
	}

	@Test
	public void checkNewVersionUrlSaysWhenTheAppIsCurrent() throws Exception {
		// gotoURL returns true for the app: link it handles; the cmd: form below opens the same
		// check.
		assertTrue(AppUrlManager.gotoURL(activity, null, "app://check_new_version/"));
		waitForDialog("发现新版本");
		// Once the server's latest version is 2.0, the check reports the app as current with that
		// number.
		stub.data("app").put("latestVersion", "2.0");
		AppUrlManager.gotoURL(activity, null, "cmd://check_new_version/");
		assertTrue(message(waitForDialog("版本检测")).startsWith("已经是最新版本(2.0)"));
	}

	@Test
	public void aTooOldVersionMustUpdateOrExit() throws Exception {
		app.setConfigValue("APP_CONFIG.VERSION_CHECK.MINVER", "2.1");
		stub.data("app").put("minVersion", "2.1");
		UserApp.setServerAddress("127.0.0.1:1");
		AppUpdater.checkForUpdate(activity);
		// With a minimum version set, the progress dialog can't be cancelled. The first check ends
		// in the error dialog because of the failing address set above.
		assertFalse(shadowOf(ShadowProgressDialog.getLatestDialog()).isCancelable());
		AlertDialog err = waitForDialog("版本检测出错");
		// The address is restored before the positive button retries, so the retry reaches the
		// server.
		UserApp.setServerAddress("127.0.0.1:8081");
		err.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog found = waitForDialog("发现新版本");
		// Declining the new version leads to the too-old dialog instead of closing. Declining that
		// dialog finishes the activity once the main looper has run.
		found.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AlertDialog tooOld = waitForDialog("版本检测");
		assertTrue(message(tooOld).contains("要求最低版本：2.1"));
		tooOld.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadOnWifiFetchesTheApkAndStartsItsInstall() throws Exception {
		// Wi-Fi as the active network, mounted storage and registered block counts let the
		// download go ahead with no further question.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		AppUrlManager.gotoURL(activity, null, "app://check_new_version/");
		waitForDialog("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still returns it; the install intent is started from the application context.
		waitFor(new Callable<Boolean>() { public Boolean call() { return shadowOf(app).peekNextStartedActivity() != null; } });
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is saved in a netted_download directory and must be non-empty.
		File apk = new File(install.getData().getPath());
		assertEquals("netted_download", apk.getParentFile().getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void downloadOnMobileDataAsksFirstAndNeedsStorage() throws Exception {
		// On mobile data a second dialog asks before downloading, and with storage removed,
		// confirming it ends in the SD card error.
		shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 13, true, true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppUrlManager.gotoURL(activity, null, "app://check_new_version/");
		waitForDialog("发现新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDialog("下载新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(message(waitForDialog("提示")).startsWith("SD卡不可用"));
	}
}
