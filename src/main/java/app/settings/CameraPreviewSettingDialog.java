/*
 * Builds a settings form on a Dialog handed in by the caller. The constructor titles and styles
 * it, inflates its layout, looks up fifteen checkboxes plus OK and Cancel, and attaches the two
 * click listeners. Pressing OK copies every checkbox into the matching boolean on the
 * application-wide settings object, then writes those same booleans to the "UserDefault"
 * preferences file, and only then dismisses. Pressing Cancel closes the dialog and leaves both the
 * settings object and the saved preferences untouched.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

public final class CameraPreviewSettingDialog {
    public Activity activity;
    /**
     * Application-wide object shared by reference, so values assigned here are seen by any other
     * code holding the same application instance.
     */
    public GlobalVariable settings;
    public Resources resources;

    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public CheckBox gpsCheckBox;
    public CheckBox peakInfoCheckBox;
    public CheckBox distanceSeekbarCheckBox;
    public CheckBox pauseButtonCheckBox;
    public CheckBox mountShapeCheckBox;
    public CheckBox reloadPeaksCheckBox;
    public CheckBox centralPointCheckBox;
    public CheckBox gridCheckBox;
    public CheckBox horizontalCheckBox;
    public CheckBox azimuthCheckBox;
    public CheckBox pitchLCheckBox;
    public CheckBox pitchRCheckBox;
    public CheckBox toastPauseCheckBox;
    public CheckBox toastMountShapeCheckBox;
    public CheckBox toastReloadPeaksCheckBox;

    public CameraPreviewSettingDialog(final Dialog dialog, Context context, Activity activity)
    {
        this.dialog = dialog;
        this.activity = activity;

        this.resources = context.getResources();
        // The application context is cast to GlobalVariable; if the app's Application class is
        // some other type, this throws ClassCastException before any view is set up.
        this.settings = (GlobalVariable)context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_CameraPreview));
        this.dialog.setCancelable(true);
        // The layout must be set before the lookups below, because findViewById searches the
        // dialog's content and finds nothing until the layout is inflated.
        this.dialog.setContentView(R.layout.dialog_camerapreviewsetting);
        this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // An id absent from this layout leaves its field null, and the first use then throws
        // NullPointerException: the listener calls just below, or isChecked in OK.
        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.gpsCheckBox = this.dialog.findViewById(R.id.Dlg_CP_GPS_CheckBox);
        this.peakInfoCheckBox = this.dialog.findViewById(R.id.Dlg_CP_PeakInfo_CheckBox);
        this.distanceSeekbarCheckBox = this.dialog.findViewById(R.id.Dlg_CP_DistanceSeekbar_CheckBox);
        this.pauseButtonCheckBox = this.dialog.findViewById(R.id.Dlg_CP_PauseButton_CheckBox);
        this.mountShapeCheckBox = this.dialog.findViewById(R.id.Dlg_CP_MountShape_CheckBox);
        this.reloadPeaksCheckBox = this.dialog.findViewById(R.id.Dlg_CP_ReloadPeaks_CheckBox);
        this.centralPointCheckBox = this.dialog.findViewById(R.id.Dlg_CP_CentralPoint_CheckBox);
        this.gridCheckBox = this.dialog.findViewById(R.id.Dlg_CP_Grid_CheckBox);
        this.horizontalCheckBox = this.dialog.findViewById(R.id.Dlg_CP_Horizontal_CheckBox);
        this.azimuthCheckBox = this.dialog.findViewById(R.id.Dlg_CP_Azimuth_CheckBox);
        this.pitchLCheckBox = this.dialog.findViewById(R.id.Dlg_CP_PitchL_CheckBox);
        this.pitchRCheckBox = this.dialog.findViewById(R.id.Dlg_CP_PitchR_CheckBox);
        this.toastPauseCheckBox = this.dialog.findViewById(R.id.Dlg_Toast_PauseButton_CheckBox);
        this.toastMountShapeCheckBox = this.dialog.findViewById(R.id.Dlg_Toast_MountShape_CheckBox);
        this.toastReloadPeaksCheckBox = this.dialog.findViewById(R.id.Dlg_Toast_ReloadPeaks_CheckBox);

        // The listener fields are already set here, because field initializers run before the
        // constructor body even though they appear later in the source, so these calls never pass
        // null.
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    /**
     * Each checkbox is read only at the moment OK is pressed, so toggles made before that have no
     * effect on settings until then.
     */
    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The settings fields are assigned first because the preference writes below read from
            // them; moving the writes above these lines would save the previous values instead.
            settings.previewGps = gpsCheckBox.isChecked();
            settings.previewPeakInfo = peakInfoCheckBox.isChecked();
            settings.previewDistanceSeekbar = distanceSeekbarCheckBox.isChecked();
            settings.previewPauseButton = pauseButtonCheckBox.isChecked();
            settings.previewMountShape = mountShapeCheckBox.isChecked();
            settings.previewReloadPeaks = reloadPeaksCheckBox.isChecked();
            settings.previewCentralPoint = centralPointCheckBox.isChecked();
            settings.previewGrid = gridCheckBox.isChecked();
            settings.previewHorizontal = horizontalCheckBox.isChecked();
            settings.previewAzimuth = azimuthCheckBox.isChecked();
            settings.previewPitchLeft = pitchLCheckBox.isChecked();
            settings.previewPitchRight = pitchRCheckBox.isChecked();
            settings.toastPauseButton = toastPauseCheckBox.isChecked();
            settings.toastMountShape = toastMountShapeCheckBox.isChecked();
            settings.toastReloadPeaks = toastReloadPeaksCheckBox.isChecked();

            // commit() writes synchronously, so the values are on
            // disk before the dialog closes. The key strings are the stored names: renaming one
            // makes the saved value unreachable under the new name.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putBoolean("CP_GPS_CheckBox",settings.previewGps)
                    .putBoolean("CP_PeakInfo_CheckBox",settings.previewPeakInfo)
                    .putBoolean("CP_DistanceSeekbar_CheckBox",settings.previewDistanceSeekbar)
                    .putBoolean("CP_PauseButton_CheckBox",settings.previewPauseButton)
                    .putBoolean("CP_MountShape_CheckBox",settings.previewMountShape)
                    .putBoolean("CP_ReloadPeaks_CheckBox",settings.previewReloadPeaks)
                    .putBoolean("CP_CentralPoint_CheckBox",settings.previewCentralPoint)
                    .putBoolean("CP_Grid_CheckBox",settings.previewGrid)
                    .putBoolean("CP_Horizontal_CheckBox",settings.previewHorizontal)
                    .putBoolean("CP_Azimuth_CheckBox",settings.previewAzimuth)
                    .putBoolean("CP_PitchL_CheckBox",settings.previewPitchLeft)
                    .putBoolean("CP_PitchR_CheckBox",settings.previewPitchRight)
                    .putBoolean("Toast_PauseButton_CheckBox",settings.toastPauseButton)
                    .putBoolean("Toast_MountShape_CheckBox",settings.toastMountShape)
                    .putBoolean("Toast_ReloadPeaks_CheckBox",settings.toastReloadPeaks)
                    .commit();

            // dismiss() closes the dialog without running any OnCancelListener, which keeps a
            // successful save apart from the Cancel path.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // cancel() runs any OnCancelListener registered on the dialog and then dismisses it;
            // no setting or preference is written on this path.
            dialog.cancel();
        }
    };
}
