package com.LannoRex;

import android.app.Application;

/**
 * Application subclass holding shared settings; ForegroundService casts the application context to
 * it, so it must be the declared application class. Fields are plain public values with no
 * synchronization.
 */
public class GlobalVariable extends Application {

    public int mapType = 0;
    public boolean localUpdate = true;
    public boolean moveUpDown = true;
    public boolean showGrid = true;
    public boolean showLabels = true;
    public float minScale = 1.0f;
    public float maxScale = 5.0f;
    public int fontSize = 12;
    public float scaleMultiplier = 1.0f;
    public int viewMode = 0;
    /**
     * Three components.
     */
    public float[] savedOrientation = new float[3];

    public boolean invertColors = false;

    public double targetLatitude;
    public double targetLongitude;
    public double targetAltitude;

    public boolean smoothingEnabled = true;
    public boolean useLastKnownLocation = false;
    public int unitSystem = 0;
    public boolean debugEnabled = false;
    /**
     * With useSystemLocationManager, 0 selects the system LocationManager; otherwise 2, 3 and 4
     * select distinct fused priorities and every other value falls back to the default one.
     */
    public int locationPriority = 0;
    public boolean useSystemLocationManager = false;

    public float offsetAngle = 0.0f;
    public float pivotX = 0.0f;
    public float pivotY = 0.0f;

    public boolean legacyMode = false;

    public int indicatorMode = 0;
    public int dataOffset = 0;
    public int dataCount = 0;
    public float translationX;
    public float translationY;
    public float zoomRatio;
    public float strokeWidth;
    public float horizontalAngle;

    public int lastIndex = 0;
    public int refreshCount = 0;
    public int retryCount = 0;
    public boolean autoSave = true;
    public boolean autoStart = true;
    public boolean keepScreenOn = false;
    public boolean vibrateEnabled = true;
    /**
     * Log.DEBUG equals 3.
     */
    public int logLevel = android.util.Log.DEBUG;
    public int maxLogLevel = android.util.Log.DEBUG;
    public boolean alertSound = true;
    public boolean ledEnabled = true;
    public boolean wifiScanEnabled = true;
    public boolean gpsEnabled = true;
    public boolean bluetoothEnabled = true;
    public boolean networkEnabled = true;
    public boolean backgroundMode = true;
    public boolean powerSave = true;
    public boolean highAccuracy = true;
    public boolean batteryAlert = true;
    public boolean nightMode = true;
    public boolean compassLock = false;
    public boolean gestureEnabled = true;
    public boolean touchEnabled = true;
    public boolean dragEnabled = true;
    public boolean zoomEnabled = true;
    public boolean rotateEnabled = true;
    public boolean tiltEnabled = true;
    public boolean scrollEnabled = true;
    public int selectedIndex = 0;
    public int sampleCount;
    /**
     * Stored as a bracketed list string, not a parsed list.
     */
    public String languageTags = "[en]";
    public int alarmIntervalMinutes;
    public int colorIndex;
    public String defaultLabel = "";
    public int rowCount = 4;
    public int gridSpacing;
    public int maxPoints = 100;
    public boolean showAxis = true;
    public boolean showTitle = true;
    public boolean animateEnabled = true;
    public boolean recordingEnabled = true;
    public int pointCount;
    public boolean soundEnabled = true;
    public int modeIndex = 0;
    public boolean showMarkers = true;
    public boolean showTrail = true;
    public boolean showSpeed = true;
    public boolean showHeading = true;
    public boolean showAltitude = true;
    public boolean showAccuracy = true;
    public boolean showDistance = true;
    public boolean showTime = true;
    public boolean showBattery = true;
    public boolean showNetwork = true;
    public int primaryOffset;
    public float scaleFactorX;
    public float scaleFactorY;
    public boolean introRequested = false;
    public int pendingCount = 0;
    public int errorCount = 0;
    public int successCount = 0;
    public long adLastShowTimestamp = 0L;
    public int adMinOpenCount = 10;
    /**
     * 1800000 ms is 30 minutes.
     */
    public int adInterval = 1800000;
    public int openCount, introLastPage, screenWidthPixels, screenHeightPixels;

    /**
     * The server every URL of the app goes to: the system property lannorex.server, a base URL,
     * takes the place of the scheme and host and the path is kept; unset, the code's own host stays.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("lannorex.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return base + (slash < 0 ? "" : url.substring(slash));
    }
}
