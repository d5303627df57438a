/*
 * Two text fields feed the application-wide settings. OK parses and range-checks each angle in
 * turn, stopping at the first failure with a toast and an error on that field. It then stores the
 * angles, recomputes their zoomed counterparts from the current camera zoom ratio, persists the
 * raw angles and the upload choice, and dismisses. The zoomed angles are kept only in memory and
 * are not written to preferences. When the upload box is ticked, a DeviceReporter builds a query
 * URL from device fields and the angles and hands it to a new UploadTask.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Edits the camera's horizontal and vertical visible angles. OK validates both angles, derives
 * the zoomed view angles, saves, and optionally uploads the angles with device details.
 */
public final class VisibleAngleDialog {
    public Activity activity;
    /**
     * Held so the OK handler can show its error toasts.
     */
    public Context context;
    public GlobalVariable settings;
    public Resources resources;

    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public EditText horizontalAngleEdit;
    public EditText verticalAngleEdit;
    public CheckBox uploadCheckBox;

    public VisibleAngleDialog(final Dialog dialog, Context context, Activity activity)
    {
        this.dialog = dialog;
        this.activity = activity;
        this.context = context;
        this.resources = context.getResources();
        // Throws ClassCastException if the application context is not a GlobalVariable.
        this.settings = (GlobalVariable)context.getApplicationContext();

        this.dialog.setTitle(this.resources.getString(R.string.Setting_Format_AngleCorrection_CameraVisibleAngle));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_cameravisibleangle);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.horizontalAngleEdit = this.dialog.findViewById(R.id.Dlg_VisibleAngle_Horizontal_EditText);
        this.verticalAngleEdit = this.dialog.findViewById(R.id.Dlg_VisibleAngle_Vertical_EditText);
        this.uploadCheckBox = this.dialog.findViewById(R.id.Dlg_UploadVisibleAngle_CheckBox);

        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        public final void onClick(View v) {
            float horizontalAngle;
            // Each field is parsed in its own try, so only the field that fails is marked.
            // Horizontal is parsed first, and a bad vertical value is reported only once
            // horizontal parses.
            try {
                horizontalAngle = Float.valueOf(horizontalAngleEdit.getText().toString());
            } catch (NumberFormatException e) {
                //非数入力ダイアログ
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                horizontalAngleEdit.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            float verticalAngle;
            try {
                verticalAngle = Float.valueOf(verticalAngleEdit.getText().toString());
            } catch (NumberFormatException e) {
                //非数入力ダイアログ
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                verticalAngleEdit.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }

            // Both angles must lie in 10 to 180 inclusive: 10 and 180 pass, 9.9 and 180.5 fail.
            // The vertical range is checked only after the horizontal one passes.
            if (horizontalAngle > 180 || horizontalAngle < 10) {
                //範囲外エラー画面
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                horizontalAngleEdit.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }
            if (verticalAngle > 180 || verticalAngle < 10) {
                //範囲外エラー画面
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                verticalAngleEdit.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }

            // The vertical angle is stored in verticalAngle and saved under "VisibleAngle_Vertical".
            settings.horizontalAngle = horizontalAngle;
            settings.verticalAngle = verticalAngle;

            // Full angle rescaled through its half-angle tangent. Example: 60° with
            // cameraZoomRatio 2 gives tan 30° = 0.577, /2 = 0.289, atan = 16.1°, doubled = 32.2°.
            // A multiplier of 1 returns the input unchanged.
            settings.zoomedHorizontalAngle = 2 * ((float) Math.toDegrees(Math.atan(Math.tan(settings.horizontalAngle / 2 * Math.PI / 180) / settings.cameraZoomRatio)));
            // Same formula applied to the vertical angle. At the 180 upper bound the tangent of
            // 90° is very large but finite, so a ratio of 1 gives back about 180.
            settings.zoomedVerticalAngle = 2 * ((float) Math.toDegrees(Math.atan(Math.tan(settings.verticalAngle / 2 * Math.PI / 180) / settings.cameraZoomRatio)));

            settings.uploadVisibleAngle = uploadCheckBox.isChecked();

            // Only the raw angles and the upload flag are persisted; the zoomed values are
            // recomputed here each time OK succeeds.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putFloat("VisibleAngle_Horizontal", settings.horizontalAngle)
                    .putFloat("VisibleAngle_Vertical", settings.verticalAngle)
                    .putBoolean("UploadVisibleAngle_bool", settings.uploadVisibleAngle)
                    .commit();

            // The upload runs only when the box is ticked and canReport succeeds. It sends
            // the raw entered angles, not the zoomed ones.
            if (settings.uploadVisibleAngle) {
                // When canReport returns false, nothing is sent and no message is shown; the
                // dialog still closes.
                DeviceReporter deviceReporter = new DeviceReporter();
                if (deviceReporter.canReport()) {
                    // This fills the device fields read below, so it must run before the URL is
                    // built.
                    deviceReporter.loadDeviceInfo();
                    try {
                        // Each device field is URL-encoded as UTF-8 so spaces and symbols survive
                        // in the query. The angles are appended as Java float text, so 60 becomes
                        // "60.0".
                        deviceReporter.url = "https://upload.app.example/android/VisibleAngle.php?"
                                + "ID=" + URLEncoder.encode(deviceReporter.buildId, "UTF-8")
                                + "&DM=" + URLEncoder.encode(deviceReporter.deviceModel, "UTF-8")
                                + "&DS=" + URLEncoder.encode(deviceReporter.deviceSerial, "UTF-8")
                                + "&DB=" + URLEncoder.encode(deviceReporter.deviceBrand, "UTF-8")
                                + "&DF=" + URLEncoder.encode(deviceReporter.deviceManufacturer, "UTF-8")
                                + "&AngleH=" + horizontalAngle
                                + "&AngleV=" + verticalAngle;
                        // The URL is kept on deviceReporter.url and also passed to a fresh
                        // UploadTask.
                        new DeviceReporter.UploadTask().execute(deviceReporter.url);
                    } catch (UnsupportedEncodingException e) {
                        // the upload is skipped
                    }
                }
            }

            // Reached whether or not an upload started, including when encoding failed.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // cancel() fires any OnCancelListener on the dialog; the angles and the upload flag
            // keep their previous values.
            dialog.cancel();
        }
    };
}
