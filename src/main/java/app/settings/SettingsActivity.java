/*
 * Turns a given Dialog into a settings list of seventeen rows, each with an icon, title and
 * description, and opens a detail dialog for the row the user taps. Each tap builds that detail
 * dialog on a new Dialog owned by the activity, preloads its widgets from the GlobalVariable
 * values it exposes, then shows it. Saving is left to the detail dialogs. The only writes here are
 * introRequested for the intro row and the previous-value copies for the GPS format and locale
 * rows. The close button cancels the list dialog.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingsActivity extends ListActivity {
    public Button closeButton;
    public Context context;
    public CloseClickListener closeListener;
    public Dialog dialog;
    /**
     * Stored from the constructor. The item listener passes other objects to the detail dialogs,
     * not this one.
     */
    public DialogHost cameraPreview;
    public ItemClickListener itemClickListener;
    public ListView listView;
    /**
     * Row maps for the SimpleAdapter, one per setting, each keyed by Icon_ImageView,
     * Title_TextView and Comment_TextView.
     */
    public ArrayList settingItems;
    /**
     * Owner of every per-row Dialog, and passed on to the detail dialogs.
     */
    public Activity activity;
    public Resources resources;
    /**
     * Passed to the detail dialogs that take a surfaceView, and read directly by the GPS row for
     * the current fix and the geoid elevation.
     */
    public SurfaceView1 surfaceView;
    /**
     * The application object cast to GlobalVariable. Every row's initial values are read from it,
     * and the intro row sets introRequested on it.
     */
    public GlobalVariable globalVariable;


    /**
     * Preconditions: the context's application object must be a GlobalVariable, or the cast throws
     * ClassCastException. The dialog_setting layout must contain ButtonClose and ListView1, since
     * both are used without null checks.
     */
    public SettingsActivity(Dialog dialog, Context context, DialogHost cameraPreview, SurfaceView1 surfaceView, Activity activity) {
        // The listeners are created before the views exist and are attached only at the end of the
        // constructor.
        this.closeListener = new CloseClickListener();
        this.itemClickListener = new ItemClickListener();

        this.dialog = dialog;
        this.context = context;
        this.cameraPreview = cameraPreview;
        this.surfaceView = surfaceView;
        this.activity = activity;
        this.resources = context.getResources();
        this.globalVariable = (GlobalVariable) context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_User));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_setting);

        // These lookups search the layout set just above, so setContentView has to come first or
        // both would return null.
        this.closeButton = (Button) this.dialog.findViewById(R.id.ButtonClose);
        this.listView = (ListView) this.dialog.findViewById(R.id.ListView1);


        this.settingItems = new ArrayList();

        // Icons, titles and descriptions are parallel arrays of 17 entries, and index i of each
        // forms row i. The row position is also the case number in onItemClick, so moving a row
        // means reordering all three arrays and the switch together.
        int imageIds[] = new int[]{android.R.drawable.ic_menu_myplaces, android.R.drawable.ic_menu_share, android.R.drawable.ic_menu_preferences, android.R.drawable.ic_menu_view,
                android.R.drawable.ic_menu_sort_by_size, android.R.drawable.ic_menu_mapmode, android.R.drawable.ic_menu_edit, android.R.drawable.ic_menu_view, android.R.drawable.ic_menu_save,
                android.R.drawable.ic_menu_manage, android.R.drawable.ic_menu_manage,
                android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_agenda,
                android.R.drawable.ic_menu_sort_alphabetically, android.R.drawable.ic_menu_info_details, android.R.drawable.ic_menu_help};

        String[] titles = new String[]{resources.getString(R.string.Setting_UserSetGPS),
                resources.getString(R.string.Setting_Distance),
                resources.getString(R.string.Setting_PeakAmount),
                resources.getString(R.string.Setting_VisiblePoint),
                resources.getString(R.string.Setting_PointLevel),
                resources.getString(R.string.Setting_Map),
                resources.getString(R.string.Setting_Text),
                resources.getString(R.string.Setting_CameraPreview),
                resources.getString(R.string.Setting_Geodata),
                resources.getString(R.string.Setting_Format_AngleCorrection_Sensor),
                resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle),
                resources.getString(R.string.Setting_Format_UnitType),
                resources.getString(R.string.Setting_Format_GPSCoordinates),
                resources.getString(R.string.Setting_Format_ElevationBase),
                resources.getString(R.string.Setting_UserLocale),
                resources.getString(R.string.Setting_Intro),
                resources.getString(R.string.Setting_DebugMode)};

        String[] comments = new String[]{resources.getString(R.string.Setting_UserSetGPS_Description),
                resources.getString(R.string.Setting_Distance_Description),
                resources.getString(R.string.Setting_PeakAmount_Description),
                resources.getString(R.string.Setting_VisiblePoint_Description),
                resources.getString(R.string.Setting_PointLevel_Description),
                resources.getString(R.string.Setting_Map_Description),
                resources.getString(R.string.Setting_Text_Description),
                resources.getString(R.string.Setting_CameraPreview_Description),
                resources.getString(R.string.Setting_Geodata_Description),
                resources.getString(R.string.Setting_Format_AngleCorrection_Sensor_Description),
                resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle_Description),
                resources.getString(R.string.Setting_Format_UnitType_Description),
                resources.getString(R.string.Setting_Format_GPSCoordinates_Description),
                resources.getString(R.string.Setting_Format_ElevationBase_Description),
                resources.getString(R.string.Setting_UserLocale_Description),
                resources.getString(R.string.Setting_Intro_Description),
                resources.getString(R.string.Setting_DebugMode_Description)};


        // The loop is bounded by titles.length, so a shorter imageIds or comments array would
        // throw ArrayIndexOutOfBoundsException, while extra entries would be ignored.
        for (int i = 0; i < titles.length; i++) {
            HashMap hashMap = new HashMap();
            // The icon is stored as an Integer resource id, which SimpleAdapter binds to the
            // ImageView as an image resource.
            hashMap.put("Icon_ImageView", imageIds[i]);
            hashMap.put("Title_TextView", titles[i]);
            hashMap.put("Comment_TextView", comments[i]);
            this.settingItems.add(hashMap);
        }

        // The from keys and to view ids pair up by position. For example, Title_TextView fills
        // R.id.Title_TextView in dialog_setting_list_item.
        SimpleAdapter listViewAdapter = new SimpleAdapter(context, settingItems,
                R.layout.dialog_setting_list_item, new String[]{"Icon_ImageView", "Title_TextView", "Comment_TextView"},
                new int[]{R.id.Icon_ImageView, R.id.Title_TextView, R.id.Comment_TextView});
        this.listView.setAdapter(listViewAdapter);
        this.listView.setTextFilterEnabled(true);
        // Row taps go to ItemClickListener, and the close button goes to CloseClickListener, which
        // cancels this dialog.
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.closeButton.setOnClickListener(this.closeListener);
    }

    /**
     * Maps a tapped row position to its detail dialog, loads that dialog's widgets from the
     * current settings, and shows it. The list dialog stays open underneath, except for the intro
     * row.
     */
    final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A fresh Dialog on the activity is made for every tap, so reopening a row builds a
            // new detail dialog rather than reusing one.
            Dialog itemDialog = new Dialog(activity);
            // SettingsCancelListener has an empty onCancel, so this listener adds no action when
            // the detail dialog is cancelled.
            itemDialog.setOnCancelListener(new SettingsCancelListener());
            switch (position) {
                // GPS row. It shows the altitude label with its unit, makes the three fields
                // editable only when userSetGps is set, and fills them either from the live fix or
                // from the stored user location.
                case 0: {
                    GpsSettingDialog gpsDialog = new GpsSettingDialog(itemDialog, context, activity, surfaceView);
                    // elevationBase 0 selects the Elevation label and any other value selects
                    // Altitude. unitFormat 0 selects meters and any other value selects feet.
                    String label = gpsDialog.res.getString(gpsDialog.globalVariable.elevationBase == 0
                            ? R.string.Setting_UserSetGPS_Elevation : R.string.Setting_UserSetGPS_Altitude);
                    String unit = gpsDialog.res.getString(gpsDialog.globalVariable.unitFormat == 0
                            ? R.string.Setting_UserSetGPS_Meter : R.string.Setting_UserSetGPS_Foot);
                    // Example: elevationBase 0 and unitFormat 1 give the Elevation string followed
                    // by the Foot string in square brackets.
                    gpsDialog.altitudeLabel.setText(label + " [" + unit + "]");
                    gpsDialog.userSetGpsCheckBox.setChecked(gpsDialog.globalVariable.userSetGps);
                    // The coordinate fields can be edited only while a user-set location is
                    // active.
                    gpsDialog.latitudeEditText.setEnabled(gpsDialog.globalVariable.userSetGps);
                    gpsDialog.longitudeEditText.setEnabled(gpsDialog.globalVariable.userSetGps);
                    gpsDialog.altitudeEditText.setEnabled(gpsDialog.globalVariable.userSetGps);
                    // The else branch also runs when userSetGps is false but there is no fix yet.
                    // In that case it shows the stored user coordinates.
                    if (!gpsDialog.globalVariable.userSetGps && gpsDialog.surfaceView.hasGpsFix) {
                        // Without a custom location the fields are filled from the current GPS fix
                        gpsDialog.latitudeEditText.setText("" + Math.round(gpsDialog.surfaceView.currentLocation.getLatitude() * 1E06) / 1E06);
                        gpsDialog.longitudeEditText.setText("" + Math.round(gpsDialog.surfaceView.currentLocation.getLongitude() * 1E06) / 1E06);
                        if (!gpsDialog.surfaceView.currentLocation.hasAltitude()) {
                            // A fix without altitude leaves the altitude field empty.
                            gpsDialog.altitudeEditText.setText("");
                        } else {
                            double altitude = gpsDialog.surfaceView.currentLocation.getAltitude();
                            // With elevationBase 0, the peak data geoid elevation is subtracted
                            // from the GPS altitude.
                            if (gpsDialog.globalVariable.elevationBase == 0) {
                                altitude -= gpsDialog.surfaceView.peakData.geoidElevation;
                            }
                            if (gpsDialog.globalVariable.unitFormat == 1) {
                                // Dividing by 0.3048 converts meters to feet, so 100 m becomes
                                // about 328.08 ft. This conversion runs only for unitFormat 1.
                                altitude /= 0.3048;
                            }
                            // Two-decimal rounding: 328.08399 * 100 = 32808.399, which rounds to
                            // 32808 and is shown as 328.08.
                            gpsDialog.altitudeEditText.setText(Math.round(altitude * 100.0) / 100.0 + "");
                        }
                    } else {
                        // The stored user coordinates are rounded to six decimals the same way as
                        // the live fix.
                        gpsDialog.latitudeEditText.setText("" + Math.round(gpsDialog.globalVariable.userLatitude * 1E06) / 1E06);
                        gpsDialog.longitudeEditText.setText("" + Math.round(gpsDialog.globalVariable.userLongitude * 1E06) / 1E06);
                        // This branch subtracts no geoid elevation, unlike the live-fix branch
                        // above. userAltitude is converted and rounded in one step.
                        double scaledAltitude;
                        if (gpsDialog.globalVariable.unitFormat == 1) {
                            // Meters to feet, scaled by 100 for two decimals
                            scaledAltitude = gpsDialog.globalVariable.userAltitude * 328.0839895;
                        } else {
                            // Example: userAltitude 1234.567 gives 123456.7, which rounds to
                            // 123457 and is shown as 1234.57. With feet, 1234.567 * 328.0839895 ≈
                            // 405041.67, which rounds to 405042 and is shown as 4050.42.
                            scaledAltitude = gpsDialog.globalVariable.userAltitude * 100.0;
                        }
                        gpsDialog.altitudeEditText.setText(Math.round(scaledAltitude) / 100.0 + "");
                    }
                    gpsDialog.dialog.show();
                    break;
                }
                case 1: {
                    // Distance row. It shows distanceMin and distanceMax as text, using
                    // String.valueOf with no rounding.
                    DistanceRangeDialog distanceDialog = new DistanceRangeDialog(itemDialog, context, activity, surfaceView);
                    distanceDialog.minDistanceEdit.setText(String.valueOf(distanceDialog.settings.distanceMin));
                    distanceDialog.maxDistanceEdit.setText(String.valueOf(distanceDialog.settings.distanceMax));
                    distanceDialog.dialog.show();
                    break;
                }
                case 2: {
                    // Peak amount row. It shows importAmount and displayAmount as text.
                    PeakAmountDialog peakAmountDialog = new PeakAmountDialog(itemDialog, context, activity, surfaceView);
                    peakAmountDialog.importAmountEditText.setText(String.valueOf(peakAmountDialog.globals.importAmount));
                    peakAmountDialog.displayAmountEditText.setText(String.valueOf(peakAmountDialog.globals.displayAmount));
                    peakAmountDialog.dialog.show();
                    break;
                }
                case 3: {
                    // Visible point row. Two checkboxes mirror hideInvisiblePoints and
                    // smartDetermination, and pointPriority is used directly as the spinner
                    // position.
                    VisiblePointDialog visiblePointDialog = new VisiblePointDialog(itemDialog, context, activity, surfaceView);
                    visiblePointDialog.invisiblePointCheckBox.setChecked(visiblePointDialog.globalVariable.hideInvisiblePoints);
                    visiblePointDialog.smartDeterminationCheckBox.setChecked(visiblePointDialog.globalVariable.smartDetermination);
                    visiblePointDialog.pointPrioritySpinner.setSelection(visiblePointDialog.globalVariable.pointPriority);
                    visiblePointDialog.dialog.show();
                    break;
                }
                case 4: {
                    // Level row. Each of the eight checkboxes mirrors the levelType flag with the
                    // same number.
                    LevelTypeDialog levelTypeDialog = new LevelTypeDialog(itemDialog, context, activity, surfaceView);
                    levelTypeDialog.levelType11Box.setChecked(levelTypeDialog.globalVariable.levelType11);
                    levelTypeDialog.levelType12Box.setChecked(levelTypeDialog.globalVariable.levelType12);
                    levelTypeDialog.levelType10Box.setChecked(levelTypeDialog.globalVariable.levelType10);
                    levelTypeDialog.levelType21Box.setChecked(levelTypeDialog.globalVariable.levelType21);
                    levelTypeDialog.levelType20Box.setChecked(levelTypeDialog.globalVariable.levelType20);
                    levelTypeDialog.levelType30Box.setChecked(levelTypeDialog.globalVariable.levelType30);
                    levelTypeDialog.levelType40Box.setChecked(levelTypeDialog.globalVariable.levelType40);
                    levelTypeDialog.levelType50Box.setChecked(levelTypeDialog.globalVariable.levelType50);
                    levelTypeDialog.dialog.show();
                    break;
                }
                case 5: {
                    // Map row. This detail dialog gets no surfaceView, and mapMode and
                    // googleMapType are used directly as spinner positions.
                    MapDisplayDialog mapDialog = new MapDisplayDialog(itemDialog, context, activity);
                    mapDialog.mapDisplayCheckBox.setChecked(mapDialog.globals.mapDisplay);
                    mapDialog.myLocationCheckBox.setChecked(mapDialog.globals.mapMyLocation);
                    mapDialog.myLocationRealtimeCheckBox.setChecked(mapDialog.globals.mapMyLocationRealtime);
                    mapDialog.lineToPeakCheckBox.setChecked(mapDialog.globals.mapLineToPeak);
                    mapDialog.lineForAzimuthCheckBox.setChecked(mapDialog.globals.mapLineForAzimuth);
                    mapDialog.displayAmountEditText.setText(String.valueOf(mapDialog.globals.mapDisplayAmount));
                    mapDialog.mapModeSpinner.setSelection(mapDialog.globals.mapMode);
                    mapDialog.mapTypeSpinner.setSelection(mapDialog.globals.googleMapType);
                    // This is read back from the checkbox after it was set, so it equals mapDisplay.
                    // The other map widgets follow it.
                    boolean enabled = mapDialog.mapDisplayCheckBox.isChecked();
                    // The map mode spinner stays disabled whether or not the map is shown
                    mapDialog.mapModeSpinner.setEnabled(false);
                    mapDialog.mapTypeSpinner.setEnabled(enabled);
                    mapDialog.displayAmountEditText.setEnabled(enabled);
                    mapDialog.myLocationCheckBox.setEnabled(enabled);
                    mapDialog.myLocationRealtimeCheckBox.setEnabled(enabled);
                    mapDialog.lineToPeakCheckBox.setEnabled(enabled);
                    mapDialog.lineForAzimuthCheckBox.setEnabled(enabled);
                    mapDialog.dialog.show();
                    break;
                }
                case 6: {
                    // Text size row. Both stored values are positions in TextSizeDialog's
                    // spinners, and otherTextSize selects from a list that can hold fewer than
                    // twelve sizes.
                    TextSizeDialog textSizeDialog = new TextSizeDialog(itemDialog, context, activity, surfaceView);
                    textSizeDialog.peakSizeSpinner.setSelection(textSizeDialog.globalVariable.peakTextSize);
                    textSizeDialog.otherSizeSpinner.setSelection(textSizeDialog.globalVariable.otherTextSize);
                    textSizeDialog.dialog.show();
                    break;
                }
                case 7: {
                    // Camera preview row. Each of the fifteen checkboxes is loaded from one
                    // settings flag, and the last three are toast flags.
                    CameraPreviewSettingDialog previewDialog = new CameraPreviewSettingDialog(itemDialog, context, activity);
                    previewDialog.gpsCheckBox.setChecked(previewDialog.settings.previewGps);
                    previewDialog.peakInfoCheckBox.setChecked(previewDialog.settings.previewPeakInfo);
                    previewDialog.distanceSeekbarCheckBox.setChecked(previewDialog.settings.previewDistanceSeekbar);
                    previewDialog.pauseButtonCheckBox.setChecked(previewDialog.settings.previewPauseButton);
                    previewDialog.mountShapeCheckBox.setChecked(previewDialog.settings.previewMountShape);
                    previewDialog.reloadPeaksCheckBox.setChecked(previewDialog.settings.previewReloadPeaks);
                    previewDialog.centralPointCheckBox.setChecked(previewDialog.settings.previewCentralPoint);
                    previewDialog.gridCheckBox.setChecked(previewDialog.settings.previewGrid);
                    previewDialog.horizontalCheckBox.setChecked(previewDialog.settings.previewHorizontal);
                    previewDialog.azimuthCheckBox.setChecked(previewDialog.settings.previewAzimuth);
                    previewDialog.pitchLCheckBox.setChecked(previewDialog.settings.previewPitchLeft);
                    previewDialog.pitchRCheckBox.setChecked(previewDialog.settings.previewPitchRight);
                    previewDialog.toastPauseCheckBox.setChecked(previewDialog.settings.toastPauseButton);
                    previewDialog.toastMountShapeCheckBox.setChecked(previewDialog.settings.toastMountShape);
                    previewDialog.toastReloadPeaksCheckBox.setChecked(previewDialog.settings.toastReloadPeaks);
                    previewDialog.dialog.show();
                    break;
                }
                case 8: {
                    // Geodata row. AngleUploadHost is built and shown directly, with no values
                    // preloaded here and no activity passed in.
                    new AngleUploadHost(itemDialog, context, surfaceView).show();
                    break;
                }
                case 9: {
                    // Angle correction row. The three offsets are printed with String.valueOf,
                    // sensorSensitivity is used as a spinner position, and two flags fill the
                    // checkboxes.
                    AngleCorrectionDialog angleDialog = new AngleCorrectionDialog(itemDialog, context, activity);
                    angleDialog.azimuthEditText.setText(String.valueOf(angleDialog.globals.azimuthOffset));
                    angleDialog.pitchEditText.setText(String.valueOf(angleDialog.globals.pitchOffset));
                    angleDialog.offsetAngleEditText.setText(String.valueOf(angleDialog.globals.offsetAngle));
                    angleDialog.sensitivitySpinner.setSelection(angleDialog.globals.sensorSensitivity);
                    angleDialog.compassCalibrationCheckBox.setChecked(angleDialog.globals.compassCalibrationDetect);
                    angleDialog.uploadCheckBox.setChecked(angleDialog.globals.uploadAngleOffset);
                    angleDialog.dialog.show();
                    break;
                }
                case 10: {
                    // Visible angle row. It shows the horizontal and vertical angles as text and
                    // sets the upload checkbox.
                    VisibleAngleDialog visibleAngleDialog = new VisibleAngleDialog(itemDialog, context, activity);
                    visibleAngleDialog.horizontalAngleEdit.setText(String.valueOf(visibleAngleDialog.settings.horizontalAngle));
                    visibleAngleDialog.verticalAngleEdit.setText(String.valueOf(visibleAngleDialog.settings.verticalAngle));
                    visibleAngleDialog.uploadCheckBox.setChecked(visibleAngleDialog.settings.uploadVisibleAngle);
                    visibleAngleDialog.dialog.show();
                    break;
                }
                case 11: {
                    // Unit row. unitFormat 0 checks metricButton, and any other value checks
                    // imperialButton.
                    UnitFormatDialog unitDialog = new UnitFormatDialog(itemDialog, context, activity);
                    (unitDialog.globalVariable.unitFormat == 0 ? unitDialog.metricButton : unitDialog.imperialButton).setChecked(true);
                    unitDialog.dialog.show();
                    break;
                }
                case 12: {
                    GpsFormatDialog gpsFormatDialog = new GpsFormatDialog(itemDialog, context, activity);
                    // gpsFormat 0 checks decimal, 1 checks degree-minute, and any other
                    // value checks degree-minute-second. For locationPriority, 1 checks the
                    // alternate provider and any other value checks the default.
                    int format = gpsFormatDialog.globalVariable.gpsFormat;
                    (format == 0 ? gpsFormatDialog.decimalButton
                            : format == 1 ? gpsFormatDialog.degreeMinuteButton
                            : gpsFormatDialog.degreeMinuteSecondButton).setChecked(true);
                    (gpsFormatDialog.globalVariable.locationPriority == 1 ? gpsFormatDialog.alternateProviderButton : gpsFormatDialog.defaultProviderButton).setChecked(true);
                    gpsFormatDialog.gpsDetectCheckBox.setChecked(gpsFormatDialog.globalVariable.gpsDetect);
                    gpsFormatDialog.gpsLastKnownCheckBox.setChecked(gpsFormatDialog.globalVariable.useLastKnownLocation);
                    // Each time this row is opened, the location priority in effect before the
                    // dialog is copied to previousLocationPriority.
                    gpsFormatDialog.globalVariable.previousLocationPriority = gpsFormatDialog.globalVariable.locationPriority;
                    gpsFormatDialog.dialog.show();
                    break;
                }
                case 13: {
                    // Elevation base row. elevationBase 0 checks the sea level button, and any
                    // other value checks the WGS button.
                    ElevationBaseDialog elevationDialog = new ElevationBaseDialog(itemDialog, context, activity);
                    (elevationDialog.settings.elevationBase == 0 ? elevationDialog.seaLevelRadioButton : elevationDialog.wgsRadioButton).setChecked(true);
                    elevationDialog.useGeoidCheckBox.setChecked(elevationDialog.settings.useGeoid);
                    elevationDialog.dialog.show();
                    break;
                }
                case 14: {
                    UserLocaleDialog localeDialog = new UserLocaleDialog(itemDialog, context, activity);
                    // userLanguage is used directly as the spinner position, and is copied to
                    // previousUserLanguage before the dialog shows.
                    localeDialog.localeSpinner.setSelection(localeDialog.globalVariable.userLanguage);
                    localeDialog.globalVariable.previousUserLanguage = localeDialog.globalVariable.userLanguage;
                    localeDialog.dialog.show();
                    break;
                }
                case 15: {
                    // Intro row. It opens no detail dialog; it sets introRequested and cancels the
                    // list dialog instead.
                    SettingsActivity.this.globalVariable.introRequested = true;
                    SettingsActivity.this.dialog.cancel();
                    break;
                }
                case 16: {
                    // Debug row. The four checkboxes mirror debugBasic, debugPoint, debugLevel and
                    // debugOther.
                    DebugModeDialog debugDialog = new DebugModeDialog(itemDialog, context, activity);
                    debugDialog.basicCheckBox.setChecked(debugDialog.settings.debugBasic);
                    debugDialog.pointCheckBox.setChecked(debugDialog.settings.debugPoint);
                    debugDialog.levelCheckBox.setChecked(debugDialog.settings.debugLevel);
                    debugDialog.otherCheckBox.setChecked(debugDialog.settings.debugOther);
                    debugDialog.dialog.show();
                    break;
                }
                // Positions outside 0 to 16 land here and do nothing.
                default:
                    break;
            }
        }

        ItemClickListener() {
        }
    }

    final class CloseClickListener implements View.OnClickListener {

        CloseClickListener() {
        }

        @Override
        public final void onClick(View view) {
            // cancel runs any cancel listener set on the list dialog and then dismisses it.
            SettingsActivity.this.dialog.cancel();
        }
    }
}
