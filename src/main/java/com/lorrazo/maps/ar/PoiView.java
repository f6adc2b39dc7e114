/*
 * Draws an augmented-reality overlay of points of interest: a compass radar in the lower left, a
 * perspective grid, and callout labels for points near the current heading. The constructor
 * computes, once, each point's distance, azimuth and radar offset relative to the first list
 * entry. onDraw reads those values together with the orientation array, which it reads afresh on
 * every draw: entry 0 turns the radar and selects the labels, entry 1 rotates the grid, and entry
 * 2 sets the grid's start and the label heights.
 */
package com.lorrazo.maps.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

public class PoiView extends View {
   /**
    * True between onAttachedToWindow and onDetachedFromWindow.
    */
   protected boolean attached;
   private List<ArPoi> pois;
   private Paint paint = new Paint();
   private float[] orientation;
   /**
    * Equatorial earth radius in metres, used in the haversine distance.
    */
   private final double earthRadius = 6378137.0D;
   /**
    * Bounds of the 60-pixel radar disc, centred on the origin that onDraw moves to the radar
    * centre.
    */
   RectF arcBounds;
   private Path arrowPath = new Path();

   public PoiView(Context context, List<ArPoi> pois, float[] orientation) {
      super(context);
      this.arcBounds = new RectF(-60.0F, -60.0F, 60.0F, 60.0F);
      this.arrowPath.moveTo(0.0F, -25.0F);
      this.arrowPath.lineTo(-10.0F, 30.0F);
      this.arrowPath.lineTo(0.0F, 25.0F);
      this.arrowPath.lineTo(10.0F, 30.0F);
      this.arrowPath.close();
      this.pois = pois;
      this.orientation = orientation;
      // The relative values are computed once here, so onDraw only reads them.
      this.computeRelativePositions();
   }

   // The first entry is the origin; every other entry gets distance, azimuth and radar offsets relative to it.
   private void computeRelativePositions() {
      // A null or empty list computes nothing. Entry 0 is never given values of its own.
      if(this.pois != null && this.pois.size() != 0) {
         for(int i = 1; i < this.pois.size(); ++i) {
            ArPoi poi = this.pois.get(i);
            double lat = this.pois.get(i).getLatitude();
            double lng = this.pois.get(i).getLongitude();
            double originLat = this.pois.get(0).getLatitude();
            double originLng = this.pois.get(0).getLongitude();
            // haversine distance on the earth's radius, in metres
            double latRad = lat * Math.PI / 180.0D;
            double originLatRad = originLat * Math.PI / 180.0D;
            double latTerm = Math.pow(Math.sin((latRad - originLatRad) / 2.0D), 2.0D);
            // Math.round of metres times 10000 gives a long, and dividing by 10000L then truncates
            // to whole metres, so 1234.5678 m becomes 12345678 / 10000 = 1234.
            poi.setDistance(Math.round(Math.asin(Math.sqrt(Math.cos(latRad) * Math.cos(originLatRad)
                  * Math.pow(Math.sin((lng - originLng) * Math.PI / 180.0D / 2.0D), 2.0D) + latTerm)) * 2.0D
                  * earthRadius * 10000.0D) / 10000L);

            double dLng = lng - originLng;
            double dLat = lat - originLat;
            double angle;
            // A longitude change within ±5e-12 degrees counts as straight north or south: 270 if
            // latitude fell, otherwise 90, including no change at all.
            if(!(dLng > 5.0E-12D) && !(dLng < -5.0E-12D)) {
               if(!(dLat > 0.0D) && dLat < 0.0D) {
                  angle = 270.0D;
               } else {
                  angle = 90.0D;
               }
            } else {
               // The atan reference angle is moved into the quadrant of (dLng, dLat), giving a
               // counter-clockwise angle from east. For example, dLng = -1 and dLat = 1 give 180 -
               // 45 = 135.
               angle = Math.atan(Math.abs(dLat / dLng)) * 180.0D / Math.PI;
               if(dLat > 0.0D && dLng < 0.0D) {
                  angle = 180.0D - angle;
               } else if(dLat <= 0.0D && dLng < 0.0D) {
                  angle += 180.0D;
               } else if(dLat < 0.0D && dLng > 0.0D) {
                  angle = 360.0D - angle;
               }
            }

            // After the shift and the wraps, azimuth lies in [0, 360), and the stored value is 360
            // minus it. A straight-north angle of 90 gives -90, wraps to 270 and is stored as 90.
            double azimuth = angle - 180.0D;
            if(azimuth > 360.0D) {
               azimuth -= 360.0D;
            }

            if(azimuth > 180.0D) {
               azimuth -= 360.0D;
            }

            if(azimuth < 0.0D) {
               azimuth += 360.0D;
            }

            poi.setAzimuth(360.0D - azimuth);

            // An offset is half the degree difference times 100000, so 0.0005 degrees east gives
            // 25. It is clamped to ±40 so that the dot stays inside the 60-pixel radar.
            double offsetX = (this.pois.get(i).getLongitude() - this.pois.get(0).getLongitude()) * 100000.0D / 2.0D;
            if(offsetX > 40.0D) {
               offsetX = 40.0D;
            }

            double clampedX = offsetX < -40.0D ? -40.0D : offsetX;
            this.pois.get(i).setOffsetX(clampedX);

            double offsetY = (this.pois.get(i).getLatitude() - this.pois.get(0).getLatitude()) * 100000.0D / 2.0D;
            if(offsetY > 40.0D) {
               offsetY = 40.0D;
            }

            double clampedY = offsetY < -40.0D ? -40.0D : offsetY;
            this.pois.get(i).setOffsetY(clampedY);
         }
      }
   }

