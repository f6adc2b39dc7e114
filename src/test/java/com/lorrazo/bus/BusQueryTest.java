/*
 * Tests of the line, station and transfer queries, each reached by tapping an entry on the
 * launcher screen. open() and next() turn the last started intent into a set-up activity. rows()
 * renders every row of a BusQueryActivity's list as text, so a whole result is compared as one
 * string.
 */
package com.lorrazo.bus;

import static com.lorrazo.testutil.TestUtil.message;
import static com.lorrazo.testutil.TestUtil.waitFor;
import static com.lorrazo.testutil.TestUtil.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.testutil.StubTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BusQueryTest extends StubTest {
	/** Starts the app from its launcher and taps the main screen's entry; gives the screen it opens. */
	static Activity open(String tag) throws Exception {
		// The launcher class is read from the launch intent rather than named here, and an
		// unchecked cast makes it an Activity class.
		Intent launch = UserApp.getApp().getPackageManager().getLaunchIntentForPackage(UserApp.getApp().getPackageName());
		Activity main = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		main.getWindow().getDecorView().findViewWithTag(tag).performClick();
		return next(main);
	}

	/** The screen that the activity started last. */
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// screen. If nothing was started it returns null and the next line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
	}

	/** Taps 查询 when asked, then gives the rows that the list shows: "text1 text2; ". */
	static String rows(final BusQueryActivity a, boolean query) throws Exception {
		// The adapter from before the tap is kept, so the wait ends only when the query installs a
		// new adapter object. Without a query, old is null and the wait ends at the first adapter.
		// A row with only text1, such as 火车站, gives "火车站; ".
		final ListAdapter old = query ? a.list.getAdapter() : null;
		if (query)
			a.findViewById(R.id.queryButton).performClick();
		waitFor(new Callable<Boolean>() { public Boolean call() { return a.list.getAdapter() != old; } });
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.list.getAdapter().getCount(); i++) {
			View row = a.list.getAdapter().getView(i, null, a.list);
			TextView second = (TextView) row.findViewById(android.R.id.text2);
			sb.append(((TextView) row.findViewById(android.R.id.text1)).getText()).append(second == null ? "" : " " + second.getText()).append("; ");
		}
		return sb.toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void aLineTappedInTheLineQueryShowsItsStationsInOrder() throws Exception {
		Activity query = open("app://openbytype/?type=busline");
		final GridView grid = (GridView) query.findViewById(R.id.ct_field_linelist);
		waitFor(new Callable<Boolean>() { public Boolean call() { return grid.getAdapter() != null; } });
		// Taps the first line in the grid, which the next assertions expect to be 1路.
		grid.performItemClick(null, 0, 0);
		BusQueryActivity line = (BusQueryActivity) next(query);
		assertEquals("1路", ((TextView) line.findViewById(R.id.titleText)).getText().toString());
		assertEquals("火车站; 青年路; 南大街; 濠河公园; 文峰公园; 南通汽车站; ", rows(line, false));
		// A link to an unknown line opens the result screen, and setting that screen up shows the
		// error dialog.
		UserApp.openUrl(query, null, "act://com.lorrazo.bus.busline.BusLineResultActivity/?QueryBusName=99路");
		next(query);
		assertEquals("无此线路: 99路", message(waitForDialog("错误")));
	}

	@Test
	public void theStationQueryListsTheStationsHoldingTheTextWithTheirLines() throws Exception {
		BusQueryActivity a = (BusQueryActivity) open("app://openbytype/?type=busstation");
		assertEquals("站点查询", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		type(a, R.id.stationEdit, "公园");
		assertEquals("濠河公园 1路 602路; 文峰公园 1路 15路 快3路; 人民公园 2路 9路 快3路; ", rows(a, true));
		type(a, R.id.stationEdit, "");
		// split drops the trailing empty piece, so 14 counts the rows, which is every station when
		// the text is empty.
		assertEquals(14, rows(a, true).split("; ").length);
	}

	@Test
	public void theTransferQueryGivesDirectLinesFirstThenOneChange() throws Exception {
		BusQueryActivity a = (BusQueryActivity) open("app://openbytype/?type=buschange");
		type(a, R.id.fromEdit, "火车站");
		type(a, R.id.toEdit, "南通汽车站");
		// Only the first 15 characters are compared: "1路 直达; " is 7 and "K1路 直达; " is 8, so the
		// two direct lines must come first whatever follows them.
		assertEquals("1路 直达; K1路 直达; ", rows(a, true).substring(0, 15));
		type(a, R.id.fromEdit, "青年路");
		type(a, R.id.toEdit, "城山路");
		assertEquals("1路 → 15路 在文峰公园换乘; ", rows(a, true));
		type(a, R.id.toEdit, "月球");
		// Clicked directly instead of through rows(), since an unknown station gives an error
		// dialog rather than a new adapter.
		a.findViewById(R.id.queryButton).performClick();
		assertEquals("无此站点: 月球", message(waitForDialog("错误")));
	}
}
