package com.lorrazo.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server on the app's port and waits for background loads. */
public final class TestUtil {
	/** Binds port 8081, waiting while another test run on this machine holds it. */
	public static StubServer startStub() throws Exception {
		for (int i = 0;; i++) {
			try {
				return new StubServer(new File("stubs/data")).start(8081);
			} catch (java.net.BindException e) {
				if (i > 1200)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Waits for a dialog titled so, not a progress dialog, to be the latest one shown. */
	public static AlertDialog waitForDialog(final String title) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog) && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}
}
