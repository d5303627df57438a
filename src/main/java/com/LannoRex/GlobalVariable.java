/*
 * Holds app-wide settings and state as public mutable fields on the Application object, reached by
 * casting getApplicationContext(), as ForegroundService does. Field initializers supply the
 * defaults, and nothing here saves or loads them. The static serverUrl rewrites a URL's scheme and
 * host from a system property.
 */
package com.LannoRex;

import android.app.Application;

public class GlobalVariable extends Application {

    public int locationStatus = 0;
    public boolean moveLeftRight = true;
    public boolean moveUpDown = true;
    public boolean peakeyeStatus = true;
    public boolean peakeyeVisible = true;
    public float screenDensity = 1.0f;
    public float screenSize = 5.0f;
    public int fontSize = 12;
    public float cameraZoomRatio = 1.0f;
    public int cameraZoom = 0;
    /**
     * Fixed at three elements, so indices 0 to 2 are the only valid ones.
     */
    public float[] savedOrientation = new float[3];

    public boolean userSetGps = false;

    public double userLatitude;
    public double userLongitude;
    public double userAltitude;

    public boolean gpsDetect = true;
    /**
     * Read by startLocationUpdates: when true, each enabled provider's last known fix is broadcast
     * right after its updates are registered.
     */
    public boolean useLastKnownLocation = false;
    public int elevationBase = 0;
    public boolean useGeoid = false;
    /**
     * Read once in ForegroundService.onCreate: 0 with useSystemLocationManager true selects the
     * system manager, and 2, 3 and 4 map to request codes 102, 104 and 105; other values use 100.
     */
    public int locationPriority = 0;
    /**
     * Has effect only while locationPriority is 0; with any other priority, the g_2 client is used
     * regardless of this flag.
     */
    public boolean useSystemLocationManager = false;

    public float azimuthOffset = 0.0f;
    public float pitchOffset = 0.0f;
    public float offsetAngle = 0.0f;

    public boolean introFlag = false;

    public int previousLocationPriority = 0;
    public int unitFormat = 0;
    public int gpsFormat = 0;
    public float distanceMin;
    public float distanceMax;
    public float seekBarDistance;
    public float verticalAngle;
    public float horizontalAngle;

    public int mapMode = 0;
    public int refreshCount = 0;
    public int googleMapType = 0;
    public boolean mapMyLocation = true;
    public boolean mapMyLocationRealtime = true;
    public boolean mapLineToPeak = false;
    public boolean mapLineForAzimuth = true;
    public int peakTextSize = 3;
    public int otherTextSize = 3;
    public boolean previewGps = true;
    public boolean previewPeakInfo = true;
    public boolean previewDistanceSeekbar = true;
    public boolean previewPauseButton = true;
    public boolean previewMountShape = true;
    public boolean previewReloadPeaks = true;
    public boolean previewCentralPoint = true;
    public boolean previewGrid = true;
    public boolean previewHorizontal = true;
    public boolean previewAzimuth = true;
    public boolean previewPitchLeft = true;
    public boolean previewPitchRight = false;
    public boolean toastPauseButton = true;
    public boolean toastMountShape = true;
    public boolean toastReloadPeaks = true;
    public boolean debugBasic = true;
    public boolean debugPoint = true;
    public boolean debugLevel = true;
    public boolean debugOther = true;
    public int userLanguage = 0;
    public int displayAmount;
    public String languageTags = "[en]";
    public int importAmount;
    public int colorIndex;
    public String storagePath = "";
    public int sensorSensitivity = 4;
    public int mapDisplayAmount;
    public int sensorDelay = 100;
    public boolean compassCalibrationDetect = true;
    public boolean uploadAngleOffset = true;
    public boolean uploadVisibleAngle = true;
    public boolean hideInvisiblePoints = true;
    public int versionCode;
    public boolean smartDetermination = true;
    public int pointPriority = 0;
    public boolean levelType11 = true;
    public boolean levelType12 = true;
    public boolean levelType10 = true;
    public boolean levelType21 = true;
    public boolean levelType20 = true;
    public boolean levelType30 = true;
    public boolean levelType40 = true;
    public boolean levelType50 = true;
    public boolean levelType99 = true;
    public boolean mapDisplay = true;
    public int previousUserLanguage;
    public float zoomedHorizontalAngle;
    public float zoomedVerticalAngle;
    public boolean introRequested = false;
    public int pendingCount = 0;
    public int errorCount = 0;
    public int successCount = 0;
    public long adLastShowTimestamp = 0L;
    public int adMinOpenCount = 10;
    public int adInterval = 1800000;
    /**
     * Declared without initializers, so all four start at 0 until something assigns them.
     */
    public int openCount, introLastPage, screenWidthPixels, screenHeightPixels;

    /**
     * The server every URL of the app goes to: the system property lannorex.server, a base URL,
     * takes the place of the scheme and host and the path is kept; unset, the code's own host stays.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("lannorex.server");
        // An unset or empty property returns url unchanged, even when url is null; only with a
        // base set does a null url throw on indexOf.
        if (base == null || base.isEmpty()) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        return base + (slash < 0 ? "" : url.substring(slash));
    }
}
