/*
 * Runs a camera view with a sensor-driven overlay that switches to a map when the phone is tilted,
 * keeping shared state in the GlobalVariable application object. Once camera and location
 * permissions are held, loadSettings fills that object and two timers start. onResume then
 * registers the accelerometer and magnetometer, builds the screen in setupCameraUi and registers
 * LocationReceiver, which feeds fixes into the SurfaceView1 overlay. onSensorChanged turns
 * readings into angles in surfaceView.sensorAngles and moves between layouts through viewState,
 * while onTouchEvent handles focus, pinch zoom and dragging. loadSettings must come before
 * setupCameraUi, which sizes every view from the screenDensity that loadSettings fills in.
 */
package com.LannoRex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.MapFragment;

import app.settings.CancelDialogListener;
import app.settings.DialogHost;
import app.settings.ExitOnClickListener;
import app.settings.GeoDataCheckTask;
import app.settings.MainActivityCallbacks;
import app.settings.RouteMapFragment;
import app.settings.NoOpCallback;
import app.settings.PageChangeListener;
import app.settings.PeakVisibility;
import app.settings.PefLoader;
import app.settings.RequestPermissionsListener;
import app.settings.ResolutionResultHandler;
import app.settings.SettingsActivity;
import app.settings.TrialAdLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MainActivity extends FragmentActivity implements SensorEventListener {
    /**
     * Shared request for the interstitial loads, both the first one in onCreate and the reload in
     * maybeShowAd when no ad is ready.
     */
    public static AdRequest adRequest;
    /**
     * Ad shown by maybeShowAd. While it is null, maybeShowAd starts a new load with TrialAdLoader
     * as the callback instead of showing anything.
     */
    public static InterstitialAd interstitialAd;
    public SurfaceView1 surfaceView;
    public RouteMapFragment mapController;
    public MapFragment mapFragment;
    public GlobalVariable globalVariable;
    /**
     * Passed to the SurfaceView1 constructor in setupCameraUi. onCreate sets it to 86400 before
     * any onResume builds the camera UI, and nothing else assigns it.
     */
    public int gpsPriority;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;
    /**
     * Only the values 1 and 2 are assigned, once in onCreate. At 2, onSensorChanged swaps the x
     * and y axes of both sensors before fusing them.
     */
    public int screenRotation;
    public LocationManager locationManager;
    public GoogleApiClient googleApiClient;
    public LocationReceiver locationReceiver;
    public DialogHost cameraPreview;
    public FrameLayout cameraLayout;
    public Dialog settingsDialog;
    public SettingsActivity settingsActivity;
    public ProgressBar progressSpinner;
    /**
     * Finger distance at the last applied zoom step. It is set when a second pointer goes down and
     * updated only when a move changes the span by more than 1 px, so slow pinches add up until
     * they pass that threshold.
     */
    public float lastPinchDistance;
    public float touchX;
    public float touchY;
    public TextView zoomLabel;
    public ImageView targetView;
    public Timer countdownTimer;
    public Timer networkTimer;
    public ImageButton peakeyeButton;
    public Handler mainHandler;
    public ImageButton lrPauseButton;
    public ImageButton udPauseButton;
    public SeekBar distanceSeekBar;
    public TextView distanceLabel;
    public ViewPager2 introPager;
    /**
     * Camera and map switching state for onSensorChanged: 2 is camera ready to open the map, 11 is
     * map opening, 12 is map shown and ready to return, 1 is camera returning. States 11 and 1
     * last one second, until a delayed runnable moves them to 12 and 2, so a shaky tilt cannot
     * flip the layout straight back.
     */
    public int viewState = 2;
    /**
     * Counts how often the map has settled into state 12. Above 10 the map no longer opens, and
     * each further map-zone sensor reading adds one.
     */
    public int mapRetryCount = 0;
    /**
     * Latest accelerometer and magnetometer vectors, axis-swapped when screenRotation is 2. The
     * two ready flags say each has been filled since the last onResume, and orientation is
     * computed only when both are true.
     */
    public float[] accelValues = new float[3];
    public float[] magnetValues = new float[3];
    public boolean accelReady = false;
    public boolean magnetReady = false;
    /**
     * Scratch outputs of SensorManager.getRotationMatrix and getOrientation, reused for each fused
     * reading. orientation holds azimuth, pitch and roll in radians, in that order.
     */
    public float[] rotationMatrix = new float[9];
    public float[] orientation = new float[3];
    /**
     * Set from serviceConnection. It is non-null only between onServiceConnected and
     * onServiceDisconnected, and serviceBound follows it.
     */
    public ForegroundService foregroundService = null;
    public boolean serviceBound = false;
    /**
     * One debounce timestamp shared by the four overlay buttons, so a tap on any of them also
     * blocks the others for the next 500 or 1000 ms, depending on which button is tapped second.
     */
    public long lastClickTime = 0L;
    public Camera camera = null;
    /**
     * Touch-gesture state for onTouchEvent. pointerCount tracks the fingers down, touchStill stays
     * true until the finger moves more than 5 px or a second finger lands, and zooming marks a
     * pinch so the finger left after it does not drag the view.
     */
    public int pointerCount = 0;
    public boolean touchStill = true;
    public boolean zooming = false;
    /**
     * Loaded from the Msg_Touch_Zoom_Flag preference. Once it is true, the zoom hint dialog in
     * onTouchEvent is not shown again.
     */
    public boolean zoomHintShown = false;
    /**
     * Seconds that TrialCountdownTask lets the process live: it loses 5 every 5 s, and System.exit
     * runs once it reaches 0. onResume resets it to 3600 and onPause to 180, so a paused app exits
     * after about three minutes (36 ticks) unless it is resumed.
     */
    public int remainingSeconds = 3600;
    /**
     * Wall-clock times of the last accepted accelerometer and magnetometer events. onSensorChanged
     * uses them to drop readings that come sooner than sensorDelay ms after the previous one of
     * the same sensor.
     */
    public long lastAccelTime = 0L;
    public long lastMagnetTime = 0L;
    /**
     * Compass calibration state. calibrationAlert is the dialog shown on low magnetometer accuracy
     * and calibrating is true while it is up. calibrationDone, once set on high accuracy, stays
     * true for this activity instance, so no new prompt opens after a completed calibration.
     */
    public AlertDialog calibrationAlert = null;
    public boolean calibrating = false;
    public boolean calibrationDone = false;
    /**
     * Receives the ForegroundService binding requested in onStart. On connect it stores the
     * service, marks it bound and starts location updates, so updates begin whether the binding or
     * the permission checks finish last.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ForegroundService service = ((ForegroundService.LocalBinder) iBinder).getService();
            MainActivity.this.foregroundService = service;
            MainActivity.this.serviceBound = true;
            if (service != null) {
                service.startLocationUpdates();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes onCreate and onRequestPermissionsResult skip
            // startLocationUpdates, and it makes onStop skip unbinding a connection that is
            // already gone.
            MainActivity.this.foregroundService = null;
            MainActivity.this.serviceBound = false;
        }
    };

    /**
     * Opens the camera and builds the whole camera screen in code: preview, overlay, six buttons,
     * spinner, zoom label, focus target, distance seek bar and label. It then wires their
     * listeners and the settings dialog's cancel handling. It runs on each onResume that passes
     * the useSystemLocationManager check, because onPause releases the camera and drops
     * cameraPreview, so every run makes fresh views and a new SettingsActivity. The declared
     * crypto and IO exceptions pass through to the catch blocks in onResume.
     */
    public final void setupCameraUi() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, IOException {
        Camera camera = null;
        try {
            // If Camera.open throws, the failure becomes a toast and camera stays null, which
            // leads to the no-camera branch at the end of this method.
            camera = Camera.open();
            if (Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X")) {
                camera.setDisplayOrientation(180);
            }
        } catch (Exception e) {
            Toast.makeText(this, com.LannoRex.R.string.ErrorMsg_OpenCamera, Toast.LENGTH_LONG).show();
        }
        if (camera != null && Build.MANUFACTURER.equals("LGE") && Build.MODEL.equals("Nexus 5X")) {
            camera.setDisplayOrientation(180);
        }
        this.camera = camera;
        if (camera != null) {
            cameraLayout = new FrameLayout(this);
            cameraLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            // DialogHost receives the opened camera and acts as the preview surface. Later code
            // reaches the camera, its holder, zoom, maxZoom and zoomSupported through this object.
            cameraPreview = new DialogHost(this, this.camera);
            cameraLayout.addView(cameraPreview);
            // The overlay is added after the preview, and setZOrderOnTop places its surface above
            // the window so the preview surface does not cover it. running is the flag that
            // onPause and the map switch later clear and restore.
            surfaceView = new SurfaceView1(this, gpsPriority);
            surfaceView.setZOrderOnTop(true);
            surfaceView.running = true;
            cameraLayout.addView(surfaceView);
            ImageButton exitButton = new ImageButton(this);
            exitButton.setImageResource(com.LannoRex.R.mipmap.exit);
            // Sizes and margins are in dp, multiplied by the screen density (screenDensity). At density
            // 2.0 a 55dp button is 110 px.
            FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            // The buttons form a grid from the bottom-right
            // corner with right margins of 10 and 70dp and bottom margins of 10, 70 and 130dp.
            exitParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            exitParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 10.0f), (int) (globalVariable.screenDensity * 10.0f));
            cameraLayout.addView(exitButton, exitParams);
            ImageButton settingsButton = new ImageButton(this);
            settingsButton.setImageResource(com.LannoRex.R.mipmap.setting);
            FrameLayout.LayoutParams settingsParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            settingsParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            settingsParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 70.0f), (int) (globalVariable.screenDensity * 10.0f));
            cameraLayout.addView(settingsButton, settingsParams);
            lrPauseButton = new ImageButton(this);
            lrPauseButton.setImageResource(com.LannoRex.R.mipmap.pauselr);
            FrameLayout.LayoutParams lrPauseParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            lrPauseParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lrPauseParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 10.0f), (int) (globalVariable.screenDensity * 130.0f));
            cameraLayout.addView(lrPauseButton, lrPauseParams);
            if (!globalVariable.previewPauseButton) {
                // INVISIBLE, so the button keeps its slot in the grid.
                lrPauseButton.setVisibility(View.INVISIBLE);
            }
            udPauseButton = new ImageButton(this);
            udPauseButton.setImageResource(com.LannoRex.R.mipmap.pauseud);
            udPauseButton.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams udPauseParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            udPauseParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            udPauseParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 70.0f), (int) (globalVariable.screenDensity * 130.0f));
            cameraLayout.addView(udPauseButton, udPauseParams);
            final ImageButton reloadButton = new ImageButton(this);
            reloadButton.setImageResource(com.LannoRex.R.mipmap.refresh);
            FrameLayout.LayoutParams reloadParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            reloadParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            reloadParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 10.0f), (int) (globalVariable.screenDensity * 70.0f));
            cameraLayout.addView(reloadButton, reloadParams);
            if (!globalVariable.previewReloadPeaks) {
                reloadButton.setVisibility(View.INVISIBLE);
            }
            peakeyeButton = new ImageButton(this);
            // The icon shows three states: empty while peakeyeStatus is false, peakeye_on when
            // status and peakeyeVisible are both true, and peakeye_off when status is true but
            // visible is false. The click handler below cycles from empty to on to off and back to
            // empty.
            peakeyeButton.setImageResource(!globalVariable.peakeyeStatus ? com.LannoRex.R.mipmap.empty : globalVariable.peakeyeVisible ? com.LannoRex.R.mipmap.peakeye_on : com.LannoRex.R.mipmap.peakeye_off);
            FrameLayout.LayoutParams peakeyeParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 55.0f), (int) (globalVariable.screenDensity * 55.0f));
            peakeyeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            peakeyeParams.setMargins(0, 0, (int) (globalVariable.screenDensity * 70.0f), (int) (globalVariable.screenDensity * 70.0f));
            cameraLayout.addView(peakeyeButton, peakeyeParams);
            if (!globalVariable.previewMountShape) {
                peakeyeButton.setVisibility(View.INVISIBLE);
            }
            // onSensorChanged shows this spinner while peakData.isUpdatingGeoAr is true and hides
            // it again once that flag clears.
            progressSpinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            progressSpinner.setVisibility(View.INVISIBLE);
            FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 100.0f), (int) (globalVariable.screenDensity * 100.0f));
            spinnerParams.gravity = Gravity.CENTER;
            cameraLayout.addView(progressSpinner, spinnerParams);
            zoomLabel = new TextView(this);
            zoomLabel.setTextColor(Color.WHITE);
            // Unit 2 in setTextSize is TypedValue.COMPLEX_UNIT_SP and gravity 5 is Gravity.RIGHT,
            // so zoom text such as "⊕2.0x" is right-aligned near the top-right corner, 30dp down.
            zoomLabel.setTextSize(2, 15.0f);
            zoomLabel.setGravity(5);
            FrameLayout.LayoutParams zoomLabelParams = new FrameLayout.LayoutParams((int) (200.0f * globalVariable.screenDensity), (int) (globalVariable.screenDensity * 100.0f));
            zoomLabelParams.gravity = Gravity.TOP | Gravity.RIGHT;
            zoomLabelParams.setMargins(0, (int) (globalVariable.screenDensity * 30.0f), (int) (globalVariable.screenDensity * 10.0f), 0);
            cameraLayout.addView(zoomLabel, zoomLabelParams);
            targetView = new ImageView(this);
            targetView.setImageResource(com.LannoRex.R.mipmap.target);
            FrameLayout.LayoutParams targetParams = new FrameLayout.LayoutParams((int) (globalVariable.screenDensity * 50.0f), (int) (globalVariable.screenDensity * 50.0f));
            targetParams.gravity = Gravity.CENTER;
            targetView.setVisibility(View.INVISIBLE);
            cameraLayout.addView(targetView, targetParams);
            // The bar runs from 0 to 100 and starts full, matching loadSettings, which sets
            // seekBarDistance to distanceMax. The 180 degree rotation mirrors the bar, so the
            // thumb of a full bar sits at the left end.
            distanceSeekBar = new SeekBar(this);
            distanceSeekBar.setMax(100);
            distanceSeekBar.setProgress(100);
            distanceSeekBar.setRotation(180.0f);
            distanceSeekBar.setVisibility(View.VISIBLE);
            // Seek bar width: half the screen less a margin, kept between 150dp and 300dp
            int width = (globalVariable.screenWidthPixels / 2) - ((int) (50.0f * globalVariable.screenDensity));
            // Worked example at density 3.0 on a 1080 px wide screen: 540 - 150 = 390 px, which is
            // below the 150dp floor of 450 px, so the bar is 450 px wide. On a 2400 px wide screen
            // at the same density the result is 1050 px, above the 300dp cap of 900 px, so the bar
            // becomes 900 px.
            if (((float) width) > globalVariable.screenDensity * 300.0f) {
                width = (int) (globalVariable.screenDensity * 300.0f);
            } else if (((float) width) < globalVariable.screenDensity * 150.0f) {
                width = (int) (globalVariable.screenDensity * 150.0f);
            }
            FrameLayout.LayoutParams seekBarParams = new FrameLayout.LayoutParams(width, (int) (globalVariable.screenDensity * 30.0f));
            seekBarParams.gravity = Gravity.TOP | Gravity.RIGHT;
            seekBarParams.setMargins(0, 0, 0, 0);
            cameraLayout.addView(distanceSeekBar, seekBarParams);
            if (!globalVariable.previewDistanceSeekbar) {
                distanceSeekBar.setVisibility(View.INVISIBLE);
            }
            distanceLabel = new TextView(this);
            distanceLabel.setTextColor(Color.BLUE);
            distanceLabel.setBackgroundColor(-2130706433);
            distanceLabel.setTextSize(2, 14.0f);
            // Gravity 3 is Gravity.LEFT. The label is 15dp narrower than the bar and sits 30dp
            // down, just under it. It stays hidden until the bar is touched or moved.
            distanceLabel.setGravity(3);
            FrameLayout.LayoutParams distanceLabelParams = new FrameLayout.LayoutParams(width - ((int) (15.0f * globalVariable.screenDensity)), (int) (globalVariable.screenDensity * 18.0f));
            distanceLabelParams.gravity = Gravity.TOP | Gravity.RIGHT;
            distanceLabelParams.setMargins((int) (5.0f * globalVariable.screenDensity), (int) (globalVariable.screenDensity * 30.0f), 0, 0);
            distanceLabel.setVisibility(View.INVISIBLE);
            cameraLayout.addView(distanceLabel, distanceLabelParams);
            // cameraLayout is kept in a field, so endIntro and the return from the map can put the
            // same view tree back with setContentView.
            setContentView(cameraLayout);
            settingsDialog = new Dialog(this);
            // The settings dialog works on the live preview and overlay. The dialog's cancel
            // listener below applies whatever the dialog changed in GlobalVariable.
            settingsActivity = new SettingsActivity(settingsDialog, getApplicationContext(), cameraPreview, surfaceView, this);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Settings are written first because System.exit ends the process without
                    // running onPause, which would otherwise save them.
                    MainActivity.this.saveSettings();
                    System.exit(0);
                }
            });
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opening settings also drops any intro pager, so onBackPressed behaves
                    // normally again. Peak loading is paused and the preview stopped until the
                    // dialog's cancel listener restarts both.
                    if (introPager != null) {
                        introPager = null;
                    }
                    surfaceView.peakData.paused = true;
                    SettingsActivity settings = settingsActivity;
                    DialogHost preview = settings.cameraPreview;
                    try {
                        preview.camera.stopPreview();
                    } catch (Exception e) {
                    }
                    settings.dialog.show();
                }
            });
            lrPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Worked example of the shared debounce: after a tap at 10,000 ms elapsed,
                    // this tap at 10,300 ms is dropped because 300 < 500. At 10,600 ms it passes
                    // and becomes the new lastClickTime.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                        return;
                    }
                    // Left-right pausing is refused until there is a GPS fix or a position set by
                    // the user (userSetGps). The refused click does not restart the debounce.
                    if (!surfaceView.hasGpsFix && !globalVariable.userSetGps) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The button is made unclickable while the flag and icon change and clickable
                    // again afterwards. A tap that finds it unclickable still reaches maybeShowAd.
                    if (lrPauseButton.isClickable()) {
                        lrPauseButton.setClickable(false);
                        // Pausing left-right movement shows the up-down pause button, and resuming
                        // hides it. onSensorChanged stops writing the azimuth while moveLeftRight
                        // is false, and onTouchEvent lets horizontal drags turn it instead.
                        if (globalVariable.moveLeftRight) {
                            globalVariable.moveLeftRight = false;
                            lrPauseButton.setImageResource(com.LannoRex.R.mipmap.playlr);
                            udPauseButton.setVisibility(View.VISIBLE);
                            if (globalVariable.toastPauseButton) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_Moving_LR_Stop, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            globalVariable.moveLeftRight = true;
                            lrPauseButton.setImageResource(com.LannoRex.R.mipmap.pauselr);
                            udPauseButton.setVisibility(View.INVISIBLE);
                            if (globalVariable.toastPauseButton) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_Moving_LR_Start, Toast.LENGTH_SHORT).show();
                            }
                        }
                        lrPauseButton.setClickable(true);
                    }
                    // Each click that passes the debounce and position checks may show an
                    // interstitial, subject to the count and interval rules in maybeShowAd.
                    maybeShowAd();
                }
            });
            udPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 500L) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (udPauseButton.isClickable()) {
                        udPauseButton.setClickable(false);
                        // With left-right also paused, pausing up-down stops onSensorChanged from
                        // updating pitch and roll. It also lets vertical drags in onTouchEvent
                        // change sensorAngles[2].
                        if (globalVariable.moveUpDown) {
                            globalVariable.moveUpDown = false;
                            udPauseButton.setImageResource(com.LannoRex.R.mipmap.playud);
                            if (globalVariable.toastPauseButton) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_Moving_UD_Stop, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            globalVariable.moveUpDown = true;
                            udPauseButton.setImageResource(com.LannoRex.R.mipmap.pauseud);
                            if (globalVariable.toastPauseButton) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_Moving_UD_Start, Toast.LENGTH_SHORT).show();
                            }
                        }
                        udPauseButton.setClickable(true);
                    }
                    maybeShowAd();
                }
            });
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Reload and the peakeye button use a longer 1000 ms window on the same
                    // lastClickTime.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (globalVariable.toastReloadPeaks) {
                        Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_ReloadPeaks, Toast.LENGTH_SHORT).show();
                    }
                    PeakVisibility loader = surfaceView.peakData;
                    // While settingsFileUpdated is true, the compass calibration prompt in
                    // onAccuracyChanged and the geo data check in TrialCountdownTask are held off.
                    // onResume raises the same flag when it restores a saved orientation.
                    if (!loader.settingsFileUpdated) {
                        loader.settingsFileUpdated = true;
                    }
                    maybeShowAd();
                }
            });
            peakeyeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    if (peakeyeButton.isClickable()) {
                        peakeyeButton.setClickable(false);
                        // Three-step cycle driven by two flags. Status false becomes status and
                        // visible both true; visible true becomes false; status true with visible
                        // false clears status. saveSettings stores both flags under Peakeye_Status
                        // and Peakeye_Visible.
                        if (!globalVariable.peakeyeStatus) {
                            globalVariable.peakeyeStatus = true;
                            globalVariable.peakeyeVisible = true;
                            peakeyeButton.setImageResource(com.LannoRex.R.mipmap.peakeye_on);
                            if (globalVariable.toastMountShape) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_MountShape_Show, Toast.LENGTH_SHORT).show();
                            }
                        } else if (globalVariable.peakeyeVisible) {
                            globalVariable.peakeyeVisible = false;
                            peakeyeButton.setImageResource(com.LannoRex.R.mipmap.peakeye_off);
                            if (globalVariable.toastMountShape) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_MountShape_Hide, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            globalVariable.peakeyeStatus = false;
                            peakeyeButton.setImageResource(com.LannoRex.R.mipmap.empty);
                            if (globalVariable.toastMountShape) {
                                Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Msg_MountShape_NoDownload, Toast.LENGTH_SHORT).show();
                            }
                        }
                        peakeyeButton.setClickable(true);
                    }
                    maybeShowAd();
                }
            });
            // Runs when the settings dialog is cancelled and applies its results. A language
            // change recreates the activity and a location priority change only asks for a
            // restart. The button visibilities follow the preview checkboxes, and the preview and
            // peak loading restart.
            settingsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    if (globalVariable.previousUserLanguage != globalVariable.userLanguage) {
                        // userLanguage 0 means the system language. applyLocale is called first in
                        // that case because loadSettings applies a locale only for non-zero
                        // values, so without this call the last explicit locale would stay in the
                        // resources.
                        if (globalVariable.userLanguage == 0) {
                            applyLocale();
                        }
                        recreate();
                    }
                    if (globalVariable.previousLocationPriority != globalVariable.locationPriority) {
                        Toast.makeText(getApplicationContext(), com.LannoRex.R.string.Setting_UserLocale_RestartApp, Toast.LENGTH_LONG).show();
                    }
                    if (globalVariable.previewPauseButton) {
                        lrPauseButton.setVisibility(View.VISIBLE);
                    } else {
                        // Hiding the left-right button also hides the up-down one, which is
                        // reached only through it.
                        lrPauseButton.setVisibility(View.INVISIBLE);
                        udPauseButton.setVisibility(View.INVISIBLE);
                    }
                    if (globalVariable.previewReloadPeaks) {
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        reloadButton.setVisibility(View.INVISIBLE);
                    }
                    if (globalVariable.previewMountShape) {
                        peakeyeButton.setVisibility(View.VISIBLE);
                    } else {
                        peakeyeButton.setVisibility(View.INVISIBLE);
                    }
                    if (globalVariable.previewDistanceSeekbar) {
                        distanceSeekBar.setVisibility(View.VISIBLE);
                    } else {
                        distanceSeekBar.setVisibility(View.INVISIBLE);
                    }
                    // The preview that the settings button stopped is reattached to its holder and
                    // restarted. Exceptions from the camera are caught and ignored, so the
                    // remaining steps still run.
                    DialogHost preview = cameraPreview;
                    try {
                        preview.camera.setPreviewDisplay(preview.holder);
                        preview.camera.startPreview();
                    } catch (Exception e) {
                    }
                    surfaceView.peakData.paused = false;
                    // When introRequested is set, it is cleared and the intro pages replace the
                    // camera layout.
                    if (globalVariable.introRequested) {
                        globalVariable.introRequested = false;
                        setupIntroPages();
                    }
                }
            });
            distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (distanceLabel.getVisibility() != View.VISIBLE) {
                        distanceLabel.setVisibility(View.VISIBLE);
                    }
                    float minDistance = globalVariable.distanceMin;
                    // The distance limit moves linearly from the minimum (distanceMin) to the
                    // maximum (distanceMax). With 0 and 100, progress 30 gives 30.
                    globalVariable.seekBarDistance = (globalVariable.distanceMax - minDistance) * progress / 100.0f + minDistance;
                    // Clamp example: with distanceMin 0 and distanceMax 100, progress 0 gives 0,
                    // which is at the minimum, so seekBarDistance becomes 1. The shown range
                    // therefore always ends above its start.
                    if (globalVariable.seekBarDistance <= minDistance) {
                        globalVariable.seekBarDistance = minDistance + 1.0f;
                    }
                    // Both floats are concatenated as they are, so the label reads the
                    // Display_DistanceRange text followed by, for example, "0.0 - 30.0".
                    distanceLabel.setText(getString(com.LannoRex.R.string.Display_DistanceRange) + globalVariable.distanceMin + " - " + globalVariable.seekBarDistance);
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                    distanceLabel.setVisibility(View.VISIBLE);
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                    // The label is removed (GONE) two seconds after the finger lifts.
                    // onProgressChanged and onStartTrackingTouch bring it back.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            distanceLabel.setVisibility(View.GONE);
                        }
                    }, 2000L);
                }
            });
        } else {
            // With no camera the activity finishes. onResume then finds cameraPreview still null
            // and unregisters the sensors.
            Toast.makeText(getApplicationContext(), com.LannoRex.R.string.ErrorMsg_NoCamera, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Drives the compass calibration prompt from magnetometer accuracy and ignores other sensors.
     * LOW opens the dialog, MEDIUM shows an encouraging toast while calibrating, and HIGH closes
     * the dialog and marks calibration done.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    // The prompt opens only when none is showing, detection is on in settings, no
                    // calibration is under way or finished, and peak loading is neither paused nor
                    // flagged by settingsFileUpdated. Back and outside touches cannot dismiss it;
                    // its Cancel button goes to CancelDialogListener.
                    if (this.calibrationAlert == null && globalVariable.compassCalibrationDetect && !this.calibrating && !this.calibrationDone) {
                        PeakVisibility loader = surfaceView.peakData;
                        if (!loader.settingsFileUpdated && !loader.paused) {
                            this.calibrating = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setView(LayoutInflater.from(this).inflate(com.LannoRex.R.layout.dialog_compasscalibration, null));
                            builder.setCancelable(false);
                            builder.setTitle(com.LannoRex.R.string.Compass_Calibration_Title);
                            builder.setNegativeButton(getString(com.LannoRex.R.string.Cancel), new CancelDialogListener(this));
                            this.calibrationAlert = builder.create();
                            this.calibrationAlert.show();
                        }
                    }
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    if (this.calibrating) {
                        Toast.makeText(this, com.LannoRex.R.string.Compass_Calibration_Keepgoing, Toast.LENGTH_LONG).show();
                    }
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    // calibrating also blocks the switch to the map in onSensorChanged, so
                    // clearing it here lets the map open again.
                    if (this.calibrating || this.calibrationAlert != null) {
                        this.calibrating = false;
                        this.calibrationDone = true;
                        this.calibrationAlert.cancel();
                        this.calibrationAlert = null;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sets up the window, the shared state, storage and the sensors, then either starts the app
     * directly or asks for missing permissions. The full start sequence appears in three places:
     * here when both permissions are already held, here on systems below API 23, and in
     * onRequestPermissionsResult after a grant. It calls loadSettings, starts location updates,
     * creates a RouteMapFragment and starts both timers.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE. It is requested before any content is set, as
        // the framework requires.
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The application object doubles as the settings store that this class and the views it
        // creates read.
        globalVariable = (GlobalVariable) getApplicationContext();
        // locationPriority is read here, before loadSettings runs, because
        // onRequestPermissionsResult uses it to decide whether fine location is required.
        globalVariable.locationPriority = getSharedPreferences("UserDefault", Context.MODE_PRIVATE).getInt("GPS_Priority_Spinner1", 1);
        // Stays false until permissions are confirmed. While it is false, onResume skips the
        // camera and sensors and onPause skips saving.
        globalVariable.useSystemLocationManager = false;
        locationReceiver = new LocationReceiver();
        WindowManager windowManager = (WindowManager) getSystemService("window");
        Configuration configuration = getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotation 0 or 180 with a landscape configuration, or rotation 90 or 270 with portrait,
        // means the device's natural orientation is landscape. Such devices get
        // screenRotation 2, and onSensorChanged swaps the sensor axes for them.
        int targetRotation = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 1;
        this.screenRotation = targetRotation;
        sensorManager = (SensorManager) getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The timer below clears it after ten minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Let the screen turn off again after ten minutes
        new CountDownTimer(600000L, 10000L) {
            @Override
            public final void onFinish() {
                // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, the flag added just
                // before the timer starts. The 10 s ticks do nothing.
                MainActivity.this.getWindow().clearFlags(128);
            }

            @Override
            public final void onTick(long millisUntilFinished) {
            }
        }.start();
        // Without write permission the app's own files directory is used. With it, the external
        // storage root is used only when a Lannorex/Debug folder exists there. Otherwise the files
        // directory is used and old external files are moved into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            globalVariable.storagePath = getFilesDir() + "";
            // migrateStorageFiles runs after storagePath is set. Without write permission it
            // returns without moving anything.
            migrateStorageFiles();
        } else {
            globalVariable.storagePath = Environment.getExternalStorageDirectory() + "/Lannorex/Debug";
            // The Debug folder only decides which root is used. Data paths elsewhere append
            // /Lannorex/... to storagePath, as onPause does for the .Peakeye cache.
            if (new File(globalVariable.storagePath).exists()) {
                globalVariable.storagePath = "" + Environment.getExternalStorageDirectory();
            } else {
                globalVariable.storagePath = getFilesDir() + "";
                migrateStorageFiles();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both lists are built from the permissions still missing. descList gets an
            // explanation only for permissions that the system says deserve a rationale. For
            // example, with both flagged the message is Msg_Permission_Declare, the camera text,
            // ", " and the GPS text.
            List<String> descList = new ArrayList<>();
            ArrayList<String> permissionList = new ArrayList<>();
            if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.CAMERA");
                if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                    descList.add(getString(com.LannoRex.R.string.Msg_Permission_Camera));
                }
            }
            if (checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                permissionList.add("android.permission.ACCESS_FINE_LOCATION");
                if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                    descList.add(getString(com.LannoRex.R.string.Msg_Permission_GPS));
                }
            }
            if (permissionList.size() > 0) {
                if (descList.size() > 0) {
                    String rationale = getString(com.LannoRex.R.string.Msg_Permission_Declare) + descList.get(0);
                    for (int i = 1; i < descList.size(); i++) {
                        rationale = rationale + ", " + descList.get(i);
                    }
                    // With a rationale, the request is left to RequestPermissionsListener, which
                    // receives permissionList, once the dialog's button is pressed. Without one,
                    // the system prompt opens at once with request code 124, which
                    // onRequestPermissionsResult checks.
                    DialogInterface.OnClickListener listener = new RequestPermissionsListener(this, permissionList);
                    new AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(com.LannoRex.R.string.Submit_Close, listener).setCancelable(false).create().show();
                } else {
                    requestPermissions(permissionList.toArray(new String[permissionList.size()]), 124);
                }
            } else {
                globalVariable.useSystemLocationManager = true;
                loadSettings();
                // Binding happens in onStart, after onCreate, so on this path the field is still
                // null, and onServiceConnected starts the updates once the service connects.
                ForegroundService service = foregroundService;
                if (service != null) {
                    service.startLocationUpdates();
                }
                mapController = new RouteMapFragment(getApplicationContext());
                countdownTimer = new Timer();
                networkTimer = new Timer();
                // TrialCountdownTask runs every 5 s after a 5 s delay, and NetworkCheckTask runs
                // every 20 s after 20 s. Both run on the Timers' own background threads, and
                // onDestroy cancels the two Timers.
                countdownTimer.schedule(new TrialCountdownTask(), 5000L, 5000L);
                networkTimer.schedule(new NetworkCheckTask(), 20000L, 20000L);
            }
        } else {
            globalVariable.useSystemLocationManager = true;
            loadSettings();
            mapController = new RouteMapFragment(getApplicationContext());
            countdownTimer = new Timer();
            networkTimer = new Timer();
            countdownTimer.schedule(new TrialCountdownTask(), 5000L, 5000L);
            networkTimer.schedule(new NetworkCheckTask(), 20000L, 20000L);
        }
        // This is the only assignment, and it comes before any onResume, so setupCameraUi passes
        // 86400 to SurfaceView1.
        gpsPriority = 86400;
        mainHandler = new Handler();
        // The ads SDK is initialised with an empty completion callback, and the first interstitial
        // load starts right away, with TrialAdLoader receiving the result.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        adRequest = builder.build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new TrialAdLoader(this));
    }

    /**
     * Undoes onResume when the camera screen was built. It stores zoom and orientation for the
     * next resume, stops the overlay and sensors, releases the camera, removes any map fragment
     * and saves settings. It then deletes stale cache files and unregisters LocationReceiver. The
     * whole block is skipped while useSystemLocationManager is false or no preview exists.
     */
    @Override
    public final void onPause() {
        super.onPause();
        remainingSeconds = 180;
        if (globalVariable.useSystemLocationManager && cameraPreview != null) {
            // Zoom is kept in GlobalVariable because the DialogHost holding it is discarded below.
            // onResume reapplies it only if it is larger than the new preview's zoom.
            globalVariable.cameraZoom = cameraPreview.zoom;
            // The orientation is cloned so later writes into surfaceView.sensorAngles cannot change the
            // saved copy.
            globalVariable.savedOrientation = surfaceView.sensorAngles.clone();
            surfaceView.running = false;
            sensorManager.unregisterListener(this);
            DialogHost preview = cameraPreview;
            if (preview != null) {
                // Releasing the camera and dropping cameraPreview makes the next onResume open the
                // camera again and build a fresh layout in setupCameraUi.
                preview.camera.release();
                preview.camera = null;
                cameraPreview = null;
            }
            if (mapFragment != null) {
                try {
                    // Any exception from removing the map fragment is ignored, so the remaining
                    // pause steps still run.
                    getFragmentManager().beginTransaction().remove(mapFragment).commit();
                } catch (Exception e) {
                }
            }
            saveSettings();
            // Delete cached Peakeye files older than 180 days
            Calendar cutoff = Calendar.getInstance();
            // The cutoff is 180 days before now. Files last modified
            // before it are deleted.
            cutoff.add(Calendar.DAY_OF_YEAR, -180);
            // Depth-first walk with an explicit stack: each popped folder's files go into the list
            // and its subfolders are pushed, so files at any depth are checked, while the folders
            // themselves are kept. A file last changed 200 days ago is deleted; one changed 100
            // days ago stays.
            File file = new File(globalVariable.storagePath + "/Lannorex/.Peakeye/");
            if (file.exists()) {
                List<File> files = new ArrayList<>();
                Stack<File> stack = new Stack<>();
                stack.clear();
                stack.push(file);
                while (!stack.isEmpty()) {
                    for (File entry : stack.pop().listFiles()) {
                        if (entry.isDirectory()) {
                            stack.push(entry);
                        } else {
                            files.add(entry);
                        }
                    }
                }
                for (int i = 0; i < files.size(); i++) {
                    File cachedFile = files.get(i);
                    if (cachedFile.exists() && new Date(cachedFile.lastModified()).before(cutoff.getTime())) {
                        cachedFile.delete();
                    }
                }
            }
            // Matches the registration in onResume. That registration happens only after a preview
            // was built, which is the same condition that guards this block.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
    }

    /**
     * Handles request code 124 and hands other codes to the superclass. A denial shows a dialog
     * that cannot be cancelled, whose button goes to ExitOnClickListener; a grant runs the same
     * start sequence as onCreate.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 124) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Integer> resultByPermission = new HashMap<>();
        resultByPermission.put("android.permission.CAMERA", PackageManager.PERMISSION_GRANTED);
        resultByPermission.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
        // Results overwrite the granted defaults, so only permissions in this request can turn
        // into denials. Example: the camera was already held, only location was asked for and
        // denied, and locationPriority is 1; the camera stays granted, location is not required,
        // and the app starts.
        for (int i = 0; i < permissions.length; i++) {
            resultByPermission.put(permissions[i], grantResults[i]);
        }
        // Both permissions default to granted, so a permission that was not part of the
        // request because it was already held counts as granted. The camera is always required.
        // Fine location is required only when locationPriority is 0.
        if (resultByPermission.get("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED || (globalVariable.locationPriority == 0 && resultByPermission.get("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)) {
            // false keeps onResume from building the camera screen while the denial dialog is up.
            globalVariable.useSystemLocationManager = false;
            Resources resources = getApplicationContext().getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(resources.getString(com.LannoRex.R.string.Msg_Permission_Denied_Title));
            builder.setMessage(resources.getString(com.LannoRex.R.string.Msg_Permission_Denied_Description));
            builder.setPositiveButton(resources.getString(com.LannoRex.R.string.Submit_Close), new ExitOnClickListener());
            builder.create().show();
            return;
        }
        globalVariable.useSystemLocationManager = true;
        loadSettings();
        ForegroundService service = foregroundService;
        if (service != null) {
            service.startLocationUpdates();
        }
        mapController = new RouteMapFragment(getApplicationContext());
        countdownTimer = new Timer();
        networkTimer = new Timer();
        countdownTimer.schedule(new TrialCountdownTask(), 5000L, 5000L);
        networkTimer.schedule(new NetworkCheckTask(), 20000L, 20000L);
    }

    /**
     * Restarts the sensors and the camera screen, then checks the location providers, restores the
     * zoom and orientation saved in onPause, and sets the pause buttons. All of this is skipped
     * until permissions have been handled, but the intro check at the end runs either way.
     */
    @Override
    public final void onResume() {
        super.onResume();
        remainingSeconds = 3600;
        if (globalVariable.useSystemLocationManager) {
            // Clearing both flags makes onSensorChanged wait for a fresh reading from each sensor
            // before it computes angles again.
            accelReady = false;
            magnetReady = false;
            // registerListener takes microseconds and sensorDelay is in milliseconds. The default
            // SensorSensitivity 4 gives sensorDelay (4 + 1) * 20 = 100 ms, which is 100000
            // microseconds.
            sensorManager.registerListener(this, accelerometer, globalVariable.sensorDelay * 1000);
            sensorManager.registerListener(this, magnetometer, globalVariable.sensorDelay * 1000);
            try {
                // Each checked exception that setupCameraUi declares is reported in a toast by its
                // class name, and startup then goes on with whatever was built.
                setupCameraUi();
            } catch (InvalidKeyException e) {
                Toast.makeText(this, "[Error] InvalidKeyException", Toast.LENGTH_LONG).show();
            } catch (NoSuchAlgorithmException e2) {
                Toast.makeText(this, "[Error] NoSuchAlgorithmException", Toast.LENGTH_LONG).show();
            } catch (NoSuchPaddingException e3) {
                Toast.makeText(this, "[Error] NoSuchPaddingException", Toast.LENGTH_LONG).show();
            } catch (IllegalBlockSizeException e4) {
                Toast.makeText(this, "[Error] IllegalBlockSizeException", Toast.LENGTH_LONG).show();
            } catch (BadPaddingException e5) {
                Toast.makeText(this, "[Error] BadPaddingException", Toast.LENGTH_LONG).show();
            } catch (IOException e6) {
                Toast.makeText(this, "[Error] IOException", Toast.LENGTH_LONG).show();
            }
            // Without a camera setupCameraUi has finished the activity and built no preview.
            if (cameraPreview == null) {
                sensorManager.unregisterListener(this);
                return;
            }
            // The action matches the broadcasts that LocationReceiver handles, which carry a
            // Location under the extra "com.LannoRex.location".
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("com.LannoRex.broadcast"));
            // locationStatus records the location situation: 0 when a GPS or network provider is on, -1
            // when both are off, and -2 when no location permission is held.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) getSystemService("location");
                boolean gpsEnabled = locationManager.isProviderEnabled("gps");
                boolean networkEnabled = locationManager.isProviderEnabled("network");
                // Either provider is enough for status 0. When neither is on, status is -1, and
                // the Play services prompt below is also offered when gpsDetect is set.
                if (gpsEnabled || networkEnabled) {
                    globalVariable.locationStatus = 0;
                } else {
                    // googleApiClient is assigned only here and never cleared, so the prompt is
                    // set up once per activity instance, and later resumes with location off do
                    // not ask again.
                    if (globalVariable.gpsDetect && googleApiClient == null) {
                        // Ask Play services to offer turning on location
                        googleApiClient = new GoogleApiClient.Builder(this)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(new MainActivityCallbacks(this))
                                .addOnConnectionFailedListener(new NoOpCallback())
                                .build();
                        googleApiClient.connect();
                        LocationRequest locationRequest = LocationRequest.create();
                        // Priority 100 is LocationRequest.PRIORITY_HIGH_ACCURACY. The settings
                        // request, built with setAlwaysShow(true), is checked through the client,
                        // and ResolutionResultHandler receives the outcome.
                        locationRequest.setPriority(100);
                        locationRequest.d();
                        locationRequest.j = 5000L;
                        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                                .addLocationRequest(locationRequest)
                                .setAlwaysShow(true)
                                .build();
                        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest)
                                .setResultCallback(new ResolutionResultHandler(this));
                    }
                    globalVariable.locationStatus = -1;
                }
            } else {
                globalVariable.locationStatus = -2;
            }
            // Calendar field 1 is Calendar.YEAR. Once the year is past the one in the condition,
            // each resume that reaches this point opens a version-expired dialog that cannot be
            // cancelled, with its button handled by ExitOnClickListener.
            if (Calendar.getInstance().get(1) > 2024) {
                Resources resources = getApplicationContext().getResources();
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setCancelable(false);
                builder2.setTitle(resources.getString(com.LannoRex.R.string.Msg_VersionExpired_Title));
                builder2.setMessage(resources.getString(com.LannoRex.R.string.Msg_VersionExpired_Description));
                builder2.setPositiveButton(resources.getString(com.LannoRex.R.string.Submit_Close), new ExitOnClickListener());
                builder2.create().show();
            }
            // Restore the camera zoom saved in onPause
            int savedZoom = globalVariable.cameraZoom;
            // A saved zoom is restored only if it is above 0 and above the new preview's value.
            // The label turns red (-65536) at half of maxZoom or more and stays white (-1) below
            // that.
            if (savedZoom > cameraPreview.zoom && savedZoom > 0) {
                cameraPreview.applyZoom();
                cameraPreview.zoom = globalVariable.cameraZoom;
                zoomLabel.setVisibility(View.VISIBLE);
                zoomLabel.setTextColor(((double) cameraPreview.zoom) < ((double) cameraPreview.maxZoom) * 0.5d ? -1 : -65536);
                globalVariable.cameraZoomRatio = cameraPreview.zoomRatio(cameraPreview.zoom);
                // The narrowed field of view is 2 times atan(tan(angle / 2) / ratio). Example:
                // horizontalAngle 60 at zoom ratio 2 gives tan 30° = 0.577, divided by 2 is 0.289,
                // atan is 16.1°, doubled about 32.2°.
                globalVariable.zoomedHorizontalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.horizontalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                globalVariable.zoomedVerticalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.verticalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                if (globalVariable.cameraZoomRatio >= 0.0f) {
                    zoomLabel.setText("\u2295" + globalVariable.cameraZoomRatio + "x");
                }
                maybeShowAd();
            }
            SurfaceView1 view = surfaceView;
            // The saved orientation is put back only with a usable position: a GPS fix while
            // locationStatus is above 0, or a user-set position while peak loading is not paused.
            // What is assigned is the copy that onPause cloned. The pause icons are then set to
            // match moveLeftRight and moveUpDown, and settingsFileUpdated is raised.
            if ((view.hasGpsFix && globalVariable.locationStatus > 0) || (globalVariable.userSetGps && !view.peakData.paused)) {
                view.sensorAngles = globalVariable.savedOrientation;
                if (globalVariable.moveLeftRight) {
                    lrPauseButton.setImageResource(com.LannoRex.R.mipmap.pauselr);
                    udPauseButton.setVisibility(View.INVISIBLE);
                } else {
                    lrPauseButton.setImageResource(com.LannoRex.R.mipmap.playlr);
                    udPauseButton.setVisibility(View.VISIBLE);
                }
                if (globalVariable.moveUpDown) {
                    udPauseButton.setImageResource(com.LannoRex.R.mipmap.pauseud);
                } else {
                    udPauseButton.setImageResource(com.LannoRex.R.mipmap.playud);
                }
                surfaceView.peakData.settingsFileUpdated = true;
            } else if (!(globalVariable.moveLeftRight && globalVariable.moveUpDown)) {
                globalVariable.moveLeftRight = true;
                globalVariable.moveUpDown = true;
                lrPauseButton.setImageResource(com.LannoRex.R.mipmap.pauselr);
                udPauseButton.setImageResource(com.LannoRex.R.mipmap.pauseud);
                udPauseButton.setVisibility(View.INVISIBLE);
            }
        }
        // The intro pages replace the camera layout until introFlag has been set.
        if (!globalVariable.introFlag) {
            setupIntroPages();
        }
    }

    /**
     * Fuses accelerometer and magnetometer readings into an orientation, updates the overlay's
     * angles and the spinner, and uses the roll to switch between the camera and map layouts. A
     * throttled reading returns before any of this. The fusion and layout logic run only once both
     * sensors have reported since onResume.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        float oldX;
        Sensor sensor = event.sensor;
        if (sensor == this.accelerometer) {
            long currentTimeMillis = System.currentTimeMillis();
            // Each sensor is handled at most once every sensorDelay milliseconds, on top of the
            // sampling period requested in onResume.
            if (currentTimeMillis - this.lastAccelTime < globalVariable.sensorDelay) {
                return;
            }
            this.lastAccelTime = currentTimeMillis;
            System.arraycopy(event.values, 0, accelValues, 0, event.values.length);
            // The swap maps (x, y) to (y, -x), so an accelerometer reading of (3, 4, 9.8) becomes
            // (4, -3, 9.8). Both sensors get the same swap, which keeps the rotation matrix
            // consistent.
            if (this.screenRotation == 2) {
                oldX = this.accelValues[0];
                this.accelValues[0] = this.accelValues[1];
                this.accelValues[1] = -oldX;
            }
            this.accelReady = true;
        } else if (sensor == this.magnetometer) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastMagnetTime < globalVariable.sensorDelay) {
                return;
            }
            this.lastMagnetTime = currentTimeMillis;
            System.arraycopy(event.values, 0, this.magnetValues, 0, event.values.length);
            if (this.screenRotation == 2) {
                oldX = this.magnetValues[0];
                this.magnetValues[0] = this.magnetValues[1];
                this.magnetValues[1] = -oldX;
            }
            this.magnetReady = true;
            // From the first accepted magnetometer reading on, the overlay is marked as having
            // compass data.
            this.surfaceView.hasSensorData = true;
        }
        if (this.accelReady && this.magnetReady) {
            SensorManager.getRotationMatrix(this.rotationMatrix, null, this.accelValues, this.magnetValues);
            SensorManager.getOrientation(this.rotationMatrix, this.orientation);
            SurfaceView1 surfaceView1 = this.surfaceView;
            float[] orientationRadians = this.orientation;
            // The azimuth is normalised to 0 to 360 before smoothing, so -90 degrees becomes 270.
            // While left-right is paused it is not written, which leaves it to drags in
            // onTouchEvent.
            if (surfaceView1.settings.moveLeftRight) {
                float azimuth = ((float) (Math.toDegrees(orientationRadians[0]) + 360.0d)) % 360.0f;
                surfaceView1.sensorAngles[0] = surfaceView1.smoothAngle(0, azimuth);
            }
            // Pitch, in the -90 to 90 range that getOrientation gives, and the normalised roll
            // keep updating while either movement is live. They freeze only when both pauses are
            // on.
            if (surfaceView1.settings.moveUpDown || surfaceView1.settings.moveLeftRight) {
                float pitch = (float) Math.toDegrees(orientationRadians[1]);
                surfaceView1.sensorAngles[1] = surfaceView1.smoothAngle(1, pitch);
                float roll = ((float) (Math.toDegrees(orientationRadians[2]) + 360.0d)) % 360.0f;
                surfaceView1.sensorAngles[2] = surfaceView1.smoothAngle(2, roll);
            }
            if (this.surfaceView.peakData.isUpdatingGeoAr) {
                this.progressSpinner.setVisibility(View.VISIBLE);
            } else if (this.progressSpinner.getVisibility() == View.VISIBLE) {
                this.progressSpinner.setVisibility(View.INVISIBLE);
            }
            // Tilt of the device: pointing down switches to the map, raising it back returns to the camera
            float roll = ((float) (Math.toDegrees((double) this.orientation[2]) + 360.0d)) % 360.0f;
            // Worked numbers with pitchOffset 0: the normalised roll lies in [0, 360), so yaw lies in
            // (-90, 270]. A roll of 270 gives yaw 0, which is the camera zone. A roll of 180 gives
            // yaw 90, which is the map zone. Java's % keeps the sign, so yaw can be negative.
            float yaw = (-roll + (globalVariable.pitchOffset + 270.0f)) % 360.0f;
            Handler handler;
            Runnable settleViewState;
            // The zones have hysteresis: yaw at or beyond ±80 asks for the map, and the view
            // returns to the camera only from state 12 with yaw between -30 and 50. Example: yaw
            // 60 while the map is shown changes nothing, and yaw 40 returns to the camera.
            if (!(yaw >= 80.0f) && !(yaw <= -80.0f)) {
                if (!(yaw <= 50.0f) || !(yaw >= -30.0f) || this.viewState != 12) {
                    return;
                }
                // State 1 blocks reopening the map for one second, until the runnable posted at
                // the end sets state 2.
                this.viewState = 1;
                if (this.mapFragment != null) {
                    try {
                        getFragmentManager().beginTransaction().remove(this.mapFragment).commit();
                    } catch (Exception e) {
                    }
                }
                // Dropping the map reference makes the next setupMap start over on the new
                // fragment.
                this.mapController.googleMap = null;
                this.surfaceView.running = true;
                // The camera preview that stopped when the map opened is restarted and the saved
                // cameraLayout is put back. Exceptions from the camera are ignored.
                DialogHost preview = this.cameraPreview;
                try {
                    preview.camera.setPreviewDisplay(preview.holder);
                    preview.camera.startPreview();
                } catch (Exception e) {
                }
                setContentView(this.cameraLayout);
                handler = new Handler();
                settleViewState = new Runnable() {
                    @Override
                    public final void run() {
                        viewState = 2;
                    }
                };
            } else {
                // After more than ten map openings the map stays closed for this activity
                // instance. Each further map-zone reading raises the counter, so
                // ErrorMsg_Map_ExceedLimit appears while the count is 11 to 14, four readings in
                // all, and then stays quiet.
                if (this.mapRetryCount > 10) {
                    if (this.mapRetryCount < 15) {
                        Toast.makeText(this, com.LannoRex.R.string.ErrorMsg_Map_ExceedLimit, Toast.LENGTH_LONG).show();
                    }
                    this.mapRetryCount++;
                    return;
                }
                // Only state 2 may open the map, so readings in states 11 or 12, and in the second
                // after a return, do nothing here.
                if (this.viewState != 2) {
                    return;
                }
                SurfaceView1 view = this.surfaceView;
                // The map opens only while the overlay is running, MapDisplay_bool is on, peak
                // loading is not paused, no calibration dialog is up, and there is a position:
                // either a GPS fix with locationStatus above 0, or userSetGps (loaded from the
                // UserSetGPS preference).
                if (!view.running || !globalVariable.mapDisplay || view.peakData.paused || (!view.hasGpsFix || globalVariable.locationStatus <= 0) && !globalVariable.userSetGps || this.calibrating) {
                    return;
                }
                // State 11 lasts one second, until the posted runnable counts the opening and sets
                // 12. During that second a level phone cannot bring the camera back.
                this.viewState = 11;
                view.running = false;
                DialogHost preview = this.cameraPreview;
                try {
                    preview.camera.stopPreview();
                } catch (Exception e) {
                }
                // The map layout replaces cameraLayout, which stays in its field for the return,
                // and the MapFragment is looked up by id from the new layout.
                setContentView(com.LannoRex.R.layout.layout_googlemap);
                this.mapFragment = (MapFragment) getFragmentManager().findFragmentById(com.LannoRex.R.id.map);
                double latitude;
                double longitude;
                // With userSetGps the map is centred on the stored target position rather than
                // on the live fix, which may not exist yet.
                if (globalVariable.userSetGps) {
                    latitude = globalVariable.userLatitude;
                    longitude = globalVariable.userLongitude;
                } else {
                    latitude = this.surfaceView.currentLocation.getLatitude();
                    longitude = this.surfaceView.currentLocation.getLongitude();
                }
                // setupMap receives the fragment, the centre position and the overlay. The return
                // path later sets mapController.googleMap to null.
                this.mapController.setupMap(this.mapFragment, latitude, longitude, this.surfaceView);
                handler = new Handler();
                settleViewState = new Runnable() {
                    @Override
                    public final void run() {
                        mapRetryCount++;
                        viewState = 12;
                    }
                };
            }
            handler.postDelayed(settleViewState, 1000L);
        }
    }

    /**
     * Handles each touch on the activity: a still tap focuses the camera at that point, two
     * fingers pinch-zoom the preview, and a one-finger drag turns a paused view. Every path
     * returns true, so the activity consumes all touch events.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with one finger and its start point; touchStill and zooming
                // were reset at the previous ACTION_UP.
                pointerCount = 1;
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (touchStill) {
                    // Tap to focus
                    Camera previewCamera = cameraPreview.camera;
                    // Focusing needs a camera whose supported focus modes include "auto".
                    // Otherwise the tap is consumed without showing the target.
                    if (!(previewCamera != null && previewCamera.getParameters().getSupportedFocusModes().contains("auto"))) {
                        return true;
                    }
                    // The target image is 50dp square, so a 24dp offset puts its centre close to
                    // the tap point.
                    targetView.setX(touchX - globalVariable.screenDensity * 24.0f);
                    targetView.setY(touchY - globalVariable.screenDensity * 24.0f);
                    targetView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            targetView.setVisibility(View.INVISIBLE);
                        }
                    }, 1000L);
                    getRequestedOrientation();
                    int width = cameraPreview.getWidth();
                    int height = cameraPreview.getHeight();
                    // Tap position as a fraction of the preview size, 0 to 1 on each axis: a tap
                    // at (540, 960) on a 1080 by 1920 preview gives (0.5, 0.5). focusArea builds
                    // the rectangles from it, with factor 1.0 for focus and 1.5 for metering.
                    float focusX = touchX / ((float) width);
                    float focusY = touchY / ((float) height);
                    DialogHost preview = cameraPreview;
                    Camera focusCamera = preview.camera;
                    if (focusCamera != null) {
                        // Any running focus is cancelled before new areas are set. Areas are set
                        // only when the camera reports support for at least one, and each gets
                        // weight 1000, the top of Camera.Area's weight range.
                        focusCamera.cancelAutoFocus();
                        Rect focusRect = DialogHost.focusArea(focusX, focusY, 1.0f);
                        Rect meteringRect = DialogHost.focusArea(focusX, focusY, 1.5f);
                        Camera.Parameters parameters = preview.camera.getParameters();
                        parameters.setFocusMode("auto");
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            List<Camera.Area> focusAreas = new ArrayList<>();
                            focusAreas.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusAreas);
                        }
                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            List<Camera.Area> meteringAreas = new ArrayList<>();
                            meteringAreas.add(new Camera.Area(meteringRect, 1000));
                            parameters.setMeteringAreas(meteringAreas);
                        }
                        preview.camera.setParameters(parameters);
                        // The preview object receives the autofocus callback.
                        preview.camera.autoFocus(preview);
                    }
                } else if (cameraPreview.zoom == 0) {
                    zoomLabel.setVisibility(View.GONE);
                }
                pointerCount = 0;
                touchStill = true;
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Pinch zoom applies only with two or more fingers and zoom support. Moves within
                // 1 px of the last applied span are ignored, so jitter does not change the zoom.
                if (pointerCount >= 2 && cameraPreview.zoomSupported) {
                    // Pinch zoom
                    zooming = true;
                    if (cameraPreview.zoom > 0) {
                        zoomLabel.setVisibility(View.VISIBLE);
                    }
                    float pinchDistance = pinchSpan(event);
                    float previousDistance = this.lastPinchDistance;
                    if (pinchDistance > previousDistance + 1.0f) {
                        float scale = pinchDistance / previousDistance;
                        DialogHost preview = cameraPreview;
                        int zoom = preview.zoom;
                        int maxZoom = preview.maxZoom;
                        if (zoom <= maxZoom) {
                            // Zoom-in example: zoom 10 with the span grown by 20 % gives (10 + 1)
                            // times 1.2 = 13.2, stored as 13. The + 1 lets zoom leave 0, where a
                            // pure product would stay at 0. The result is capped at maxZoom.
                            preview.zoom = (int) ((zoom + 1) * scale);
                            if (preview.zoom > maxZoom) {
                                preview.zoom = maxZoom;
                            }
                            zoomLabel.setTextColor(((double) preview.zoom) < ((double) maxZoom) * 0.5d ? -1 : -65536);
                            globalVariable.cameraZoomRatio = cameraPreview.zoomRatio(cameraPreview.zoom);
                            globalVariable.zoomedHorizontalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.horizontalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                            globalVariable.zoomedVerticalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.verticalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                            if (globalVariable.cameraZoomRatio >= 0.0f) {
                                zoomLabel.setText("\u2295" + globalVariable.cameraZoomRatio + "x");
                            }
                        }
                        lastPinchDistance = pinchDistance;
                        // The hint shows the first time the zoom ratio passes 3. The stored flag,
                        // read back by loadSettings, keeps it from showing in later sessions.
                        if (!zoomHintShown && ((double) globalVariable.cameraZoomRatio) > 3.0d) {
                            zoomHintShown = true;
                            getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("Msg_Touch_Zoom_Flag", true).commit();
                            new AlertDialog.Builder(this).setMessage(getString(com.LannoRex.R.string.Msg_Touch_Zoom_Declare)).setPositiveButton(com.LannoRex.R.string.Submit_Close, null).setCancelable(false).create().show();
                        }
                        return true;
                    }
                    if (pinchDistance < previousDistance - 1.0f) {
                        float scale = pinchDistance / previousDistance;
                        DialogHost preview = cameraPreview;
                        int zoom = preview.zoom;
                        if (zoom >= 0) {
                            // Zoom-out example: zoom 10 with the span shrunk to 90 % gives 9.
                            // Truncation also takes small values to 0; for example, 1 times 0.9 =
                            // 0.9 becomes 0.
                            preview.zoom = (int) (zoom * scale);
                            if (preview.zoom < 0) {
                                preview.zoom = 0;
                            }
                            zoomLabel.setTextColor(((double) cameraPreview.zoom) < ((double) cameraPreview.maxZoom) * 0.5d ? -1 : -65536);
                            globalVariable.cameraZoomRatio = cameraPreview.zoomRatio(cameraPreview.zoom);
                            globalVariable.zoomedHorizontalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.horizontalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                            globalVariable.zoomedVerticalAngle = (float) Math.toDegrees(Math.atan(Math.tan(globalVariable.verticalAngle / 2.0f * Math.PI / 180.0d) / globalVariable.cameraZoomRatio)) * 2.0f;
                            if (globalVariable.cameraZoomRatio >= 0.0f) {
                                zoomLabel.setText("\u2295" + globalVariable.cameraZoomRatio + "x");
                            }
                        }
                        lastPinchDistance = pinchDistance;
                    }
                    return true;
                }
                // The test adds the two distances, so moving 3 px right and 3 px down (6 in total)
                // ends the tap, while 2 and 2 (4 in total) does not.
                if (touchStill) {
                    // A move of more than 5px ends the tap
                    float x = event.getX();
                    float y = event.getY();
                    float dx = Math.abs(x - touchX);
                    if (Math.abs(y - touchY) + dx > 5.0f) {
                        touchX = x;
                        touchY = y;
                        touchStill = false;
                    }
                } else if (!zooming) {
                    // Drag turns the paused view: horizontal drags the azimuth, vertical the roll
                    float x = event.getX();
                    float y = event.getY();
                    if (x != touchX || y != touchY) {
                        // A move counts as horizontal when |dx| / |dy| exceeds 1.732, within 30
                        // degrees of horizontal, and as vertical when |dy| / |dx| does; diagonal
                        // moves turn nothing. The equality checks come first, so a purely
                        // horizontal or vertical move never divides by zero. Horizontal moves
                        // change the azimuth only while left-right is paused, and vertical moves
                        // change the roll only while up-down is paused.
                        if (((y == touchY && x != touchX) || Math.abs(x - touchX) / Math.abs(y - touchY) > 1.732d) && !globalVariable.moveLeftRight) {
                            float[] sensorAngles = surfaceView.sensorAngles;
                            // Drag example: moving 100 px left at zoom ratio 1 adds 100 times 0.01
                            // = 1.0 degree to the azimuth. At ratio 2 the same move adds 0.5, so
                            // turning slows as the view narrows.
                            sensorAngles[0] = (float) (((double) (touchX - x)) * 0.01d / ((double) globalVariable.cameraZoomRatio) + ((double) sensorAngles[0]));
                        } else if ((x == touchX && y != touchY) || Math.abs(y - touchY) / Math.abs(x - touchX) > 1.732d) {
                            if (!globalVariable.moveUpDown) {
                                float[] sensorAngles = surfaceView.sensorAngles;
                                sensorAngles[2] = (float) (((double) (touchY - y)) * 0.01d / ((double) globalVariable.cameraZoomRatio) + ((double) sensorAngles[2]));
                            }
                        }
                        // The anchor follows every move, so each step is measured from the
                        // previous event, not from where the finger first went down.
                        touchX = x;
                        touchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any tap and records the starting span for the pinch.
                pointerCount++;
                touchStill = false;
                this.lastPinchDistance = pinchSpan(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
        }
        return true;
    }

    /**
     * Replaces the content with a ViewPager2 showing IntroPagerAdapter's pages, while cameraLayout
     * stays in its field for endIntro. While introPager is set, onBackPressed does nothing. 100 ms
     * after setup, the pager jumps to the page saved as IntroLastPage, if that is not 0.
     */
    public final void setupIntroPages() {
        setContentView(com.LannoRex.R.layout.activity_screen_slide);
        introPager = findViewById(com.LannoRex.R.id.pager);
        introPager.setAdapter(new IntroPagerAdapter(this));
        introPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
                // Position 0 is not saved, so going back to the first page keeps the last later
                // page stored.
                if (position != 0) {
                    globalVariable.introLastPage = position;
                    getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("IntroLastPage", globalVariable.introLastPage).commit();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                int pageIndex = globalVariable.introLastPage;
                if (pageIndex != 0) {
                    introPager.setCurrentItem(pageIndex);
                }
            }
        }, 100L);
        introPager.registerOnPageChangeCallback(new PageChangeListener());
    }

    /**
     * The intro page's button: the intro is seen, and the camera layout setupCameraUi built shows again.
     */
    public final void endIntro(View view) {
        // commit writes the flag before it returns, so the intro stays skipped even if the process
        // exits right after.
        getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putBoolean("IntroFlag", true).commit();
        globalVariable.introFlag = true;
        introPager = null;
        setContentView(cameraLayout);
    }

    /**
     * Copies the stored preferences into GlobalVariable with their defaults and derives the
     * locale, the regional default position, sensorDelay, the geoid choice, the screen metrics and
     * displayAmount. It writes first-run values back (geoid choice, screen metrics, version code,
     * intro flag). Each call also raises the stored open count, so calling it twice counts two
     * opens.
     */
    public final void loadSettings() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        SharedPreferences sharedPreferences = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // For an English system locale this gives "[en]". applyLocale overwrites it with the
        // chosen language when userLanguage is set.
        globalVariable.languageTags = "[" + language + "]";
        globalVariable.userLanguage = sharedPreferences.getInt("UserLanguage", 0);
        // previousUserLanguage keeps the language choice at load time. The settings cancel listener
        // compares it with userLanguage to detect a change.
        globalVariable.previousUserLanguage = globalVariable.userLanguage;
        if (globalVariable.userLanguage != 0) {
            applyLocale();
        }
        globalVariable.userSetGps = sharedPreferences.getBoolean("UserSetGPS", false);
        // Default position per region, stored as raw double bits
        long defaultAltitude;
        // The order of the region checks matters. Country HK is tested first, so zh-HK takes the
        // first defaults. Chinese language or Taiwan comes next, then Japanese language or Japan,
        // then the fallback. For example, en-TW takes the Chinese branch and ja-US the Japanese
        // one. Once saved, the LastLatitude2, LastLongitude2 and LastAltitude2 values replace
        // these defaults.
        if (country.equals("HK")) {
            globalVariable.userLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4626969053850138883L));
            globalVariable.userLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4637734762814592629L));
            defaultAltitude = 4626885667169763328L;
        } else if (!language.equals(new Locale("zh").getLanguage()) && !country.equals("TW")) {
            if (!language.equals(new Locale("ja").getLanguage()) && !country.equals("JP")) {
                globalVariable.userLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4631653664405532468L));
                globalVariable.userLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4619441265399415892L));
                defaultAltitude = 4660667062421553152L;
            } else {
                globalVariable.userLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4630200326206394710L));
                globalVariable.userLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4639085828453133082L));
                defaultAltitude = 4655599193426808013L;
            }
        } else {
            globalVariable.userLatitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLatitude2", 4627499703705557717L));
            globalVariable.userLongitude = Double.longBitsToDouble(sharedPreferences.getLong("LastLongitude2", 4638234849905933988L));
            defaultAltitude = 4659743472654221312L;
        }
        globalVariable.userAltitude = Double.longBitsToDouble(sharedPreferences.getLong("LastAltitude2", defaultAltitude));
        globalVariable.distanceMin = sharedPreferences.getFloat("Distance_Min", 0.0f);
        globalVariable.distanceMax = sharedPreferences.getFloat("Distance_Max", 100.0f);
        // The seek bar starts full at progress 100, so the shown range starts at the full maximum.
        globalVariable.seekBarDistance = globalVariable.distanceMax;
        globalVariable.displayAmount = sharedPreferences.getInt("DisplayAmount", 0);
        globalVariable.importAmount = sharedPreferences.getInt("ImportAmount", 5000);
        globalVariable.hideInvisiblePoints = sharedPreferences.getBoolean("InvisiblePoint_bool", true);
        globalVariable.smartDetermination = sharedPreferences.getBoolean("SmartDetermination_bool", true);
        globalVariable.pointPriority = sharedPreferences.getInt("PointPriority_int", 0);
        globalVariable.levelType11 = sharedPreferences.getBoolean("LevelType11_bool", true);
        globalVariable.levelType12 = sharedPreferences.getBoolean("LevelType12_bool", true);
        globalVariable.levelType10 = sharedPreferences.getBoolean("LevelType10_bool", true);
        globalVariable.levelType21 = sharedPreferences.getBoolean("LevelType21_bool", true);
        globalVariable.levelType20 = sharedPreferences.getBoolean("LevelType20_bool", true);
        globalVariable.levelType30 = sharedPreferences.getBoolean("LevelType30_bool", true);
        globalVariable.levelType40 = sharedPreferences.getBoolean("LevelType40_bool", true);
        globalVariable.levelType50 = sharedPreferences.getBoolean("LevelType50_bool", true);
        globalVariable.levelType99 = sharedPreferences.getBoolean("LevelType99_bool", true);
        globalVariable.mapDisplay = sharedPreferences.getBoolean("MapDisplay_bool", true);
        globalVariable.mapMode = sharedPreferences.getInt("MapMode_int", 0);
        globalVariable.googleMapType = sharedPreferences.getInt("GMapType_int", 0);
        globalVariable.mapDisplayAmount = sharedPreferences.getInt("MapDisplayAmount_int", 300);
        globalVariable.mapMyLocation = sharedPreferences.getBoolean("GMapMyLocation_bool", true);
        globalVariable.mapMyLocationRealtime = sharedPreferences.getBoolean("GMapMyLocationRealtime_bool", true);
        globalVariable.mapLineToPeak = sharedPreferences.getBoolean("GMapLineToPeak_bool", false);
        globalVariable.mapLineForAzimuth = sharedPreferences.getBoolean("GMapLineForAzimuth_bool", true);
        globalVariable.peakTextSize = sharedPreferences.getInt("Text_Size_Peak", 3);
        globalVariable.otherTextSize = sharedPreferences.getInt("Text_Size_Other", 3);
        globalVariable.previewGps = sharedPreferences.getBoolean("CP_GPS_CheckBox", true);
        globalVariable.previewPeakInfo = sharedPreferences.getBoolean("CP_PeakInfo_CheckBox", true);
        globalVariable.previewDistanceSeekbar = sharedPreferences.getBoolean("CP_DistanceSeekbar_CheckBox", true);
        globalVariable.previewPauseButton = sharedPreferences.getBoolean("CP_PauseButton_CheckBox", true);
        globalVariable.previewMountShape = sharedPreferences.getBoolean("CP_MountShape_CheckBox", true);
        globalVariable.previewReloadPeaks = sharedPreferences.getBoolean("CP_ReloadPeaks_CheckBox", true);
        globalVariable.previewCentralPoint = sharedPreferences.getBoolean("CP_CentralPoint_CheckBox", true);
        globalVariable.previewGrid = sharedPreferences.getBoolean("CP_Grid_CheckBox", true);
        globalVariable.previewHorizontal = sharedPreferences.getBoolean("CP_Horizontal_CheckBox", true);
        globalVariable.previewAzimuth = sharedPreferences.getBoolean("CP_Azimuth_CheckBox", true);
        globalVariable.previewPitchLeft = sharedPreferences.getBoolean("CP_PitchL_CheckBox", true);
        globalVariable.previewPitchRight = sharedPreferences.getBoolean("CP_PitchR_CheckBox", false);
        globalVariable.toastPauseButton = sharedPreferences.getBoolean("Toast_PauseButton_CheckBox", true);
        globalVariable.toastMountShape = sharedPreferences.getBoolean("Toast_MountShape_CheckBox", true);
        globalVariable.toastReloadPeaks = sharedPreferences.getBoolean("Toast_ReloadPeaks_CheckBox", true);
        globalVariable.azimuthOffset = sharedPreferences.getFloat("AngleOffset_Azimuth", 0.0f);
        globalVariable.pitchOffset = sharedPreferences.getFloat("AngleOffset_Pitch", 0.0f);
        globalVariable.offsetAngle = sharedPreferences.getFloat("AngleOffset_OffsetAngle", 0.0f);
        globalVariable.sensorSensitivity = sharedPreferences.getInt("SensorSensitivity", 4);
        // Example: sensitivity 0 gives 20 ms and the default 4 gives 100 ms. onResume and
        // onSensorChanged both use this value.
        globalVariable.sensorDelay = (globalVariable.sensorSensitivity + 1) * 20;
        globalVariable.compassCalibrationDetect = sharedPreferences.getBoolean("CompassCalibrationDetect_bool", true);
        globalVariable.uploadAngleOffset = sharedPreferences.getBoolean("UploadAngleOffset_bool", true);
        globalVariable.horizontalAngle = sharedPreferences.getFloat("VisibleAngle_Horizontal", 0.0f);
        globalVariable.verticalAngle = sharedPreferences.getFloat("VisibleAngle_Vertical", 0.0f);
        globalVariable.uploadVisibleAngle = sharedPreferences.getBoolean("UploadVisibleAngle_bool", true);
        // The zoomed angles start equal to the unzoomed ones, as at zoom ratio 1, until onResume
        // or a pinch recomputes them.
        globalVariable.zoomedHorizontalAngle = globalVariable.horizontalAngle;
        globalVariable.zoomedVerticalAngle = globalVariable.verticalAngle;
        globalVariable.unitFormat = sharedPreferences.getInt("Unit_Format_Spinner1", 0);
        globalVariable.gpsFormat = sharedPreferences.getInt("GPS_Format_Spinner1", 0);
        // Both copies start equal. The settings dialog's cancel listener compares them and asks
        // for a restart after a change.
        globalVariable.previousLocationPriority = sharedPreferences.getInt("GPS_Priority_Spinner1", 1);
        globalVariable.locationPriority = globalVariable.previousLocationPriority;
        globalVariable.gpsDetect = sharedPreferences.getBoolean("GPS_Detect_CheckBox", true);
        globalVariable.useLastKnownLocation = sharedPreferences.getBoolean("GPS_LastKnown_CheckBox", false);
        globalVariable.elevationBase = sharedPreferences.getInt("ElevationBase_Spinner1", 0);
        globalVariable.useGeoid = sharedPreferences.getBoolean("GPS_UseGeoid_Set", false);
        // GPS_UseGeoid_Set records that the default was chosen. The first run picks it by brand
        // and API level and stores both keys, and later runs read the stored checkbox. The brand
        // test is case-sensitive.
        if (globalVariable.useGeoid) {
            globalVariable.useGeoid = sharedPreferences.getBoolean("GPS_UseGeoid_CheckBox", false);
        } else {
            // Geoid correction defaults to off on realme and Xiaomi devices from API 28
            String brand = Build.BRAND;
            if (brand.indexOf("realme") == -1 && brand.indexOf("Xiaomi") == -1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                globalVariable.useGeoid = true;
            } else {
                globalVariable.useGeoid = false;
            }
            sharedPreferences.edit().putBoolean("GPS_UseGeoid_Set", true).putBoolean("GPS_UseGeoid_CheckBox", globalVariable.useGeoid).commit();
        }
        globalVariable.debugBasic = sharedPreferences.getBoolean("DebugMode_Basic_bool", false);
        globalVariable.debugPoint = sharedPreferences.getBoolean("DebugMode_Point_bool", false);
        globalVariable.debugLevel = sharedPreferences.getBoolean("DebugMode_Level_bool", false);
        globalVariable.debugOther = sharedPreferences.getBoolean("DebugMode_Other_bool", false);
        globalVariable.fontSize = sharedPreferences.getInt("Display_FontSize", 12);
        globalVariable.screenDensity = sharedPreferences.getFloat("Screen_Density", 0.0f);
        globalVariable.screenSize = sharedPreferences.getFloat("Screen_Size", 0.0f);
        globalVariable.screenWidthPixels = sharedPreferences.getInt("Screen_widthPixels", 0);
        globalVariable.screenHeightPixels = sharedPreferences.getInt("Screen_heightPixels", 0);
        // The metrics are measured once and cached. A stored zero in any of the four triggers a
        // new measurement of all of them.
        if (globalVariable.screenDensity == 0.0f || globalVariable.screenSize == 0.0f || globalVariable.screenWidthPixels == 0 || globalVariable.screenHeightPixels == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            globalVariable.screenDensity = displayMetrics.density;
            globalVariable.screenWidthPixels = displayMetrics.widthPixels;
            globalVariable.screenHeightPixels = displayMetrics.heightPixels;
            // Screen diagonal in inches
            globalVariable.screenSize = (float) Math.sqrt(Math.pow(((double) globalVariable.screenWidthPixels) / ((double) displayMetrics.densityDpi), 2.0d) + Math.pow(((double) globalVariable.screenHeightPixels) / ((double) displayMetrics.densityDpi), 2.0d));
            sharedPreferences.edit().putFloat("Screen_Density", globalVariable.screenDensity).putFloat("Screen_Size", globalVariable.screenSize).putInt("Screen_widthPixels", globalVariable.screenWidthPixels).putInt("Screen_heightPixels", globalVariable.screenHeightPixels).commit();
        }
        if (globalVariable.displayAmount == 0) {
            // A stored 0 means automatic: 4.59 times 5 = 22.95, plus 0.5 is 23.45, truncated to
            // 23.
            globalVariable.displayAmount = (int) (globalVariable.screenSize * 5.0f + 0.5d);
        }
        globalVariable.versionCode = sharedPreferences.getInt("Version_Code", 0);
        // Any stored code below 16, including 0 on the first run, is replaced by 95 and stored.
        // The later check for exactly 16 therefore matches only a stored value of 16.
        if (globalVariable.versionCode < 16) {
            globalVariable.versionCode = 95;
            sharedPreferences.edit().putInt("Version_Code", globalVariable.versionCode).commit();
        }
        this.zoomHintShown = sharedPreferences.getBoolean("Msg_Touch_Zoom_Flag", false);
        sharedPreferences.getBoolean("Msg_Peakeye_Flag6", false);
        globalVariable.peakeyeStatus = sharedPreferences.getBoolean("Peakeye_Status", true);
        globalVariable.peakeyeVisible = sharedPreferences.getBoolean("Peakeye_Visible", true);
        globalVariable.introFlag = sharedPreferences.getBoolean("IntroFlag", false);
        globalVariable.introLastPage = sharedPreferences.getInt("IntroLastPage", 0);
        if (globalVariable.versionCode == 16 && !globalVariable.introFlag) {
            globalVariable.introFlag = true;
            sharedPreferences.edit().putBoolean("IntroFlag", true).commit();
        }
        // Each call counts as an app open. maybeShowAd compares this count with adMinOpenCount,
        // and successCount, read next, must exceed 5.
        globalVariable.openCount = sharedPreferences.getInt("Trial_OpenCount", 0) + 1;
        sharedPreferences.edit().putInt("Trial_OpenCount", globalVariable.openCount).commit();
        globalVariable.successCount = sharedPreferences.getInt("Trial_PeakeyeCount", 0);
        globalVariable.adLastShowTimestamp = sharedPreferences.getLong("Ad_LastShowTimestamp", 0L);
    }

    /**
     * Maps userLanguage to a Locale: 0 is the system default, 1 to 18 pick fixed languages, and
     * any other value falls back to English. 1 is "in", Java's code for Indonesian, and 15 to 17
     * are Chinese with a region. The locale is written into both the activity's and the
     * application's resources, so strings read through either context follow it.
     */
    public final void applyLocale() {
        Locale locale;
        if (globalVariable.userLanguage == 0) {
            locale = Locale.getDefault();
        } else if (globalVariable.userLanguage == 1) {
            locale = new Locale("in");
        } else if (globalVariable.userLanguage == 2) {
            locale = new Locale("de");
        } else if (globalVariable.userLanguage == 3) {
            locale = new Locale("en");
        } else if (globalVariable.userLanguage == 4) {
            locale = new Locale("es");
        } else if (globalVariable.userLanguage == 5) {
            locale = new Locale("fr");
        } else if (globalVariable.userLanguage == 6) {
            locale = new Locale("it");
        } else if (globalVariable.userLanguage == 7) {
            locale = new Locale("nl");
        } else if (globalVariable.userLanguage == 8) {
            locale = new Locale("pt");
        } else if (globalVariable.userLanguage == 9) {
            locale = new Locale("el");
        } else if (globalVariable.userLanguage == 10) {
            locale = new Locale("ru");
        } else if (globalVariable.userLanguage == 11) {
            locale = new Locale("uk");
        } else if (globalVariable.userLanguage == 12) {
            locale = new Locale("ar");
        } else if (globalVariable.userLanguage == 13) {
            locale = new Locale("th");
        } else if (globalVariable.userLanguage == 14) {
            locale = new Locale("ko");
        } else if (globalVariable.userLanguage == 15) {
            locale = new Locale("zh", "TW");
        } else if (globalVariable.userLanguage == 16) {
            locale = new Locale("zh", "HK");
        } else if (globalVariable.userLanguage == 17) {
            locale = new Locale("zh", "CN");
        } else if (globalVariable.userLanguage == 18) {
            locale = new Locale("ja");
        } else {
            locale = new Locale("en");
        }
        globalVariable.languageTags = "[" + locale.getLanguage() + "]";
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources appResources = getApplicationContext().getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        appConfiguration.setLocale(locale);
        appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
    }

    /**
     * Straight-line distance between the first two pointers: pointers at (0, 0) and (300, 400)
     * give 500. Both call sites are reached only after a second pointer has gone down.
     */
    public static float pinchSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) ((y * y) + (x * x)));
    }

    /**
     * Moves the .Peakeye and Geo300 folders from external storage into the app's files directory
     * by copying each file in 1 KB blocks and deleting the source once its copy is written. It does
     * nothing without write permission. The folder delete succeeds only once the folder is empty.
     */
    public final void migrateStorageFiles() {
        String oldBasePath;
        String newBasePath;
        File oldDir;
        File newDir;
        int hasPermission = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            hasPermission = 0;
        }
        if (hasPermission != 0) {
            oldBasePath = Environment.getExternalStorageDirectory() + "/Lannorex/.Peakeye/";
            oldDir = new File(oldBasePath);
            if (oldDir.exists()) {
                newBasePath = getFilesDir() + "/Lannorex/.Peakeye/";
                newDir = new File(newBasePath);
                if (!newDir.exists()) {
                    newDir.mkdirs();
                    if (!newDir.exists()) {
                        Toast.makeText(this, getResources().getString(com.LannoRex.R.string.ErrorMsg_StoragePath) + " (" + newBasePath + ")", Toast.LENGTH_LONG).show();
                    }
                }
                // Each entry is copied into the new folder under the same name, replacing any file
                // already there. The source is deleted only after both streams are closed, so a
                // copy that throws leaves the original in place.
                for (File file : oldDir.listFiles()) {
                    try {
                        InputStream fis = new FileInputStream(file);
                        OutputStream fos = new FileOutputStream(newBasePath + file.getName());
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length = fis.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            fos.write(buffer, 0, length);
                        }
                        fis.close();
                        fos.flush();
                        fos.close();
                        file.delete();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    } catch (IOException e2) {
                        Toast.makeText(this, e2.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                oldDir.delete();
            }
            // The second block repeats the same move for the Geo300 folder.
            oldBasePath = Environment.getExternalStorageDirectory() + "/Peakview/Geo300/";
            oldDir = new File(oldBasePath);
            if (oldDir.exists()) {
                newBasePath = getFilesDir() + "/Peakview/Geo300/";
                newDir = new File(newBasePath);
                if (!newDir.exists()) {
                    newDir.mkdirs();
                    if (!newDir.exists()) {
                        Toast.makeText(this, getResources().getString(com.LannoRex.R.string.ErrorMsg_StoragePath) + " (" + newBasePath + ")", Toast.LENGTH_LONG).show();
                    }
                }
                for (File file : oldDir.listFiles()) {
                    try {
                        InputStream fis = new FileInputStream(file);
                        OutputStream fos = new FileOutputStream(newBasePath + file.getName());
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int length = fis.read(buffer);
                            if (length == -1) {
                                break;
                            }
                            fos.write(buffer, 0, length);
                        }
                        fis.close();
                        fos.flush();
                        fos.close();
                        file.delete();
                    } catch (FileNotFoundException e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    } catch (IOException e2) {
                        Toast.makeText(this, e2.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                oldDir.delete();
            }
        }
    }

    /**
     * Back is ignored while the intro pager is showing. endIntro and the settings button clear
     * introPager.
     */
    @Override
    public final void onBackPressed() {
        if (introPager == null) {
            super.onBackPressed();
        }
    }

    /**
     * Cancels both Timers, so their tasks, which read surfaceView and can call System.exit, stop
     * running once the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (networkTimer != null) {
            networkTimer.cancel();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed. onStop unbinds
        // only when serviceConnection has reported a connection.
        bindService(new Intent(this, ForegroundService.class), serviceConnection, 1);
    }

    @Override
    public final void onStop() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    /**
     * Shows the interstitial only after enough opens (adMinOpenCount) and a successCount above
     * five, and at most once per adInterval ms. The time of the last show is kept in
     * GlobalVariable and in preferences, so the interval carries across restarts.
     */
    public final void maybeShowAd() {
        long timeInMillis = Calendar.getInstance().getTimeInMillis();
        if (globalVariable.openCount >= globalVariable.adMinOpenCount && globalVariable.successCount > 5) {
            long lastShown = globalVariable.adLastShowTimestamp;
            // Example with adInterval 600000: if the ad was last shown at 1,000,000 ms, a call at
            // 1,500,000 is too early and a call at 1,700,000 shows the ad. A last-shown time in
            // the future, as after the clock moves back, also allows a show.
            if (timeInMillis > globalVariable.adInterval + lastShown || lastShown > timeInMillis) {
                InterstitialAd ad = interstitialAd;
                if (ad != null) {
                    ad.show(this);
                    globalVariable.adLastShowTimestamp = timeInMillis;
                    getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putLong("Ad_LastShowTimestamp", globalVariable.adLastShowTimestamp).commit();
                } else {
                    // When no ad is ready, a new load starts instead, and this call shows nothing.
                    InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new TrialAdLoader(this));
                }
            }
        }
    }

    public final void saveSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
        // The stored position follows the live fix only when the user has not set one and a fix
        // exists. The altitude has peakData.geoidElevation subtracted and is 0 when the fix has no
        // altitude.
        if (!globalVariable.userSetGps) {
            if (surfaceView.hasGpsFix) {
                globalVariable.userLatitude = surfaceView.currentLocation.getLatitude();
                globalVariable.userLongitude = surfaceView.currentLocation.getLongitude();
                globalVariable.userAltitude = surfaceView.currentLocation.hasAltitude() ? surfaceView.currentLocation.getAltitude() - ((double) surfaceView.peakData.geoidElevation) : 0.0d;
            }
        }
        // UserSetGPS is written as false, so after the next start loadSettings reads a user-set
        // position as off, while its coordinates stay stored as the last position. Doubles are
        // saved as raw bits with doubleToLongBits, the form that loadSettings reads back with
        // longBitsToDouble.
        sharedPreferences.edit().putBoolean("UserSetGPS", false).putLong("LastLongitude2", Double.doubleToLongBits(globalVariable.userLongitude)).putLong("LastLatitude2", Double.doubleToLongBits(globalVariable.userLatitude)).putLong("LastAltitude2", Double.doubleToLongBits(globalVariable.userAltitude)).putFloat("VisibleAngle_Horizontal", globalVariable.horizontalAngle).putFloat("VisibleAngle_Vertical", globalVariable.verticalAngle).putInt("DisplayAmount", globalVariable.displayAmount).putInt("ImportAmount", globalVariable.importAmount).putInt("Display_FontSize", globalVariable.fontSize).putBoolean("Peakeye_Status", globalVariable.peakeyeStatus).putBoolean("Peakeye_Visible", globalVariable.peakeyeVisible).commit();
    }

    /**
     * Receives the location broadcasts registered in onResume, runs a three-fix warm-up, then
     * hands each fix to the overlay.
     */
    public final class LocationReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Location location = (Location) intent.getParcelableExtra("com.LannoRex.location");
            if (location != null) {
                SurfaceView1 view = MainActivity.this.surfaceView;
                short warmupFixes = view.warmupFixes;
                // Warm-up: warmupFixes counts up to 3. The first fix is only taken as a candidate.
                // Each later fix within 1 km of the previous one adds one, and the candidate
                // always moves to the newest fix, so a jump resets nothing but adds no count
                // either.
                if (warmupFixes < 3) {
                    // The first fixes only count when they stay within 1 km of each other
                    if (warmupFixes != 0) {
                        if (view.peakData != null) {
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();
                            double previousLongitude = view.previousLocation.getLongitude();
                            double previousLatitude = view.previousLocation.getLatitude();
                            double dLonSquared = Math.pow(previousLongitude - longitude, 2.0d);
                            // The degree differences are combined as if on a flat plane, converted
                            // to radians and multiplied by 6371000 m. Example: points 0.005
                            // degrees apart give 0.005 times π / 180 times 6371000, about 556 m,
                            // which is under 1000, so the count rises.
                            if (Math.pow(Math.pow(previousLatitude - latitude, 2.0d) + dLonSquared, 0.5d) * Math.PI / 180.0d * 6371000.0d < 1000.0d) {
                                view.warmupFixes = (short) (view.warmupFixes + 1);
                            }
                            view.previousLocation = location;
                        }
                    } else {
                        view.warmupFixes = (short) (warmupFixes + 1);
                        view.previousLocation = location;
                    }
                } else {
                    // firstFixLocation keeps the first fix after warm-up. currentLocation follows
                    // new fixes only while left-right movement is live, so a paused view keeps its
                    // position.
                    if (!view.hasGpsFix) {
                        view.firstFixLocation = location;
                    }
                    if (view.settings.moveLeftRight) {
                        view.currentLocation = location;
                    }
                    // Each fix after warm-up marks the overlay as having a fix and zeroes
                    // staleFixFrames.
                    view.hasGpsFix = true;
                    view.staleFixFrames = 0L;
                }
                // Each fix whose time is past this fixed epoch-milliseconds value opens another
                // version-expired dialog, like the year check in onResume.
                if (location.getTime() > 1735776000000L) {
                    Resources resources = MainActivity.this.getApplicationContext().getResources();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setCancelable(false);
                    builder.setTitle(resources.getString(com.LannoRex.R.string.Msg_VersionExpired_Title));
                    builder.setMessage(resources.getString(com.LannoRex.R.string.Msg_VersionExpired_Description));
                    builder.setPositiveButton(resources.getString(com.LannoRex.R.string.Submit_Close), new ExitOnClickListener());
                    builder.create().show();
                }
            }
        }
    }

    /**
     * One page, whose button (endIntro) ends the intro.
     */
    public final class IntroPagerAdapter extends FragmentStateAdapter {
        public IntroPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public Fragment createFragment(int position) {
            // A new Fragment that inflates fragment_intro, through the layout-id constructor of
            // androidx Fragment, is made for each position asked for.
            return new Fragment(com.LannoRex.R.layout.fragment_intro);
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Runs every 20 s on networkTimer's thread, so the blocking HTTP check stays off the main
     * thread. It acts only when a nearest peak exists, peakeye is on and the loader's state is 13.
     * A GET to the loader's url, with 10 s connect and read timeouts, then decides whether
     * PefLoader's DownloadTask starts.
     */
    public final class NetworkCheckTask extends TimerTask {
        @Override
        public final void run() {
            PeakVisibility loader = MainActivity.this.surfaceView.peakData;
            if (loader.nearestPeak != -1 && MainActivity.this.globalVariable.peakeyeStatus) {
                PefLoader downloader = loader.pefLoader;
                if (downloader.state == 13) {
                    // Start the download only when the server answers with 200
                    boolean reachable = false;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(downloader.url).openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        connection.disconnect();
                        reachable = responseCode == HttpURLConnection.HTTP_OK;
                    } catch (IOException e) {
                        reachable = false;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    if (reachable) {
                        // A DownloadTask of the pefLoader currently held by peakData is started
                        // with that loader's url.
                        PefLoader current = MainActivity.this.surfaceView.peakData.pefLoader;
                        current.new DownloadTask().execute(new String[]{current.url});
                    }
                }
            }
        }
    }

    /**
     * Runs every 5 s on countdownTimer's thread. It takes 5 from remainingSeconds and exits the
     * process once that reaches 0; starting from 3600, that is about an hour in the foreground. It
     * also queues a GeoDataCheckTask on the main thread through mainHandler when the loader
     * conditions hold.
     */
    public final class TrialCountdownTask extends TimerTask {
        @Override
        public final void run() {
            int seconds = MainActivity.this.remainingSeconds;
            if (seconds > 0) {
                MainActivity.this.remainingSeconds = seconds - 5;
            } else {
                System.exit(0);
            }
            PeakVisibility loader = MainActivity.this.surfaceView.peakData;
            // A geo data check is posted to the main thread only when peak loading is idle,
            // unpaused, unchanged and introFlag is set. geoTileVerified is set here, before
            // posting, so the next tick cannot post a second check while one is queued.
            if (!loader.geoTileVerified && !loader.settingsFileUpdated && !loader.paused && !loader.isUpdatingGeoAr && MainActivity.this.globalVariable.introFlag) {
                // pending carries the old geoTileAltAvailable into GeoDataCheckTask before both
                // flags are raised.
                boolean pending = loader.geoTileAltAvailable;
                loader.geoTileVerified = true;
                loader.geoTileAltAvailable = true;
                MainActivity.this.mainHandler.post(new GeoDataCheckTask(MainActivity.this, pending));
            }
        }
    }
}
