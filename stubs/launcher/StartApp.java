/*
 * The host's part of a run here: it starts the stub server, launches the app from its manifest
 * (the Application, then the LAUNCHER activity) under Robolectric, waits for the loads and prints
 * what the main screen shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jscmcc.busnantong.R;
import com.lorrazo.ba.autoupdate.UserApp;
import com.lorrazo.ba.login.LoginDataLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		StubServer stub = new StubServer(new File("stubs/data")).start(8081);
		try {
			UserApp app = UserApp.getApp();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity main = Robolectric.buildActivity(cls, launch).setup().get();
			TextView weather = (TextView) main.findViewById(R.id.tv_weather);
			for (int i = 0; i < 500 && (LoginDataLoader.isRunning() || weather.getText().length() == 0); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + main.getClass().getSimpleName() + " (" + app.getCityName() + ")");
			System.out.println("weather: " + weather.getText());
			System.out.println("notice:  " + ((TextView) main.findViewById(R.id.tv_weather_type)).getText());
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing())
					System.out.println("dialog:  " + shadowOf((AlertDialog) d).getTitle() + " - " + shadowOf((AlertDialog) d).getMessage());
		} finally {
			stub.stop();
		}
	}
}
