/*
 * Draws a transparent overlay over whatever lies behind the view. The overlay holds an optional
 * grid, a horizon line with pitch and azimuth readouts, a terrain band read from a data file,
 * projected peak markers with labels, a position panel, a central-peak panel and debug lines.
 * surfaceCreated starts a thread whose run loop locks the canvas and calls drawFrame. drawFrame
 * clears the canvas, draws fixed guides, loads the band file and correction grids when the loader
 * state turns to 1, and then calls drawOverlay for everything angle- or position-dependent.
 * Orientation comes from sensorAngles and hasSensorData, and position from currentLocation,
 * previousLocation and hasGpsFix; this class only reads those fields. Settings come from the
 * application object as GlobalVariable, and peak lists and loader data come from PeakVisibility.
 */
package com.LannoRex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import app.settings.PefLoader;
import app.settings.PeakVisibility;

/**
 * A SurfaceView that is its own SurfaceHolder callback, so it can start drawing when the surface
 * appears. It is also the Runnable run by that drawing thread.
 */
public class SurfaceView1
extends SurfaceView
implements SurfaceHolder.Callback, Runnable {

  /**
   * viewWidth and viewHeight are refreshed from the canvas at the start of every drawFrame, so
   * drawOverlay must only run after drawFrame has set them.
   */
  public int viewWidth;
  public int viewHeight;
  public Paint labelPaint;
  public Paint whitePaint;
  public Paint panelPaint;
  public Paint grayPaint;
  public Paint gridPaint;
  public Paint redLinePaint;
  public Paint yellowPaint;
  public Paint overlayPaint;
  public Paint peakPaint;
  public Paint farPeakPaint;
  public Paint bluePaint;
  public Paint orangePaint;
  public Paint coordPaint;
  public Paint currentPaint;
  public Paint gpsErrorPaint;
  public Paint waitingPaint;
  public Paint debugPaint;
  public Paint hintPaint;
  public Context context;
  public GlobalVariable settings;
  /**
   * Both scales are set once in initPaints from the text-size settings. The peak scale multiplies
   * peak text and band squares; the other scale multiplies panels and status lines.
   */
  public float peakTextScale;
  public float otherTextScale;
  /**
   * Starts false, so run's loop exits at once unless running is true by the time the thread
   * reaches it.
   */
  public boolean running = false;
  public SurfaceHolder surfaceHolder;
  public Handler handler;
  /**
   * Built in the constructor and handed to PeakVisibility. It is not used again in this class.
   */
  public String sessionKey;
  /**
   * Scratch string shared by the compass label, coordinate text, distance lines and debug lines.
   * Each use overwrites it before drawing.
   */
  public String labelText = null;
  /**
   * Fraction of the width left free at each end of the horizon line. At 0.125, a quarter of the
   * width stays empty, split between the two ends.
   */
  public float horizonInset = 0.125F;
  /**
   * While false, drawOverlay skips the horizon and readouts and counts startup frames toward the
   * sensor warning.
   */
  public boolean hasSensorData = false;
  public boolean warningShown = false;
  /**
   * Counts frames without sensor data, up to 100. After that, the warning toast is posted once,
   * guarded by warningShown.
   */
  public int startupFrames = 0;
  /**
   * Four angle triples: raw sensor angles, the same with declination added to index 0, the
   * fixed-plus-user offsets, and the final display angles used for drawing.
   */
  public float[] sensorAngles = new float[3];
  public float[] viewAngles = new float[3];
  public float[] offsetAngles = new float[3];
  public float[] displayAngles = new float[3];
  /**
   * Ten-sample history per angle channel for smoothAngle. Index 0 is the newest entry.
   */
  public float[][] angleHistory = (float[][]) Array.newInstance(float.class, 3, 10);
  public float[] sortedAngles = new float[10];
  public float angleSum = 0.0F;
  /**
   * Scratch screen position of the item being drawn, reused for band cells, peak markers and label
   * anchors.
   */
  public float screenX;
  public float screenY;
  public float labelBaseY;
  /**
   * Index into listedPeaks of the peak with the smallest absolute horizontal offset this frame, or
   * -1 when none are listed.
   */
  public int centralPeak;
  public Location currentLocation;
  public PeakVisibility peakData;
  /**
   * Frames since the fix time last changed, compared against 2000 to decide between the waiting
   * message and the welcome line.
   */
  public long staleFixFrames;
  /**
   * Compared with currentLocation by fix time. It must be non-null whenever the automatic-position
   * branch runs.
   */
  public Location previousLocation;
  public boolean hasGpsFix = false;
  public Location firstFixLocation = null;
  public short warmupFixes = 0;
  /**
   * Last loader state seen by drawFrame. The file load runs only on a frame where the state
   * differs from this value.
   */
  public int lastLevel = 0;
  public SimpleDateFormat timeFormat;

  /**
   * index feeds into the key passed to PeakVisibility. settings must be set before initPaints
   * runs, because every paint size reads it.
   */
  public SurfaceView1(Context context, int index) {
    super(context);
    setFocusable(true);
    this.context = context;
    this.surfaceHolder = getHolder();
    // A transparent surface format lets the cleared areas of each frame show whatever lies behind
    // the view.
    this.surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    this.surfaceHolder.addCallback(this);
    // Created on the constructing thread and bound to that thread's looper. The drawing thread
    // posts the toast through it, because Toast must be shown from a looper thread.
    this.handler = new Handler();
    this.sessionKey = "Japa";
    setWillNotDraw(false);
    // The application object must be a GlobalVariable, or this cast throws ClassCastException
    // during construction.
    this.settings = ((GlobalVariable) context.getApplicationContext());
    this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    // Appends fixed characters to sessionKey at chosen iterations of a 30-step loop. The index
    // suffix is added after initPaints.
    for (int i = 0; i < 30; i++) {
      if (i == 0) {
        this.sessionKey += 'n';
      } else if (i == 20) {
        this.sessionKey += '#';
      }
      if (i % 16 == 13) {
        this.sessionKey += '@';
      } else if (i == 25) {
        this.sessionKey += "ley";
      }
    }
    initPaints();
    // The % 1024 keeps the suffix below 1024 for non-negative index; a negative index gives a
    // negative suffix.
    this.sessionKey += Integer.toString(index % 1024);
    // Created last so that it gets the finished key. drawOverlay and drawFrame both dereference
    // peakData, so no frame may draw before this completes.
    this.peakData = new PeakVisibility(context, this.sessionKey);
  }

  /**
   * Format 1 gives whole degrees plus minutes rounded to three decimals. Example: 35.5 gives
   * 35°30.0′. Any other format gives whole degrees, whole minutes and rounded seconds. Example:
   * 35.5 gives 35°30′0″. Minutes come from the absolute fractional part, so the sign appears only
   * on the degree part, as in -35°30′0″.
   */
  public static String formatCoordinate(double value, int format) {
    String degrees = (int) value + "°";
    double whole = (int) value;
    double minutes = Math.abs(value - whole) * 60.0D;
    if (format == 1) {
      degrees = degrees + Math.round(minutes * 1000.0D) / 1000.0F + "′";
    } else {
      degrees = degrees + (int) minutes + "′";
      double wholeMinutes = (int) minutes;
      degrees = degrees + Math.round((minutes - wholeMinutes) * 60.0D) + "″";
    }
    return degrees;
  }

  public final void drawOverlay(Canvas canvas) {
    // Fixed base offsets of 90°, 0° and 270° are added to the user's azimuth, index-1 and pitch
    // offsets. They are stored so the refresh calls below receive the same offsets.
    this.offsetAngles[0] = this.settings.azimuthOffset + 90.0F;
    this.offsetAngles[1] = this.settings.offsetAngle + 0.0F;
    this.offsetAngles[2] = this.settings.pitchOffset + 270.0F;
    // Magnetic declination from PeakVisibility is added to the raw azimuth only. The other two
    // channels pass through unchanged.
    this.viewAngles[0] = (this.sensorAngles[0] + this.peakData.mydeclination);
    this.viewAngles[1] = this.sensorAngles[1];
    this.viewAngles[2] = this.sensorAngles[2];
    if (this.hasSensorData) {
      // Java's float % keeps the sign of its left operand, so a negative sum stays negative rather
      // than wrapping into 0..360.
      this.displayAngles[0] = ((this.viewAngles[0] + this.offsetAngles[0]) % 360.0F);
      this.displayAngles[1] = (this.viewAngles[1] + this.offsetAngles[1]);
      this.displayAngles[2] = ((-this.viewAngles[2] + this.offsetAngles[2]) % 360.0F);
      // Pitch outside ±90° shows only an "E" marker at each enabled edge. Index 1 outside ±50°
      // (mod 180) keeps the pitch number but replaces the tilt value with "(E)".
      if ((this.displayAngles[2] <= 90.0F) && (this.displayAngles[2] >= -90.0F)) {
        if ((this.displayAngles[1] % 180.0F <= 50.0F) && (this.displayAngles[1] % 180.0F >= -50.0F)) {
          // The line is drawn only with previewHorizontal on, and only when pitch is within half
          // the vertical field or index 1 is within ±45°.
          if ((this.settings.previewHorizontal)
            && (((this.displayAngles[2] <= this.settings.zoomedVerticalAngle / 2.0F) && (this.displayAngles[2] >= -this.settings.zoomedVerticalAngle / 2.0F))
            || ((this.displayAngles[1] <= 45.0F) && (this.displayAngles[1] >= -45.0F)))) {
            float halfLength = (0.5F - this.horizonInset) * this.viewWidth;
            double centerX = this.viewWidth / 2;
            // The two endpoints lie at angles a+180° and a from the centre, where a is
            // displayAngles[1]. The line therefore tilts by that angle. Both ends share the same
            // vertical shift.
            double angle1 = this.displayAngles[1] + 180.0F;
            double cosValue1 = Math.cos(Math.toRadians(angle1));
            double sinValue1 = Math.sin(Math.toRadians(angle1));
            double angle2 = this.displayAngles[1];
            double cosValue2 = Math.cos(Math.toRadians(angle2));
            double sinValue2 = Math.sin(Math.toRadians(angle2));
            // The horizon line runs from the centre outward in both directions, (0.5 − horizonInset) ×
            // width each way. Example: width 1000 gives 375 px per side. It is shifted down by
            // roll × height / zoomedVerticalAngle. Example: 10° roll, height 1000, zoomedVerticalAngle 50 gives
            // 200 px.
            int lineStartX = (int) (cosValue1 * halfLength + centerX);
            int lineStartY = (int) (sinValue1 * halfLength + this.viewHeight / 2 + this.displayAngles[2] * this.viewHeight / this.settings.zoomedVerticalAngle);
            int lineEndX = (int) (this.viewWidth / 2 + cosValue2 * halfLength);
            int lineEndY = (int) (sinValue2 * halfLength + this.viewHeight / 2 + this.displayAngles[2] * this.viewHeight / this.settings.zoomedVerticalAngle);
            // Distance of index 1 from level, folded into 0..90. Example: 10° gives (280 % 180) −
            // 90 = 10, and −10° gives 80 − 90 = −10, so its absolute value is 10. Below 2° the
            // line is drawn in yellow, otherwise in red.
            float tiltFromLevel = Math.abs(-((this.displayAngles[1] + 270.0F) % 180.0F - 90.0F));
            canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, tiltFromLevel < 2.0F ? this.yellowPaint : this.redLinePaint);
          }
          this.labelPaint.setTextAlign(Paint.Align.CENTER);
          if (this.settings.previewPitchLeft) {
            // Labels sit 18 dp in from the edge. The pitch is 2 dp above mid-height and the tilt
            // is 14 dp below it, inside the panels drawn by drawFrame.
            canvas.drawText(Math.round(this.displayAngles[2]) + "°", 18.0F * this.settings.screenDensity, this.viewHeight / 2 - 2.0F * this.settings.screenDensity, this.labelPaint);
            canvas.drawText("(" + Math.round((this.displayAngles[1] + 270.0F) % 180.0F - 90.0F) + "°)", 18.0F * this.settings.screenDensity, 14.0F * this.settings.screenDensity + this.viewHeight / 2, this.labelPaint);
          }
          if (this.settings.previewPitchRight) {
            canvas.drawText(Math.round(this.displayAngles[2]) + "°", this.viewWidth - 18.0F * this.settings.screenDensity, this.viewHeight / 2 - 2.0F * this.settings.screenDensity, this.labelPaint);
            canvas.drawText("(" + Math.round((this.displayAngles[1] + 270.0F) % 180.0F - 90.0F) + "°)", this.viewWidth - 18.0F * this.settings.screenDensity, 14.0F * this.settings.screenDensity + this.viewHeight / 2, this.labelPaint);
          }
        } else {
          this.labelPaint.setTextAlign(Paint.Align.CENTER);
          if (this.settings.previewPitchLeft) {
            canvas.drawText(Math.round(this.displayAngles[2]) + "°", 18.0F * this.settings.screenDensity, this.viewHeight / 2 - 2.0F * this.settings.screenDensity, this.labelPaint);
            canvas.drawText("(E)", 18.0F * this.settings.screenDensity, 14.0F * this.settings.screenDensity + this.viewHeight / 2, this.labelPaint);
          }
          if (this.settings.previewPitchRight) {
            canvas.drawText(Math.round(this.displayAngles[2]) + "°", this.viewWidth - 18.0F * this.settings.screenDensity, this.viewHeight / 2 - 2.0F * this.settings.screenDensity, this.labelPaint);
            canvas.drawText("(E)", this.viewWidth - 18.0F * this.settings.screenDensity, 14.0F * this.settings.screenDensity + this.viewHeight / 2, this.labelPaint);
          }
        }
      } else {
        this.labelPaint.setTextAlign(Paint.Align.CENTER);
        if (this.settings.previewPitchLeft) {
          canvas.drawText("E", 18.0F * this.settings.screenDensity, this.viewHeight / 2, this.labelPaint);
        }
        if (this.settings.previewPitchRight) {
          canvas.drawText("E", this.viewWidth - 18.0F * this.settings.screenDensity, this.viewHeight / 2, this.labelPaint);
        }
      }
      // Eight 45° sectors centred on the compass points, with N wrapping across 0. The ranges
      // cover 0 up to 360.
      double azimuth = this.displayAngles[0];
      if ((azimuth >= 337.5D) || (azimuth < 22.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_N);
      } else if ((azimuth >= 22.5D) && (azimuth < 67.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_NE);
      } else if ((azimuth >= 67.5D) && (azimuth < 112.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_E);
      } else if ((azimuth >= 112.5D) && (azimuth < 157.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_SE);
      } else if ((azimuth >= 157.5D) && (azimuth < 202.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_S);
      } else if ((azimuth >= 202.5D) && (azimuth < 247.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_SW);
      } else if ((azimuth >= 247.5D) && (azimuth < 292.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_W);
      } else if ((azimuth >= 292.5D) && (azimuth < 337.5D)) {
        this.labelText = getResources().getString(R.string.Azimuth_NW);
      }
      if (this.settings.previewAzimuth) {
        canvas.drawText(Math.round(this.displayAngles[0]) + "° (" + this.labelText + ")", this.viewWidth / 2, 20.0F * this.settings.screenDensity, this.labelPaint);
      }
      // Resets alignment to LEFT, because labelPaint is shared and drawFrame's tick marks come
      // next frame.
      this.labelPaint.setTextAlign(Paint.Align.LEFT);
    } else if (this.startupFrames < 100) {
      this.startupFrames += 1;
    } else if (!this.warningShown) {
      this.handler.post(new Runnable() {
        @Override
        public final void run() {
          Toast.makeText(context, getResources().getString(R.string.Msg_MagneticSensor_Error3), Toast.LENGTH_LONG).show();
        }
      });
      this.warningShown = true;
    }
    // Cotangents of the half field angles scale tan(offset) so that an offset equal to the half
    // angle lands on the screen edge. Example: a vertical field of 90 gives cot 45° = 1, and a
    // pitch offset of 45° maps to y = 0.
    float halfX = this.settings.zoomedHorizontalAngle / 2.0F;
    double radHalfX = halfX * Math.PI / 180.0D;
    double cotHalfX = 1.0D / Math.tan(radHalfX);
    float halfY = this.settings.zoomedVerticalAngle / 2.0F;
    double radHalfY = halfY * Math.PI / 180.0D;
    double cotHalfY = 1.0D / Math.tan(radHalfY);
    // The band is drawn only when the feature is on and visible, a position source exists (a fix
    // with locationStatus > 0, or a manual position), and the loader state is 3, the state
    // drawFrame sets after a complete read.
    if ((this.settings.peakeyeStatus) && (this.settings.peakeyeVisible) && ((((this.hasGpsFix) && (this.settings.locationStatus > 0)) || (this.settings.userSetGps)) && (this.peakData.pefLoader.state == 3))) {
      float rowPitch = this.peakData.pefLoader.topPitch;
      int row = 0;
      // Rows run from the band's upper pitch down to its lower pitch in 1/cellsPerDegree degree steps. That
      // matches the row order written by the loader.
      while (rowPitch >= this.peakData.pefLoader.bottomPitch) {
        // Rows outside half the vertical field are skipped whole, so their columns are never
        // scanned.
        float pitchDiff = rowPitch - this.displayAngles[2];
        if ((pitchDiff >= -this.settings.zoomedVerticalAngle / 2.0F) && (pitchDiff <= this.settings.zoomedVerticalAngle / 2.0F)) {
          int col = 0;
          float colAzimuth = 0.0F;
          // Columns cover a full turn from 0° in 1/cellsPerDegree degree steps, so col reaches cellsPerDegree × 360 at
          // most. That is four times the bytes per row.
          while (colAzimuth < 360.0F) {
            // Only columns whose signed difference from the view azimuth lies within ±half the
            // horizontal field are decoded.
            float azimuthDiff = (float) PeakVisibility.angleDifference(this.displayAngles[0], colAzimuth);
            if ((azimuthDiff >= -this.settings.zoomedHorizontalAngle / 2.0F) && (azimuthDiff <= this.settings.zoomedHorizontalAngle / 2.0F)) {
              // each byte packs four 2-bit pixel types
              int pixelValue = this.peakData.pefLoader.pixelData[row][(col / 4)] & 0xFF;
              int pixelType;
              // The first column of each group takes the top two bits. Example: byte 180 gives
              // 180/64 = 2, 52/16 = 3, 4/4 = 1 and 180%4 = 0, so the four columns have types 2, 3,
              // 1 and 0.
              if (col % 4 == 0) {
                pixelType = pixelValue / 64;
              } else if (col % 4 == 1) {
                pixelType = pixelValue % 64 / 16;
              } else if (col % 4 == 2) {
                pixelType = pixelValue % 16 / 4;
              } else {
                pixelType = pixelValue % 4;
              }
              // Type 0 draws nothing. Types 1 to 3 are shown only when the distance settings allow
              // them, using the same 20 and 60 breakpoints as the peak marker colours.
              if (pixelType != 0) {
                Paint pixelPaint = null;
                if ((pixelType == 1) && (this.settings.distanceMin < 20.0F)) {
                  pixelPaint = this.peakPaint;
                } else if ((pixelType == 2) && (this.settings.distanceMin < 60.0F) && (this.settings.seekBarDistance > 20.0F)) {
                  pixelPaint = this.bluePaint;
                } else if ((pixelType == 3) && (this.settings.seekBarDistance > 60.0F)) {
                  pixelPaint = this.farPeakPaint;
                }
                if (pixelPaint != null) {
                  this.currentPaint = pixelPaint;
                  // The pitch and azimuth offsets are rounded to the nearest half-degree cell of
                  // the correction grid. azimuthDiff is stretched before pitchDiff is recomputed, and both use
                  // the uncorrected offsets for the lookup.
                  int gridRow = (int) ((this.peakData.pefLoader.gridTopPitch - pitchDiff) * this.peakData.pefLoader.gridCellsPerDegree + 0.5D);
                  // With azimuthDiff within ±half the horizontal field, gridCol runs from 0 to
                  // twice the field width. That stays inside the columns built in drawFrame only
                  // while zoomedHorizontalAngle is unchanged since the grid was built.
                  int gridCol = (int) ((this.peakData.pefLoader.gridMaxAzimuth - azimuthDiff) * this.peakData.pefLoader.gridCellsPerDegree + 0.5D);
                  azimuthDiff *= this.peakData.pefLoader.azimuthCorrection[gridRow][gridCol];
                  pitchDiff = this.peakData.pefLoader.pitchCorrection[gridRow][gridCol] * rowPitch - this.displayAngles[2];
                  // Example: zoomedHorizontalAngle 60 gives cot 30° = 1.732. An offset of 30° gives tan
                  // 0.577 × 1.732 + 1 = 2, i.e. the right edge. An offset of 0° lands at
                  // mid-width.
                  this.screenX = ((float) ((Math.tan(azimuthDiff * Math.PI / 180.0D) * cotHalfX + 1.0D) * this.viewWidth / 2.0D));
                  this.screenY = ((float) ((1.0D - Math.tan(pitchDiff * Math.PI / 180.0D) * cotHalfY) * this.viewHeight / 2.0D));
                  // Each visible cell is a square of screenDensity × peakTextScale pixels whose
                  // top-left corner is the projected point.
                  canvas.drawRect(this.screenX, this.screenY, this.settings.screenDensity * peakTextScale + this.screenX, this.settings.screenDensity * peakTextScale + this.screenY, this.currentPaint);
                }
              }
            }
            // The azimuth advances by repeated float addition, so after many steps colAzimuth can
            // drift slightly from col / cellsPerDegree.
            colAzimuth = 1.0F / this.peakData.pefLoader.cellsPerDegree + colAzimuth;
            col++;
          }
        }
        row++;
        rowPitch -= 1.0F / this.peakData.pefLoader.cellsPerDegree;
      }
    }
    // Reset every frame, so a frame that lists no peaks leaves it at -1 and the info panel is
    // skipped.
    this.centralPeak = -1;

    int textRow;
    // locationStatus −1 shows the GPS-off message and drops to 0 once a fix exists. 0 with a fix shows
    // the import hint and steps to 1, so the next frame takes the position branch.
    if (((!this.hasGpsFix) || (this.settings.locationStatus <= 0)) && ((!this.settings.userSetGps) || (this.peakData.isUpdatingGeoAr))) {
      canvas.drawRect(8.0F, this.viewHeight - 8 - 15.0F * this.settings.screenDensity * otherTextScale, this.settings.screenDensity * 210.0F * otherTextScale + 8.0F, this.viewHeight - 8, this.panelPaint);
      if (this.settings.locationStatus == -1) {
        canvas.drawText(getResources().getString(R.string.GPS_Unopen2), 10.0F, this.viewHeight - 10, this.gpsErrorPaint);
        if (this.hasGpsFix == true) {
          this.settings.locationStatus = 0;
        }
      } else if (this.settings.locationStatus == 0) {
        if (!this.hasGpsFix) {
          canvas.drawText(getResources().getString(R.string.GPS_Waiting), 10.0F, this.viewHeight - 10, this.waitingPaint);
        } else {
          canvas.drawText(getResources().getString(R.string.GPS_DataImport), 10.0F, this.viewHeight - 10, this.hintPaint);
          this.settings.locationStatus += 1;
        }
      }
      // Debug lines start one row down, because nothing is drawn at the top-left here.
      textRow = 1;
    } else {
      if (this.settings.previewGps) {
        // languageTags is compared as a bracketed string. Exactly "[zh]" and "[ja]" get the
        // narrower 112 dp panel, and all others get 135 dp.
        if ((this.settings.languageTags.equals("[zh]")) || (this.settings.languageTags.equals("[ja]"))) {
          canvas.drawRect(8.0F, this.viewHeight - 8 - 90.0F * this.settings.screenDensity * otherTextScale, this.settings.screenDensity * 112.0F * otherTextScale + 8.0F, this.viewHeight - 8, this.panelPaint);
        } else {
          canvas.drawRect(8.0F, this.viewHeight - 8 - 90.0F * this.settings.screenDensity * otherTextScale, this.settings.screenDensity * 135.0F * otherTextScale + 8.0F, this.viewHeight - 8, this.panelPaint);
        }
      }
      // Manual mode shows the stored position. gpsFormat 0 prints decimal degrees rounded to six
      // places; other values go through formatCoordinate.
      if (this.settings.userSetGps) {
        if (this.settings.previewGps) {
          if (this.settings.gpsFormat == 0) {
            canvas.drawText(context.getString(R.string.Latitude_s) + ": " + Math.round(this.settings.userLatitude * 1000000.0D) / 1000000.0D, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 75.0F * otherTextScale, this.coordPaint);
            canvas.drawText(context.getString(R.string.Longitude_s) + ": " + Math.round(this.settings.userLongitude * 1000000.0D) / 1000000.0D, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          } else {
            this.labelText = formatCoordinate(this.settings.userLatitude, this.settings.gpsFormat);
            canvas.drawText(context.getString(R.string.Latitude_s) + ": " + this.labelText, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 75.0F * otherTextScale, this.coordPaint);
            this.labelText = formatCoordinate(this.settings.userLongitude, this.settings.gpsFormat);
            canvas.drawText(context.getString(R.string.Longitude_s) + ": " + this.labelText, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          }
          // elevationBase only picks the caption. Both arms print userAltitude unchanged.
          if (this.settings.elevationBase == 0) {
            if (this.settings.unitFormat == 0) {
              canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " + Math.round(this.settings.userAltitude * 100.0D) / 100.0D + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
            } else {
              // 328.0839895 / 100 is 3.28084 ft per metre, kept to two decimals. Example: 1000 m
              // gives round(328083.99) = 328084, then 3280.84 ft.
              canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " + Math.round(this.settings.userAltitude * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
            }
          } else if (this.settings.unitFormat == 0) {
            canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " + Math.round(this.settings.userAltitude * 100.0D) / 100.0D + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
          } else {
            canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " + Math.round(this.settings.userAltitude * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
          }
          canvas.drawText(getResources().getString(R.string.Setting_UserSetGPS_L), 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.hintPaint);
        }
        // Called every frame in manual mode with the current view and offset angles, ahead of the
        // marker loop that reads its lists.
        this.peakData.refreshFromLocation(this.viewAngles, this.offsetAngles);
      } else {
        // This branch needs currentLocation set, since it is entered only with a fix and locationStatus >
        // 0, or in manual mode which takes the other arm.
        this.peakData.fixLatitude = (Math.round(this.currentLocation.getLatitude() * 1000000.0D) / 1000000.0D);
        this.peakData.fixLongitude = (Math.round(this.currentLocation.getLongitude() * 1000000.0D) / 1000000.0D);
        // altitude and elevation always differ by geoidElevation. Which one the reported altitude is
        // taken as depends on useSystemLocationManager, and the other is derived from it.
        if (this.settings.useSystemLocationManager) {
          // Example: useSystemLocationManager true, a reported altitude of 120 and geoidElevation
          // 30 give altitude 120 and elevation 90. With it false, they give elevation 120 and
          // altitude 150.
          this.peakData.altitude = (Math.round(this.currentLocation.getAltitude() * 100.0D) / 100.0D);
          this.peakData.elevation = (Math.round((this.currentLocation.getAltitude() - this.peakData.geoidElevation) * 100.0D) / 100.0D);
        } else {
          this.peakData.elevation = (Math.round(this.currentLocation.getAltitude() * 100.0D) / 100.0D);
          this.peakData.altitude = (Math.round((this.currentLocation.getAltitude() + this.peakData.geoidElevation) * 100.0D) / 100.0D);
        }
        this.peakData.accuracy = (Math.round(this.currentLocation.getAccuracy() * 100.0F) / 100.0F);
        this.peakData.fixTime = this.currentLocation.getTime();
        if (this.settings.previewGps) {
          if (this.settings.gpsFormat == 0) {
            canvas.drawText(context.getString(R.string.Latitude_s) + ": " + this.peakData.fixLatitude, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 75.0F * otherTextScale, this.coordPaint);
            canvas.drawText(context.getString(R.string.Longitude_s) + ": " + this.peakData.fixLongitude, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          } else {
            this.labelText = formatCoordinate(this.peakData.fixLatitude, this.settings.gpsFormat);
            canvas.drawText(context.getString(R.string.Latitude_s) + ": " + this.labelText, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 75.0F * otherTextScale, this.coordPaint);
            this.labelText = formatCoordinate(this.peakData.fixLongitude, this.settings.gpsFormat);
            canvas.drawText(context.getString(R.string.Longitude_s) + ": " + this.labelText, 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          }
          if (this.settings.elevationBase == 0) {
            if (this.settings.unitFormat == 0) {
              // When groundElevation is above the fix elevation, the ground value is shown in
              // brackets instead.
              if (this.peakData.groundElevation > this.peakData.elevation) {
                canvas.drawText(getResources().getString(R.string.Elevation_s) + ": [" + this.peakData.groundElevation + "m]", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              } else {
                canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " + this.peakData.elevation + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              }
              canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " + this.peakData.accuracy + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.coordPaint);
            } else {
              if (this.peakData.groundElevation > this.peakData.elevation) {
                canvas.drawText(getResources().getString(R.string.Elevation_s) + ": [" + Math.round(this.peakData.groundElevation * 328.0839895D) / 100.0D + "ft]", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              } else {
                canvas.drawText(getResources().getString(R.string.Elevation_s) + ": " + Math.round(this.peakData.elevation * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              }
              canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " + Math.round(this.peakData.accuracy * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.coordPaint);
            }
          } else {
            if (this.settings.unitFormat == 0) {
              canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " + this.peakData.altitude + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " + this.peakData.accuracy + "m", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.coordPaint);
            } else {
              canvas.drawText(getResources().getString(R.string.Altitude_s) + ": " + Math.round(this.peakData.altitude * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
              canvas.drawText(getResources().getString(R.string.Accuracy_s) + ": " + Math.round(this.peakData.accuracy * 328.0839895D) / 100.0D + "ft", 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.coordPaint);
            }
          }
          // HH:mm:ss in the default time zone, taken from the fix time in milliseconds.
          canvas.drawText(getResources().getString(R.string.Time_s) + ": " + this.timeFormat.format(Long.valueOf(this.peakData.fixTime)), 10.0F, this.viewHeight - 10 - this.settings.screenDensity * 15.0F * otherTextScale, this.coordPaint);
        }
        // Called every frame in automatic mode, after the fix fields above are stored, because the
        // marker loop below reads the lists it fills.
        this.peakData.refreshVisibility(this.viewAngles, this.offsetAngles);
      }
      // Walks from the last listed peak down to index 0, so lower indices are painted later and
      // end up on top.
      for (int i = this.peakData.listedCount - 1; i >= 0; i--) {
        this.screenX = ((float) ((Math.tan(this.peakData.listedPeaks[i].offsetH * Math.PI / 180.0D) * cotHalfX + 1.0D) * this.viewWidth / 2.0D));
        // Same projection as the band, using the peak's horizontal offset and elevation angle in
        // degrees. Example: ele 0 lands at mid-height.
        this.screenY = ((float) ((1.0D - Math.tan(this.peakData.listedPeaks[i].ele * Math.PI / 180.0D) * cotHalfY) * this.viewHeight / 2.0D));
        byte peakType = this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].type;
        // dist is in metres. Up to 20 km uses peakPaint, up to 60 km uses bluePaint, and anything
        // farther uses farPeakPaint.
        if (this.peakData.listedPeaks[i].dist <= 20000.0F) {
          this.currentPaint = this.peakPaint;
        } else if (this.peakData.listedPeaks[i].dist <= 60000.0F) {
          this.currentPaint = this.bluePaint;
        } else {
          this.currentPaint = this.farPeakPaint;
        }
        // A 3 dp ring in the distance colour with a 2 dp orange centre.
        canvas.drawCircle(this.screenX, this.screenY, this.settings.screenDensity * 3.0F, this.currentPaint);
        canvas.drawCircle(this.screenX, this.screenY, this.settings.screenDensity * 2.0F, this.orangePaint);
        // The listed type codes pick one of four label placements. Two go above the dot and are
        // rotated −45°: one at 25 dp, one at 25 dp plus a text row. Two go below and are rotated
        // +45°, at the same two distances. A type that no list names and whose last digit is above
        // 4 gets only the dot.
        if ((peakType == 11) || (peakType == 19) || (peakType == 31) || (peakType == 39) || (peakType == 51) || (peakType == 59)) {
          // The stalk starts 3 dp from the centre, at the ring's edge, and reaches the label base.
          this.labelBaseY = (this.screenY - 25.0F * this.settings.screenDensity - 18.0F * this.settings.screenDensity * peakTextScale);
          canvas.drawLine(this.screenX, this.screenY - 3.0F * this.settings.screenDensity, this.screenX, this.labelBaseY, this.currentPaint);
          // save and restore limit the rotation to this label. Without them, every later draw this
          // frame would be rotated.
          canvas.save();
          canvas.rotate(-45.0F, this.screenX, this.labelBaseY);
          // The background box is labelWidth × density × scale wide and 18 dp × scale tall,
          // centred on the base. The text is drawn 6 dp × scale below the base.
          canvas.drawRect(this.screenX, this.labelBaseY - 9.0F * this.settings.screenDensity * peakTextScale, this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].labelWidth * this.settings.screenDensity * peakTextScale + this.screenX, 9.0F * this.settings.screenDensity * peakTextScale + this.labelBaseY, this.overlayPaint);
          canvas.drawText(this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].title, this.screenX, this.settings.screenDensity * 6.0F * peakTextScale + this.labelBaseY, this.currentPaint);
          canvas.restore();
        } else if ((peakType == 12) || (peakType == 32) || (peakType == 52)) {
          this.labelBaseY = (this.screenY - 25.0F * this.settings.screenDensity);
          canvas.drawLine(this.screenX, this.screenY - 3.0F * this.settings.screenDensity, this.screenX, this.labelBaseY, this.currentPaint);
          canvas.save();
          canvas.rotate(-45.0F, this.screenX, this.labelBaseY);
          canvas.drawRect(this.screenX, this.labelBaseY - 9.0F * this.settings.screenDensity * peakTextScale, this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].labelWidth * this.settings.screenDensity * peakTextScale + this.screenX, 9.0F * this.settings.screenDensity * peakTextScale + this.labelBaseY, this.overlayPaint);
          canvas.drawText(this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].title, this.screenX, this.settings.screenDensity * 6.0F * peakTextScale + this.labelBaseY, this.currentPaint);
          canvas.restore();
        } else if ((peakType == 13) || (peakType == 21) || (peakType == 22) || (peakType == 29) || (peakType == 33) || (peakType == 41) || (peakType == 42) || (peakType == 49) || (peakType == 53) || (peakType == 61) || (peakType == 62) || (peakType == 69) || (peakType == 71) || (peakType == 72) || (peakType == 79)) {
          this.labelBaseY = (25.0F * this.settings.screenDensity + this.screenY);
          canvas.drawLine(this.screenX, this.settings.screenDensity * 3.0F + this.screenY, this.screenX, this.labelBaseY, this.currentPaint);
          canvas.save();
          canvas.rotate(45.0F, this.screenX, this.labelBaseY);
          canvas.drawRect(this.screenX, this.labelBaseY - 9.0F * this.settings.screenDensity * peakTextScale, this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].labelWidth * this.settings.screenDensity * peakTextScale + this.screenX, 9.0F * this.settings.screenDensity * peakTextScale + this.labelBaseY, this.overlayPaint);
          canvas.drawText(this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].title, this.screenX, this.settings.screenDensity * 6.0F * peakTextScale + this.labelBaseY, this.currentPaint);
          canvas.restore();
        } else if ((peakType == 14) || (peakType == 23) || (peakType == 24) || (peakType == 34) || (peakType == 43) || (peakType == 44) || (peakType == 54) || (peakType == 63) || (peakType == 64) || (peakType == 73) || (peakType == 74)) {
          this.labelBaseY = (18.0F * this.settings.screenDensity * peakTextScale + (25.0F * this.settings.screenDensity + this.screenY));
          canvas.drawLine(this.screenX, this.settings.screenDensity * 3.0F + this.screenY, this.screenX, this.labelBaseY, this.currentPaint);
          canvas.save();
          canvas.rotate(45.0F, this.screenX, this.labelBaseY);
          canvas.drawRect(this.screenX, this.labelBaseY - 9.0F * this.settings.screenDensity * peakTextScale, this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].labelWidth * this.settings.screenDensity * peakTextScale + this.screenX, 9.0F * this.settings.screenDensity * peakTextScale + this.labelBaseY, this.overlayPaint);
          canvas.drawText(this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].title, this.screenX, this.settings.screenDensity * 6.0F * peakTextScale + this.labelBaseY, this.currentPaint);
          canvas.restore();
        } else if (peakType % 10 <= 4) {
          this.labelBaseY = (18.0F * this.settings.screenDensity * peakTextScale + (25.0F * this.settings.screenDensity + this.screenY));
          canvas.drawLine(this.screenX, this.settings.screenDensity * 3.0F + this.screenY, this.screenX, this.labelBaseY, this.currentPaint);
          canvas.save();
          canvas.rotate(45.0F, this.screenX, this.labelBaseY);
          canvas.drawRect(this.screenX, this.labelBaseY - 9.0F * this.settings.screenDensity * peakTextScale, this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].labelWidth * this.settings.screenDensity * peakTextScale + this.screenX, 9.0F * this.settings.screenDensity * peakTextScale + this.labelBaseY, this.overlayPaint);
          canvas.drawText("*" + this.peakData.loadedPeaks[this.peakData.listedPeaks[i].peakIndex].title, this.screenX, this.settings.screenDensity * 6.0F * peakTextScale + this.labelBaseY, this.currentPaint);
          canvas.restore();
        }
        // The last index seeds the search. After that, only a strictly smaller |offsetH|
        // replaces it, so ties keep the higher index. It stays −1 when nothing is visible.
        if ((i == this.peakData.listedCount - 1) || (Math.abs(this.peakData.listedPeaks[i].offsetH) < Math.abs(this.peakData.listedPeaks[this.centralPeak].offsetH))) {
          this.centralPeak = i;
        }
      }
      // The nearest peak's title goes in a top-left box. textRow 2 moves the debug lines below it.
      if (this.peakData.nearestPeak != -1) {
        canvas.drawRect(10.0F * this.settings.screenDensity, 3.0F * this.settings.screenDensity, this.peakData.loadedPeaks[this.peakData.nearestPeak].labelWidth * this.settings.screenDensity * otherTextScale + 10.0F * this.settings.screenDensity, this.settings.screenDensity * 16.0F * otherTextScale + 3.0F * this.settings.screenDensity, this.panelPaint);
        canvas.drawText(this.peakData.loadedPeaks[this.peakData.nearestPeak].title, 10.0F * this.settings.screenDensity, this.settings.screenDensity * 13.0F * otherTextScale + 3.0F * this.settings.screenDensity, this.gpsErrorPaint);
        textRow = 2;
      } else {
        textRow = 1;
      }
      // A 140 dp-wide panel at bottom centre for the central peak. Its lines step up from the
      // bottom in 15 dp × scale rows.
      if ((this.centralPeak != -1) && (this.settings.previewPeakInfo)) {
        canvas.drawRect(this.viewWidth / 2 - 70.0F * this.settings.screenDensity * otherTextScale, this.viewHeight - 7 - this.settings.screenDensity * 90.0F * otherTextScale, 70.0F * this.settings.screenDensity * otherTextScale + this.viewWidth / 2, this.viewHeight - 8, this.panelPaint);
        canvas.drawText(this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].title, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 75.0F * otherTextScale, this.coordPaint);
        if (this.settings.unitFormat == 0) {
          this.labelText = getResources().getString(R.string.Elevation_s) + ":" + Math.round(this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].elv) + "m";
          // Elevation angle in degrees to one decimal. Example: alt 500 and dist 5000 give atan
          // 0.1 = 5.71°, shown as 5.7°.
          this.labelText += " (" + Math.round(Math.toDegrees(Math.atan(this.peakData.listedPeaks[this.centralPeak].alt / this.peakData.listedPeaks[this.centralPeak].dist)) * 10.0D) / 10.0F + "°)";
          canvas.drawText(this.labelText, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          // Under 2 km both the ground distance and the straight-line distance are shown. Example:
          // dist 1200 and alt 500 give √(1440000 + 250000) = 1300 m. Under 100 km the value has
          // one decimal, so 12345 m gives 12.3 km. Beyond that it is whole km.
          if (this.peakData.listedPeaks[this.centralPeak].dist < 2000.0F) {
            double distance3D = Math.pow(Math.pow(this.peakData.listedPeaks[this.centralPeak].alt, 2.0D) + Math.pow(this.peakData.listedPeaks[this.centralPeak].dist, 2.0D), 0.5D);
            this.labelText = getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist) + "m (" + Math.round(distance3D) + "m)";
          } else if (this.peakData.listedPeaks[this.centralPeak].dist < 100000.0F) {
            this.labelText = getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist / 100.0F) / 10.0F + "km";
          } else {
            this.labelText = getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist / 1000.0F) + "km";
          }
        } else {
          // Feet here use a factor of 3.28.
          this.labelText = (getResources().getString(R.string.Elevation_s) + ":" + Math.round(this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].elv * 3.28D) + "ft");
          this.labelText += " (" + Math.round(Math.toDegrees(Math.atan(this.peakData.listedPeaks[this.centralPeak].alt / this.peakData.listedPeaks[this.centralPeak].dist)) * 10.0D) / 10.0F + "°)";
          canvas.drawText(this.labelText, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 60.0F * otherTextScale, this.coordPaint);
          // 3048 m is 10000 ft, and 160926.939 m is about 100 miles. Between the two, dist ×
          // 0.006214 / 10 gives miles to one decimal. Example: 16093 m gives round(100.0) / 10 =
          // 10.0 mi.
          if (this.peakData.listedPeaks[this.centralPeak].dist < 3048.0F) {
            double distance3D = Math.pow(Math.pow(this.peakData.listedPeaks[this.centralPeak].alt, 2.0D) + Math.pow(this.peakData.listedPeaks[this.centralPeak].dist, 2.0D), 0.5D);
            this.labelText = getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist * 3.28D) + "ft (" + Math.round(distance3D * 3.28D) + "ft)";
          } else if (this.peakData.listedPeaks[this.centralPeak].dist < 160926.939D) {
            this.labelText = (getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist * 0.006214D) / 10.0F + "mi");
          } else {
            this.labelText = (getResources().getString(R.string.Distance_s) + ":" + Math.round(this.peakData.listedPeaks[this.centralPeak].dist * 0.0006214D) + "mi");
          }
        }
        canvas.drawText(this.labelText, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 45.0F * otherTextScale, this.coordPaint);
        // The extra lines are nested. The description is drawn only when the label exists, and the
        // source only when the description exists.
        String line2 = this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].label;
        if (line2 != null) {
          canvas.drawText(line2, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 30.0F * otherTextScale, this.coordPaint);
          String line3 = this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].description;
          if (line3 != null) {
            canvas.drawText(line3, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10 - this.settings.screenDensity * 15.0F * otherTextScale, this.coordPaint);
            String line4 = this.peakData.loadedPeaks[this.peakData.listedPeaks[this.centralPeak].peakIndex].source;
            if (line4 != null) {
              canvas.drawText(line4, this.viewWidth / 2 - this.settings.screenDensity * 68.0F * otherTextScale, this.viewHeight - 10, this.coordPaint);
            }
          }
        }
      }
      // Both currentLocation and previousLocation must be non-null here. Assigning shares the same
      // Location object, so later time comparisons see any change made to that object.
      if (!this.settings.userSetGps) {
        // staleFixFrames counts frames whose fix time hasn't changed, capped at 2001. Past 2000 the
        // waiting message replaces the welcome line.
        if (this.currentLocation.getTime() != this.previousLocation.getTime()) {
          this.previousLocation = this.currentLocation;
        } else if (this.staleFixFrames <= 2000L) {
          this.staleFixFrames += 1L;
        }
      }
      // With a stale fix the waiting message takes the bottom line. Otherwise the welcome line
      // appears, on its own small panel when the position panel is off.
      if ((!this.settings.userSetGps) && (this.staleFixFrames > 2000L)) {
        canvas.drawText(getResources().getString(R.string.GPS_Waiting), 10.0F, this.viewHeight - 10, this.waitingPaint);
      } else {
        if (!this.settings.previewGps) {
          canvas.drawRect(8.0F, this.viewHeight - 8 - 15.0F * this.settings.screenDensity * otherTextScale, this.settings.screenDensity * 110.0F * otherTextScale + 8.0F, this.viewHeight - 8, this.panelPaint);
        }
        canvas.drawText(getResources().getString(R.string.Msg_Trial_Welcome), 10.0F, this.viewHeight - 10, this.hintPaint);
      }
    }
    if (this.settings.debugBasic) {
      // Distance range, then the hide setting, then the priority mode. Priority values other than
      // 1 to 4 add nothing.
      this.labelText = (context.getString(R.string.Distance) + ":" + this.settings.distanceMin + "~" + this.settings.distanceMax);
      if (!this.settings.hideInvisiblePoints) {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Point_NoHide);
      } else {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Point_Hide);
      }
      if (this.settings.pointPriority == 1) {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Nearest);
      } else if (this.settings.pointPriority == 2) {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Farthest);
      } else if (this.settings.pointPriority == 3) {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Highest);
      } else if (this.settings.pointPriority == 4) {
        this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_VisiblePoint_Priority_Pitch);
      }
      // Debug lines stack at 16 × screenDensity × otherTextScale per row, each one incrementing textRow for the
      // next.
      canvas.drawText(this.labelText, 10.0F * this.settings.screenDensity, textRow * 16 * this.settings.screenDensity * otherTextScale + 3.0F * this.settings.screenDensity, this.debugPaint);
      textRow++;
    }

    if (this.settings.debugPoint) {
      // Listed against configured display count, then imported against configured import count.
      this.labelText = (context.getString(R.string.Setting_DebugMode_PeakAmount_DisplayAmount) + ":" + this.peakData.listedCount + "/" + this.settings.displayAmount);
      this.labelText += ";" + getResources().getString(R.string.Setting_DebugMode_PeakAmount_ImportAmount) + ":" + this.peakData.peaknum + "/" + this.settings.importAmount;
      canvas.drawText(this.labelText, 10.0F * this.settings.screenDensity, textRow * 16 * this.settings.screenDensity * otherTextScale + 3.0F * this.settings.screenDensity, this.debugPaint);
      textRow++;
    }

    // All eight flags set prints a single "All" label. Otherwise the peak and city groups collapse
    // to one word when both or all three members are set. hasListed decides whether a comma goes
    // before each entry.
    if (this.settings.debugLevel) {
      this.labelText = (getResources().getString(R.string.Setting_DebugMode_PointLevel) + ":");
      boolean hasListed = false;
      if ((this.settings.levelType11) && (this.settings.levelType12) && (this.settings.levelType10) && (this.settings.levelType21) && (this.settings.levelType20) && (this.settings.levelType30) && (this.settings.levelType40) && (this.settings.levelType50)) {
        this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_All);
      } else {
        if ((this.settings.levelType11) && (this.settings.levelType12) && (this.settings.levelType10)) {
          this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_AllPeak);
          hasListed = true;
        } else {
          if (this.settings.levelType11) {
            this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType11);
            hasListed = true;
          }
          if (this.settings.levelType12) {
            if (hasListed) {
              this.labelText += ",";
            }
            hasListed = true;
            this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType12);
          }
          if (this.settings.levelType10) {
            if (hasListed) {
              this.labelText += ",";
            }
            hasListed = true;
            this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType10);
          }
        }
        if ((this.settings.levelType21) && (this.settings.levelType20)) {
          if (hasListed) {
            this.labelText += ",";
          }
          hasListed = true;
          this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_AllCity);
        } else {
          if (this.settings.levelType21) {
            if (hasListed) {
              this.labelText += ",";
            }
            hasListed = true;
            this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType21);
          }
          if (this.settings.levelType20) {
            if (hasListed) {
              this.labelText += ",";
            }
            hasListed = true;
            this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_LevelType20);
          }
        }
        if (this.settings.levelType30) {
          if (hasListed) {
            this.labelText += ",";
          }
          hasListed = true;
          this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_AllIsland);
        }
        if (this.settings.levelType40) {
          if (hasListed) {
            this.labelText += ",";
          }
          hasListed = true;
          this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_AllLake);
        }
        if (this.settings.levelType50) {
          if (hasListed) {
            this.labelText += ",";
          }
          // The last entry leaves hasListed untouched, because nothing follows it.
          this.labelText += getResources().getString(R.string.Setting_DebugMode_PointLevel_AllBuilding);
        }
      }
      canvas.drawText(this.labelText, 10.0F * this.settings.screenDensity, textRow * 16 * this.settings.screenDensity * otherTextScale + 3.0F * this.settings.screenDensity, this.debugPaint);
      textRow++;
    }

    // Shows the loader state trail that drawFrame appends to debugLog.
    if (this.settings.debugOther) {
      canvas.drawText(this.peakData.debugLog, 10.0F * this.settings.screenDensity, textRow * 16 * this.settings.screenDensity * otherTextScale + 3.0F * this.settings.screenDensity, this.debugPaint);
    }
  }

  public final void drawFrame(Canvas canvas) {
    // The size is taken from the canvas every frame, so no surfaceChanged handling is needed for
    // it.
    this.viewWidth = canvas.getWidth();
    this.viewHeight = canvas.getHeight();
    // CLEAR mode replaces the previous frame's pixels with transparency. Plain drawColor with
    // TRANSPARENT would blend onto them and leave them visible.
    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    // Five horizontal lines at each sixth of the height, and nine vertical lines at odd
    // eighteenths of the width, one through the middle of each of nine equal columns. Integer
    // division truncates every position.
    if (this.settings.previewGrid) {
      canvas.drawLine(0.0F, this.viewHeight / 6, this.viewWidth, this.viewHeight / 6, this.gridPaint);
      canvas.drawLine(0.0F, 2 * this.viewHeight / 6, this.viewWidth, 2 * this.viewHeight / 6, this.gridPaint);
      canvas.drawLine(0.0F, 3 * this.viewHeight / 6, this.viewWidth, 3 * this.viewHeight / 6, this.gridPaint);
      canvas.drawLine(0.0F, 4 * this.viewHeight / 6, this.viewWidth, 4 * this.viewHeight / 6, this.gridPaint);
      canvas.drawLine(0.0F, 5 * this.viewHeight / 6, this.viewWidth, 5 * this.viewHeight / 6, this.gridPaint);
      canvas.drawLine(this.viewWidth / 18, 0.0F, this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(3 * this.viewWidth / 18, 0.0F, 3 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(5 * this.viewWidth / 18, 0.0F, 5 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(7 * this.viewWidth / 18, 0.0F, 7 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(9 * this.viewWidth / 18, 0.0F, 9 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(11 * this.viewWidth / 18, 0.0F, 11 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(13 * this.viewWidth / 18, 0.0F, 13 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(15 * this.viewWidth / 18, 0.0F, 15 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
      canvas.drawLine(17 * this.viewWidth / 18, 0.0F, 17 * this.viewWidth / 18, this.viewHeight, this.gridPaint);
    }
    // Readout panels are drawn here, before drawOverlay, so the text drawn there sits on top of
    // them.
    if (this.hasSensorData) {
      if (this.settings.previewPitchLeft) {
        canvas.drawRect(0.0F, this.viewHeight / 2 - 15.0F * this.settings.screenDensity, 40.0F * this.settings.screenDensity, this.viewHeight / 2 + 18.0F * this.settings.screenDensity, this.panelPaint);
        canvas.drawLine(0.0F, this.viewHeight / 2, 8.0F * this.settings.screenDensity, this.viewHeight / 2, this.labelPaint);
      }
      if (this.settings.previewPitchRight) {
        canvas.drawRect(this.viewWidth - 40.0F * this.settings.screenDensity, this.viewHeight / 2 - 15.0F * this.settings.screenDensity, this.viewWidth, this.viewHeight / 2 + 18.0F * this.settings.screenDensity, this.panelPaint);
        canvas.drawLine(this.viewWidth - 8.0F * this.settings.screenDensity, this.viewHeight / 2, this.viewWidth, this.viewHeight / 2, this.labelPaint);
      }
      if (this.settings.previewAzimuth) {
        canvas.drawRect(this.viewWidth / 2 - 35.0F * this.settings.screenDensity, 0.0F, this.viewWidth / 2 + 35.0F * this.settings.screenDensity, 25.0F * this.settings.screenDensity, this.panelPaint);
        canvas.drawLine(this.viewWidth / 2, 0.0F, this.viewWidth / 2, 8.0F * this.settings.screenDensity, this.labelPaint);
        canvas.drawLine(this.viewWidth / 2, this.viewHeight - 8.0F * this.settings.screenDensity, this.viewWidth / 2, this.viewHeight, this.labelPaint);
      }
    }
    if (this.settings.previewCentralPoint) {
      canvas.drawLine(this.viewWidth / 2 - 10.0F * this.settings.screenDensity, this.viewHeight / 2, this.viewWidth / 2 + 10.0F * this.settings.screenDensity, this.viewHeight / 2, this.labelPaint);
      canvas.drawLine(this.viewWidth / 2, this.viewHeight / 2 - 10.0F * this.settings.screenDensity, this.viewWidth / 2, this.viewHeight / 2 + 10.0F * this.settings.screenDensity, this.labelPaint);
    }
    // Runs only on a frame where the loader state differs from lastLevel, with the same position
    // conditions as the band and at least one latitude sample.
    if ((this.settings.peakeyeStatus) && (this.settings.peakeyeVisible) && (((this.hasGpsFix) && (this.settings.locationStatus > 0)) || (this.settings.userSetGps)) && (this.peakData.latSamples > 0) && (this.peakData.pefLoader.state != this.lastLevel)) {
      this.lastLevel = this.peakData.pefLoader.state;
      this.peakData.debugLog = (this.peakData.debugLog + "->" + this.lastLevel);
      // The file is read only when the new state is 1, and only if a nearest peak is known or
      // successCount is below 10. If the read throws, the state stays 2; the next frame records 2
      // in lastLevel and does not load again.
      if (((this.peakData.nearestPeak != -1) || (this.settings.successCount < 10)) && (this.lastLevel == 1)) {
        PefLoader p = this.peakData.pefLoader;
        p.state = 2;
        try {
          // The header is 16 bytes, of which only cellsPerDegree is kept. It is followed by the
          // top and bottom pitch as two 4-byte values, and the cell data starts at byte 24.
          DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(p.pefPath)));
          dis.readByte();
          dis.readByte();
          dis.readLong();
          p.cellsPerDegree = dis.readUnsignedByte();
          dis.readByte();
          dis.readByte();
          dis.readByte();
          dis.readShort();
          // DataInputStream reads big-endian ints. Each one goes through PefLoader.byteSwap before
          // Float.intBitsToFloat.
          p.topPitch = Float.intBitsToFloat(PefLoader.byteSwap(dis.readInt()));
          p.bottomPitch = Float.intBitsToFloat(PefLoader.byteSwap(dis.readInt()));
          // Each byte holds four 2-bit cells, so cellsPerDegree × 360 columns per full turn take cellsPerDegree × 90
          // bytes. rowCount includes both band edges. Example: cellsPerDegree 2, top 10, bottom -5 gives 31
          // rows of 180 bytes.
          p.columnCount = (p.cellsPerDegree * 90);
          // The (int) cast truncates, so a band span that is not a whole number of steps loses its
          // partial last row.
          p.rowCount = ((int) ((p.topPitch - p.bottomPitch) * p.cellsPerDegree) + 1);
          p.pixelData = ((byte[][]) Array.newInstance(Byte.TYPE, p.rowCount, p.columnCount));
          for (int row = 0; row < p.rowCount; row++) {
            for (int col = 0; col < p.columnCount; col++) {
              // A file shorter than rowCount × columnCount bytes throws EOFException. That skips
              // the close and leaves the state at 2.
              p.pixelData[row][col] = (byte) dis.readUnsignedByte();
            }
          }
          dis.close();
          // State 3 is the value drawOverlay waits for before it draws the band.
          p.state = 3;
        } catch (IOException ignored) {
        }
        // The correction grid is rebuilt after every load attempt, including one whose read
        // failed. It spans the loaded pitch band widened by zoomedVerticalAngle on each side. Entries are
        // 1.0 on the optical axis and grow toward the edges.
        float tanHalfY = (float) Math.tan(p.globals.zoomedVerticalAngle * Math.PI / 360.0D);
        float tanHalfX = (float) Math.tan(p.globals.zoomedHorizontalAngle * Math.PI / 360.0D);
        // correction grid is sampled every half degree
        int resolution = 2;
        p.gridCellsPerDegree = resolution;
        float pitchMargin = p.globals.zoomedVerticalAngle;
        p.gridTopPitch = p.topPitch + pitchMargin;
        float lowerPitch = p.bottomPitch - pitchMargin;
        p.gridBottomPitch = lowerPitch;
        float azimuthSpan = p.globals.zoomedHorizontalAngle;
        p.gridMaxAzimuth = azimuthSpan / 2.0F;
        float gridMinAzimuth = -azimuthSpan / 2.0F;
        if (p.gridTopPitch >= 90.0F) {
          p.gridTopPitch = 90.0F;
        } else {
          // Rounds to the nearest half degree. Example: 40.3 gives (int) 81.1 = 81, then 40.5.
          // Values at or above 90 are pinned to 90.
          p.gridTopPitch = (int) (p.gridTopPitch * resolution + 0.5D) / (float) resolution;
        }
        if (lowerPitch <= -90.0F) {
          p.gridBottomPitch = -90.0F;
        } else {
          // For the negative bounds usual here, subtracting 0.5 before truncation rounds away from
          // zero. Example: −35.3 gives (int) −71.1 = −71, then −35.5.
          p.gridBottomPitch = (int) (lowerPitch * resolution - 0.5D) / (float) resolution;
        }
        p.gridMaxAzimuth = (int) (p.gridMaxAzimuth * resolution + 0.5D) / (float) resolution;
        // Both width bounds are rounded outward to half degrees. The (int) cast truncates toward
        // zero, so -0.5 before the cast rounds the lower bound away from zero. Example:
        // zoomedHorizontalAngle 45 gives +22.5 and -22.5, so (45 × 2) + 1 = 91 columns.
        int gridCols = (int) ((p.gridMaxAzimuth - (int) (gridMinAzimuth * resolution - 0.5D) / (float) resolution) * resolution) + 1;
        // Example: band top 10, bottom -5 and zoomedVerticalAngle 30 give gridTopPitch 40 and gridBottomPitch -35,
        // so 75 × 2 + 1 = 151 rows.
        int gridRows = (int) ((p.gridTopPitch - p.gridBottomPitch) * resolution) + 1;
        p.azimuthCorrection = ((float[][]) Array.newInstance(Float.TYPE, gridRows, gridCols));
        p.pitchCorrection = ((float[][]) Array.newInstance(Float.TYPE, gridRows, gridCols));
        for (int ix = 0; ix < gridRows; ix++) {
          // Cosine of the row's pitch, from top to bottom in half-degree steps. It sets how much a
          // row's horizontal field narrows.
          float cosPitch = (float) Math.cos((p.gridTopPitch - (float) ix / p.gridCellsPerDegree) * Math.PI / 180.0D);
          for (int iy = 0; iy < gridCols; iy++) {
            // Cosine of the column's azimuth offset, from the right edge to the left.
            float cosAzimuth = (float) Math.cos((p.gridMaxAzimuth - (float) iy / p.gridCellsPerDegree) * Math.PI / 180.0D);
            // Example: zoomedVerticalAngle 40 with a column 30° off-axis gives cos 0.866 × tan 20° =
            // 0.315, atan 17.5°, and 40 / 35 = 1.14. At 0° the cosine is 1, atan(tan 20°) is 20°,
            // and the factor is exactly 1.
            p.pitchCorrection[ix][iy] = ((float) (p.globals.zoomedVerticalAngle / (Math.toDegrees(Math.atan(cosAzimuth * tanHalfY)) * 2.0D)));
            // Example: horizontal field 60 and row pitch 60 give cos 0.5 × tan 30° = 0.289, atan
            // 16.1°, and 60 / 32.2 = 1.86.
            p.azimuthCorrection[ix][iy] = ((float) (p.globals.zoomedHorizontalAngle / (Math.toDegrees(Math.atan(tanHalfX * cosPitch)) * 2.0D)));
          }
        }
        // The count is incremented on every attempt and written with commit, a synchronous write
        // on the drawing thread. It feeds the successCount < 10 check above.
        this.settings.successCount += 1;
        this.context.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Trial_PeakeyeCount", this.settings.successCount).commit();
      }
    }
    // Drawn after any load in this frame, so newly loaded data shows in the same frame.
    drawOverlay(canvas);
  }

  public final void initPaints() {
    // Example: peakTextSize 3 gives peakTextScale 1.0, and each step adds 0.25. peakTextScale scales peak labels and
    // markers, otherTextScale the panels and status text.
    this.peakTextScale = ((float) (0.25D * (1 + this.settings.peakTextSize)));
    this.otherTextScale = ((float) (0.25D * (1 + this.settings.otherTextSize)));

    this.labelPaint = new Paint();
    this.labelPaint.setAntiAlias(true);
    this.labelPaint.setColor(Color.BLACK);
    // labelPaint has no text scale and does not follow otherTextScale.
    this.labelPaint.setTextSize(this.settings.fontSize * this.settings.screenDensity);

    this.whitePaint = new Paint();
    this.whitePaint.setAntiAlias(true);
    this.whitePaint.setColor(Color.WHITE);

    this.panelPaint = new Paint();
    this.panelPaint.setAntiAlias(true);
    this.panelPaint.setColor(Color.WHITE);
    // Alpha 128 makes the panels half-transparent, so what lies behind stays visible.
    this.panelPaint.setAlpha(128);

    this.grayPaint = new Paint();
    this.grayPaint.setAntiAlias(true);
    this.grayPaint.setColor(Color.GRAY);

    this.gridPaint = new Paint();
    this.gridPaint.setAntiAlias(true);
    this.gridPaint.setColor(-986896);

    this.redLinePaint = new Paint();
    this.redLinePaint.setAntiAlias(true);
    this.redLinePaint.setColor(Color.RED);
    // The horizon paints are one density unit wide; the other paints keep the default hairline.
    this.redLinePaint.setStrokeWidth(this.settings.screenDensity);

    this.yellowPaint = new Paint();
    this.yellowPaint.setAntiAlias(true);
    this.yellowPaint.setColor(Color.YELLOW);
    this.yellowPaint.setStrokeWidth(this.settings.screenDensity);

    this.overlayPaint = new Paint();
    this.overlayPaint.setAntiAlias(true);
    this.overlayPaint.setColor(Color.WHITE);
    // The peak label background is more opaque than the panels, at alpha 192.
    this.overlayPaint.setAlpha(192);

    this.peakPaint = new Paint();
    this.peakPaint.setAntiAlias(true);
    this.peakPaint.setColor(Color.BLACK);
    // Peak paints use fontSize + 3, scaled by peakTextScale. The status paints below use
    // otherTextScale instead.
    this.peakPaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * peakTextScale);

    this.farPeakPaint = new Paint();
    this.farPeakPaint.setAntiAlias(true);
    this.farPeakPaint.setColor(Color.RED);
    this.farPeakPaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * peakTextScale);

    this.orangePaint = new Paint();
    this.orangePaint.setAntiAlias(true);
    this.orangePaint.setColor(-32768);
    this.orangePaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * peakTextScale);

    this.bluePaint = new Paint();
    this.bluePaint.setAntiAlias(true);
    this.bluePaint.setColor(Color.BLUE);
    this.bluePaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * peakTextScale);

    this.coordPaint = new Paint();
    this.coordPaint.setAntiAlias(true);
    this.coordPaint.setColor(Color.BLACK);
    this.coordPaint.setTextSize(this.settings.fontSize * this.settings.screenDensity * otherTextScale);

    this.gpsErrorPaint = new Paint();
    this.gpsErrorPaint.setAntiAlias(true);
    this.gpsErrorPaint.setColor(Color.RED);
    this.gpsErrorPaint.setTextSize(this.settings.fontSize * this.settings.screenDensity * otherTextScale);

    this.waitingPaint = new Paint();
    this.waitingPaint.setAntiAlias(true);
    this.waitingPaint.setColor(-3407668);
    this.waitingPaint.setTextSize(this.settings.fontSize * this.settings.screenDensity * otherTextScale);

    this.debugPaint = new Paint();
    this.debugPaint.setAntiAlias(true);
    this.debugPaint.setColor(-32768);
    this.debugPaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * otherTextScale);

    this.hintPaint = new Paint();
    this.hintPaint.setAntiAlias(true);
    this.hintPaint.setColor(Color.BLUE);
    // Sizes are fixed when this runs, so later changes to the font or scale settings take effect
    // only if initPaints runs again.
    this.hintPaint.setTextSize((this.settings.fontSize + 3) * this.settings.screenDensity * otherTextScale);
  }

  /**
   * Each channel keeps the last ten samples. The newest sample is blended with the previous one
   * using weight k = sensorSensitivity × 0.1 + 0.05 on the old value. The result is a mean of the ten with
   * the two lowest and two highest dropped. k stays below 1 only while sensorSensitivity is at most 9.
   * index must be 0..2.
   */
  public final float smoothAngle(int index, float angle) {
    // Shifts the history one place toward the end. The oldest sample drops off and slot 0 is freed
    // for the new value.
    for (int i = this.angleHistory[index].length - 2; i >= 0; i--) {
      this.angleHistory[index][(i + 1)] = this.angleHistory[index][i];
    }
    // Wrap case with an old value near 0 and a new one near 360. Example: k = 0.55, old 10, new
    // 350 gives 0.55 × 20 + 350 = 361, stored as 1.
    if ((this.angleHistory[index][1] < 20.0F) && (angle > 340.0F)) {
      this.angleHistory[index][0] = (float) ((this.settings.sensorSensitivity * 0.1D + 0.05D) * (this.angleHistory[index][1] + 360.0F - angle) + angle) % 360.0F;
    } else if ((this.angleHistory[index][1] > 340.0F) && (angle < 20.0F)) {
      // Opposite wrap. Example: k = 0.55, old 350, new 10 gives wrapped 370, then 0.55 × (−20) +
      // 370 = 359.
      float wrapped = angle + 360.0F;
      this.angleHistory[index][0] = (float) ((this.settings.sensorSensitivity * 0.1D + 0.05D) * (this.angleHistory[index][1] - wrapped) + wrapped) % 360.0F;
    } else {
      this.angleHistory[index][0] = (float) ((this.settings.sensorSensitivity * 0.1D + 0.05D) * (this.angleHistory[index][1] - angle) + angle);
    }
    // Sorting works on a copy, so the history keeps its time order.
    this.sortedAngles = this.angleHistory[index].clone();
    int needWrap = 0;
    // When any sample is above 340, the samples below 20 get +360. Example: 355 and 5 become 355
    // and 365, so they sort next to each other before the trimmed mean.
    for (int i = 0; i < this.sortedAngles.length; i++) {
      if (this.sortedAngles[i] > 340.0F) {
        needWrap = 1;
        break;
      }
    }
    if (needWrap == 1) {
      for (int i = 0; i < this.sortedAngles.length; i++) {
        if (this.sortedAngles[i] < 20.0F) {
          this.sortedAngles[i] += 360.0F;
        }
      }
    }
    Arrays.sort(this.sortedAngles);
    this.angleSum = 0.0F;
    for (int i = 2; i < this.sortedAngles.length - 2; i++) {
      this.angleSum += this.sortedAngles[i];
    }
    // Divides by six, the count of middle samples kept. The final % 360 folds lifted values back,
    // so a mean of 362 returns 2.
    this.angleSum /= this.sortedAngles.length - 4;
    return this.angleSum % 360.0F;
  }

  /**
   * Left empty: the size is re-read from the canvas on every frame.
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // Each surface creation starts a new drawing thread. The loop only runs while running is
    // true.
    new Thread(this).start();
  }

  /**
   * Left empty: running is not cleared here. While the surface is invalid, the loop in run skips
   * drawing until running is false.
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
  }

  @Override
  public final void run() {
    // Every pass locks, draws and posts one frame. There is no delay, so the frame rate depends on
    // lockCanvas.
    while (this.running) {
      if (this.surfaceHolder == null) break;
      Canvas canvas = null;
      try {
        // Locking an invalid surface is skipped. lockCanvas can still return null, which the null
        // checks below cover.
        if (this.surfaceHolder.getSurface().isValid()) {
          canvas = this.surfaceHolder.lockCanvas();
          // Holding the holder's lock while drawing matches the usual SurfaceView pattern for
          // serialising canvas use.
          synchronized (this.surfaceHolder) {
            if (canvas != null) {
              drawFrame(canvas);
            }
          }
        }
      } finally {
        // Posting in finally returns the canvas even if drawFrame throws, so the surface is not
        // left locked.
        if (canvas != null) {
          this.surfaceHolder.unlockCanvasAndPost(canvas);
        }
      }
    }
  }
}