   @Override
   protected void onAttachedToWindow() {
      this.attached = true;
      super.onAttachedToWindow();
   }

   @Override
   protected void onDetachedFromWindow() {
      this.attached = false;
      super.onDetachedFromWindow();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // Nothing is drawn until an orientation array is supplied.
      if(this.orientation != null) {
         Paint p = this.paint;
         p.setAntiAlias(true);
         p.setColor(Color.BLACK);
         p.setStyle(Paint.Style.FILL);
         p.setStrokeWidth(1.5F);
         int width = canvas.getWidth();
         int height = canvas.getHeight();
         int centerX = width / 2;
         int centerY = height / 2;

         // radar in the lower left corner
         canvas.save();
         // Moves the origin to the radar centre, 80 pixels in from the left and bottom edges.
         canvas.translate(80.0F, height - 80);
         p.setColor(Color.rgb(35, 35, 35));
         canvas.drawCircle(0.0F, 0.0F, 60.0F, this.paint);
         p.setColor(Color.rgb(39, 65, 126));
         // The wedge from 135 to 225 degrees, the left quarter, is drawn before the rotation, so
         // it stays fixed while the rings, letters and dots turn with orientation[0].
         canvas.drawArc(this.arcBounds, 135.0F, 90.0F, true, this.paint);
         canvas.rotate(-this.orientation[0]);
         p.setColor(Color.argb(50, 200, 200, 200));
         p.setStyle(Paint.Style.STROKE);

         // Rings of radius 15, 30, 45 and 60.
         for(int ring = 1; ring <= 4; ++ring) {
            canvas.drawCircle(0.0F, 0.0F, ring * 15, this.paint);
         }

         p.setColor(Color.RED);
         p.setTextSize(18.0F);
         // Four direction letters sit at the top, bottom, left and right of the rotated radar. The
         // top one is red, and each is marked by a 3-pixel dot.
         canvas.drawText("\u5317", -9.0F, -40.0F, this.paint);
         p.setColor(Color.GRAY);
         canvas.drawText("\u5357", -9.0F, 52.0F, this.paint);
         canvas.drawText("\u897f", -56.0F, 5.0F, this.paint);
         canvas.drawText("\u4e1c", 36.0F, 5.0F, this.paint);
         p.setStyle(Paint.Style.FILL);
         canvas.drawCircle(0.0F, -32.0F, 3.0F, this.paint);
         canvas.drawCircle(0.0F, 32.0F, 3.0F, this.paint);
         canvas.drawCircle(-32.0F, 0.0F, 3.0F, this.paint);
         canvas.drawCircle(32.0F, 0.0F, 3.0F, this.paint);
         // The extra -90 turn applies only to the point dots, which are placed at their
         // precomputed offsets.
         canvas.rotate(-90.0F);
         p.setColor(Color.rgb(220, 100, 99));

         // Index 0 is the origin and gets no dot.
         for(int i = 1; this.pois != null && i < this.pois.size(); ++i) {
            canvas.drawCircle((float)this.pois.get(i).getOffsetX(), (float)this.pois.get(i).getOffsetY(), 4.0F, this.paint);
         }

         canvas.restore();

         // perspective grid
         canvas.save();
         p.setColor(Color.WHITE);
         p.setStyle(Paint.Style.FILL);
         p.setStrokeWidth(2.5F);
         canvas.translate(centerX, centerY);
         canvas.rotate(-this.orientation[1]);
         // The start x grows with |orientation[2]|: for width 1080 and 45 degrees it is 360 - 540
         // - 50 = -230. The 14 vertical lines then have gaps of 1.5·2^i: 3, 6, 12 and so on.
         double lineX = (double)(Math.abs(this.orientation[2]) / 90.0F * width * 2.0F / 3.0F) - centerX - 50.0D;

         for(int i = 1; i < 15; ++i) {
            canvas.drawLine((float)lineX, -height, (float)lineX, height * 2, this.paint);
            lineX += Math.pow(2.0D, i) * 1.5D;
         }

         double startX = (double)(Math.abs(this.orientation[2]) / 90.0F * width * 2.0F / 3.0F) - centerX - 50.0D;
         // Tilt is 90 - |orientation[2]|. Each of the 28 mirrored pairs fans out to 20 times its
         // starting offset, and each pair starts tilt + 10 further from the axis than the one
         // before.
         double tilt = Math.abs(90.0D - Math.abs(this.orientation[2]));
         double lineY = tilt;

         for(int i = 2; i < 30; ++i) {
            canvas.drawLine((float)startX, (float)lineY, (float)(height * 2) + (float)startX, 20.0F * (float)lineY, this.paint);
            canvas.drawLine((float)startX, -(float)lineY, (float)(height * 2) + (float)startX, 20.0F * -(float)lineY, this.paint);
            lineY = lineY + tilt + 10.0D;
         }

         canvas.restore();

         // labels for the points of interest in view
         canvas.translate(width, centerY);
         canvas.rotate(-90.0F);

         for(int i = 1; this.pois != null && i < this.pois.size(); ++i) {
            ArPoi poi = this.pois.get(i);
            Path label = new Path();
            int canvasWidth = canvas.getWidth();
            int halfCanvasWidth = canvasWidth / 2;
            // Range is the canvas width minus the grid start x. baseY is -(100 +
            // range·distance/2000), so with range 1310 and 500 m, baseY is -427, and farther
            // points sit further from the edge.
            int range = canvasWidth - (int)((double)(Math.abs(this.orientation[2]) / 90.0F * canvasWidth * 2.0F / 3.0F) - halfCanvasWidth - 50.0D);
            double angleDiff = poi.getAzimuth() - this.orientation[0];
            // taken the short way round, within -180 to 180
            angleDiff = (angleDiff % 360.0D + 540.0D) % 360.0D - 180.0D;
            // Only points within 45 degrees of the heading get a label, at 5 pixels per degree, so
            // x stays within ±225.
            if(!(Math.abs(angleDiff) > 45.0D)) {
               this.paint.setTextSize(24.0F);
               this.paint.setStrokeWidth(1.0F);
               float x = (int)(angleDiff * 5.0D);
               float baseY = -(int)(100.0D + range * poi.getDistance() / 2000.0D);
               // A scale below 1 in magnitude becomes 1. Otherwise it multiplies the height, so
               // orientation[2] = 30 triples it.
               float scale = (90.0F - Math.abs(this.orientation[2])) / 20.0F;
               if(Math.abs(scale) < 1.0F) {
                  scale = 1.0F;
               }

               float y = scale * baseY;
               // Half the name's width at 24-pixel text plus 20, which leaves room for the red dot
               // at the left.
               float halfWidth = this.paint.measureText(poi.getName()) / 2.0F + 20.0F;
               // The callout has its tip at (x, y), a 10-pixel pointer, and a box 70 pixels tall
               // beyond it.
               label.moveTo(x, y);
               label.lineTo(x - 10.0F, y - 10.0F);
               label.lineTo(x - halfWidth, y - 10.0F);
               label.lineTo(x - halfWidth, y - 10.0F);
               label.lineTo(x - halfWidth, y - 80.0F);
               label.lineTo(x + halfWidth, y - 80.0F);
               label.lineTo(x + halfWidth, y - 10.0F);
               label.lineTo(10.0F + x, y - 10.0F);
               label.close();
               // The same path is first filled black and then outlined in white.
               this.paint.setColor(Color.BLACK);
               this.paint.setStyle(Paint.Style.FILL);
               canvas.drawPath(label, this.paint);
               this.paint.setColor(Color.RED);
               canvas.drawCircle(x - halfWidth + 15.0F, y - 80.0F + 21.0F, 8.0F, this.paint);
               this.paint.setColor(Color.WHITE);
               this.paint.setStyle(Paint.Style.STROKE);
               canvas.drawPath(label, this.paint);
               this.paint.setStyle(Paint.Style.FILL);
               canvas.drawText(poi.getName(), x - halfWidth + 30.0F, y - 80.0F + 30.0F, this.paint);
               this.paint.setTextSize(16.0F);
               this.paint.setColor(Color.LTGRAY);
               // The distance is shown truncated to whole metres.
               canvas.drawText((int)poi.getDistance() + "m", x - halfWidth + 30.0F, y - 80.0F + 56.0F, this.paint);
            }
         }
      }
   }
}
