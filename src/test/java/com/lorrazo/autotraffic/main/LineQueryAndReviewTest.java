/*
 * Runs the line-list query and line review screens under Robolectric, with the StubServer started
 * before each test and stopped after it, and checks their grids, tabs, started intents, dialogs,
 * toasts and closing.
 */
package com.lorrazo.autotraffic.main;

import static com.lorrazo.testutil.TestUtil.message;
import static com.lorrazo.testutil.TestUtil.waitFor;
import static com.lorrazo.testutil.TestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.testutil.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LineQueryAndReviewTest {
	StubServer stub;

	@Before
	public void setUp() throws Exception {
		stub = TestUtil.startStub();
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Builds the activity and runs it through its lifecycle up to the resumed state.
	 */
	static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Runs every task queued on the main looper, such as dialog callbacks and AsyncTask results.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the drawable resource that the view's background was created from, which shows which
	 * tab art is active.
	 */
	static int art(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void queryShowsBothCompaniesTabsSwapAndATapOpensTheLine() throws Exception {
		NanTongBusLineQueryActivity a = start(NanTongBusLineQueryActivity.class);
		final GridView ct = (GridView) a.findViewById(R.id.ct_field_linelist), fh = (GridView) a.findViewById(R.id.feihe_ct_field_linelist);
		// The second company's grid gets its adapter last, so waiting for it means both lists have
		// loaded.
		waitFor(new Callable<Boolean>() { public Boolean call() { return fh.getAdapter() != null; } });
		assertEquals(6, ct.getCount());
		assertEquals(3, fh.getCount());
		// Switching tabs should hide one grid, show the other and swap the active and inactive art
		// of both tabs.
		a.findViewById(R.id.feipeng_company_line).performClick();
		assertEquals(View.GONE, ct.getVisibility());
		assertEquals(View.VISIBLE, fh.getVisibility());
		assertEquals(R.drawable.g2, art(a, R.id.bus_company_line));
		assertEquals(R.drawable.f1, art(a, R.id.feipeng_company_line));
		fh.performItemClick(null, 2, 2);
		a.findViewById(R.id.bus_company_line).performClick();
		assertEquals(View.VISIBLE, ct.getVisibility());
		assertEquals(View.GONE, fh.getVisibility());
		assertEquals(R.drawable.g1, art(a, R.id.bus_company_line));
		assertEquals(R.drawable.f2, art(a, R.id.feipeng_company_line));
		ct.performItemClick(null, 5, 5);
		// Started intents come back in start order: K1路 from the second grid's position 2, then
		// 快3路 from the first grid's position 5.
		for (String name : new String[] { "K1路", "快3路" }) {
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals("com.lorrazo.bus.busline.BusLineResultActivity", i.getComponent().getClassName());
			assertEquals(name, i.getStringExtra("QueryBusName"));
		}
	}

	@Test
	public void aFailedLoadIsReportedAndACancelledOneClosesTheQuery() throws Exception {
		// Pointing the view setting at id 1 makes the load fail, and the error dialog reports that
		// view id.
		UserApp.getApp().putSetting("lineListCvId", "1");
		start(NanTongBusLineQueryActivity.class);
		assertEquals("获取实时线路列表出错: 无此视图: 1", message(waitForDialog("错误")));
		UserApp.getApp().putSetting("lineListCvId", null);
		PausedExecutorService executor = new PausedExecutorService();
		// With the AsyncTask executor paused, the load cannot finish before the progress dialog is
		// cancelled.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		Activity a = start(NanTongBusLineQueryActivity.class);
		ShadowProgressDialog.getLatestDialog().cancel();
		idle();
		// The paused work runs only after the cancel, and the activity is then expected to be
		// finishing.
		executor.runAll();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void reviewChoosesALineAndOpensItsWebReview() throws Exception {
		final PingjiaActivity a = start(PingjiaActivity.class);
		a.findViewById(R.id.btn_web_review).performClick();
		// Before a line is chosen, the web review button only shows a toast.
		assertEquals("请选择线路", ShadowToast.getTextOfLatestToast());
		// The spinner gets its click listener once the line list has loaded.
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.spinnerText.hasOnClickListeners(); } });
		a.spinnerText.performClick();
		// Item 6 of the chooser dialog is expected to be 601路, which becomes both the spinner text
		// and busLineInfo.
		shadowOf(waitForDialog("请选择线路")).clickOnItem(6);
		assertEquals("601路", a.spinnerText.getText().toString());
		assertEquals("601路", a.busLineInfo);
		a.findViewById(R.id.btn_web_review).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.lorrazo.ba.ctact.WebPageActivity", i.getComponent().getClassName());
		// The review URL carries the chosen line in the p_busline parameter.
		assertEquals("http://127.0.0.1:8081/ct/utf8cv.nx?ctAction=View&cvId=19762&itemId=1&addparam=p_busline:601路", i.getStringExtra("url"));
	}

	@Test
	public void eachSubmissionCountsAndEveryButtonClosesTheReview() throws Exception {
		// The participant number rises from 1 to 2 across two new activities, so the count
		// outlives each activity.
		for (int n = 1; n <= 2; n++) {
			PingjiaActivity a = start(PingjiaActivity.class);
			a.busLineInfo = "2路";
			a.findViewById(R.id.btn_submit).performClick();
			AlertDialog d = waitForDialog("温馨提示");
			assertEquals("您是第" + n + "个参加用户，感谢您的宝贵意见!", message(d));
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(a.isFinishing());
		}
		// The back and close buttons each finish the review without submitting.
		for (int id : new int[] { R.id.btn_back, R.id.btn_close }) {
			Activity a = start(PingjiaActivity.class);
			a.findViewById(id).performClick();
			assertTrue(a.isFinishing());
		}
	}
}
