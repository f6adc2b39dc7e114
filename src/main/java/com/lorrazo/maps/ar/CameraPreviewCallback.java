/*
 * Runs the device camera's preview on a SurfaceHolder's surface. When the surface changes, it
 * picks the supported preview size whose height is nearest 320 pixels, preferring 3:2 sizes, sets
 * it, attaches the holder and starts the preview.
 */
package com.lorrazo.maps.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The camera is opened in surfaceCreated and released in surfaceDestroyed, and surfaceChanged uses
 * the open camera between them; a preview that can't be shown releases it at once.
 */
public final class CameraPreviewCallback implements SurfaceHolder.Callback {
   /**
    * Null before surfaceCreated and after a failed setPreviewDisplay.
    */
   private Camera camera;

   @Override
   public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Camera.Parameters parameters = this.camera.getParameters();
      List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
      Camera.Size best;
      if(sizes != null) {
         best = null;
         double minDiff = Double.MAX_VALUE;
         // prefer a 3:2 preview size whose height is closest to 320
         for(Camera.Size size : sizes) {
            // A size counts as 3:2 when its width/height ratio is within 0.05 of 1.5, as 480x320
            // is exactly. Because the test is a strict "<", the first of several equally close
            // sizes wins.
            if(!(Math.abs((double)size.width / size.height - 1.5D) > 0.05D) && Math.abs(size.height - 320) < minDiff) {
               minDiff = Math.abs(size.height - 320);
               best = size;
            }
         }

         // If no size is near 3:2, every size is considered, still choosing the height nearest
         // 320.
         if(best == null) {
            double anyMinDiff = Double.MAX_VALUE;
            for(Camera.Size size : sizes) {
               if(Math.abs(size.height - 320) < anyMinDiff) {
                  anyMinDiff = Math.abs(size.height - 320);
                  best = size;
               }
            }
         }
      } else {
         best = null;
      }

      parameters.setPreviewSize(best.width, best.height);
      this.camera.setParameters(parameters);

      try {
         this.camera.setPreviewDisplay(holder);
      } catch (IOException e) {
         // Releasing and nulling the camera here makes surfaceDestroyed return early rather than
         // stop and release it again.
         this.camera.release();
         this.camera = null;
         return;
      }

      this.camera.startPreview();
   }

   @Override
   public final void surfaceCreated(SurfaceHolder holder) {
      this.camera = Camera.open();
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder holder) {
      if(this.camera == null) {
         return;
      }
      this.camera.stopPreview();
      this.camera.release();
   }
}
