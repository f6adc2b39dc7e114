/*
 * Tests distance and azimuth measurement and drawing in PoiView, and preview-size choice in
 * CameraPreviewCallback. Native graphics mode makes the drawing run on a real bitmap canvas.
 * texts() records each string that PoiView.onDraw draws, and preview() offers supported sizes to
 * the camera the callback opened and returns the size it chose.
 */
package com.lorrazo.maps.ar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PoiViewTest {
	@Test
	public void poiViewMeasuresPointsAndDrawsRadarAndLabelsInView() {
		List<ArPoi> pois = Arrays.asList(new ArPoi("我", 32, 120.86), new ArPoi("北站", 32.001, 120.86),
				new ArPoi("东站", 32, 120.861), new ArPoi("南站", 31.999, 120.86), new ArPoi("西站", 32, 120.859));
		PoiView view = new PoiView(RuntimeEnvironment.getApplication(), pois, new float[] { 100, 0, 30 });
		// The first point is the viewer's own. A step of 0.001 degree of latitude gives 111 m, and
		// a step of 0.001 degree of longitude at latitude 32 gives 94 m.
		assertEquals("[111.0/90, 94.0/180, 111.0/270, 94.0/360]", measured(pois));
		// With heading 100 the label drawn is 北站, whose azimuth of 90 is 10 degrees off, together
		// with its distance.
		assertEquals("[北, 南, 西, 东, 北站, 111m]", texts(view));
		// Heading 10 is 10 degrees from 西站's 360.
		view = new PoiView(RuntimeEnvironment.getApplication(), pois, new float[] { 10, 0, 30 });
		assertEquals("[北, 南, 西, 东, 西站, 94m]", texts(view));
		// Without points the radar is drawn alone.
		view = new PoiView(RuntimeEnvironment.getApplication(), null, new float[] { 100, 0, 30 });
		assertEquals("[北, 南, 西, 东]", texts(view));
	}

	static String texts(PoiView view) {
		final List<String> texts = new ArrayList<String>();
		// Only the drawText(String, float, float, Paint) overload is intercepted, so text drawn
		// through any other overload is not listed.
		view.onDraw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		});
		return texts.toString();
	}

	static String measured(List<ArPoi> pois) {
		List<String> l = new ArrayList<String>();
		// The viewer's point at index 0 is skipped, and azimuths are rounded to whole degrees.
		for (ArPoi p : pois.subList(1, pois.size()))
			l.add(p.getDistance() + "/" + Math.round(p.getAzimuth()));
		return l.toString();
	}

	@Test
	public void previewPicksThreeToTwoNearest320HighElseNearestHeight() {
		// For a 480x320 surface, 480x320 is 3:2 with height 320 and so beats 720x480, which is
		// also 3:2. With no 3:2 size, 352x288 wins because 288 is 32 from 320, against 176 for
		// 144.
		assertEquals("480x320", preview(640, 480, 720, 480, 480, 320, 320, 240));
		assertEquals("352x288", preview(640, 480, 352, 288, 176, 144));
	}

	static String preview(int... sizes) {
		CameraPreviewCallback cb = new CameraPreviewCallback();
		cb.surfaceCreated(null);
		// The camera that surfaceCreated opened is read from the callback's private field.
		Camera camera = ReflectionHelpers.getField(cb, "camera");
		Camera.Parameters p = camera.getParameters();
		// Resets the shadow's list so that only the given width and height pairs are offered.
		shadowOf(p).initSupportedPreviewSizes();
		for (int i = 0; i < sizes.length; i += 2)
			shadowOf(p).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		cb.surfaceChanged(null, 0, 480, 320);
		Camera.Size s = camera.getParameters().getPreviewSize();
		cb.surfaceDestroyed(null);
		return s.width + "x" + s.height;
	}
}
