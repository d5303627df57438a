/*
 * Builds a sensor angle-correction form inside a caller-supplied Dialog: the constructor loads the
 * layout, looks up its views, fills the sensitivity spinner with ten levels and wires both
 * buttons. The OK listener parses three float fields and range-checks each one. On success it
 * writes the values, the chosen sensitivity and both checkbox states into the GlobalVariable
 * application object and saves them to the "UserDefault" preferences. If the upload box is
 * checked, it then hands the offsets and device fields to DeviceReporter before dismissing. Any
 * parse or range failure returns early, leaving the dialog open and globals unchanged.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class AngleCorrectionDialog {

    /**
     * Nothing in this class calls show() on this dialog, so it appears only when its owner shows
     * it; this class only fills it, cancels it and dismisses it.
     */
    public Dialog dialog;
    public Activity activity;
    public Context context;
    public Resources resources;
    public Button okButton;
    public Button cancelButton;
    public EditText azimuthEditText;
    public EditText pitchEditText;
    public EditText offsetAngleEditText;
    public Spinner sensitivitySpinner;
    public CheckBox uploadCheckBox;
    public CheckBox compassCalibrationCheckBox;
    public GlobalVariable globals;

    public AngleCorrectionDialog(Dialog _dialog, Context _context, Activity _activity) {
        dialog = _dialog;
        activity = _activity;
        context = _context;
        resources = _context.getResources();
        // This cast throws ClassCastException unless the app's Application class is
        // GlobalVariable; every accepted setting is written to this object.
        globals = (GlobalVariable) _context.getApplicationContext();

        //Setup dialog for layout
        dialog.setTitle(resources.getString(R.string.Setting_Format_AngleCorrection_Sensor));
        dialog.setCancelable(true);
        // The layout must be set before the findViewById calls below, because they search this
        // content and would find nothing earlier.
        dialog.setContentView(R.layout.dialog_sensoranglecorrection);

        //Setup buttons
        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        //Get views
        azimuthEditText = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Azimuth_EditText);
        pitchEditText = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_Pitch_EditText);
        offsetAngleEditText = (EditText) dialog.findViewById(R.id.Dlg_AngleOffset_OffsetAngle_EditText);
        sensitivitySpinner = (Spinner) dialog.findViewById(R.id.Dlg_SensorSensitivity_Spinner);
        uploadCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_UploadAngleCorrection_CheckBox);
        compassCalibrationCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_CompassCalibration_CheckBox);

        //Initialize sensitivity levels 1 to 10
        String[] array = new String[10];
        // Each label is the position plus one, so position 0 reads "1 (sensitive)", position 9
        // reads "10 (insensitive)" and positions 1 to 8 show only the digit.
        for(int i = 0; i < array.length; i++) {
            array[i] = "" + (i + 1);
            if (i == 0) {
                array[i] = array[i] + " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_sensitive) + ")";
            } else if (i == array.length - 1) {
                array[i] = array[i] + " (" + resources.getString(R.string.Setting_Sensor_Sensitivity_insensitive) + ")";
            }
        }
        // The same spinner_item layout serves both the closed spinner and its drop-down rows.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, array);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        sensitivitySpinner.setAdapter(adapter);

        //Register click events
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            float azimuth;
            float pitch;
            float offsetAngle;

            // Fields are parsed in the order azimuth, pitch, offset, and the first failure ends
            // the click; Float.valueOf also rejects empty text, so an empty field shows the
            // non-float error.
            try {
                azimuth = Float.valueOf(azimuthEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                azimuthEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }

            try {
                pitch = Float.valueOf(pitchEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                pitchEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }

            try {
                offsetAngle = Float.valueOf(offsetAngleEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonFloat), Toast.LENGTH_LONG).show();
                offsetAngleEditText.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }

            //Validate range
            if( (azimuth >= 360) || (azimuth < 0) ) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                azimuthEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }

            if( (pitch >= 90) || (pitch <= -90) ) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                pitchEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }

            if( (offsetAngle >= 90) || (offsetAngle <= -90) ) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_OutOfRange), Toast.LENGTH_LONG).show();
                offsetAngleEditText.setError(resources.getString(R.string.ErrorMsg_OutOfRange));
                return;
            }

            //Set angle offsets
            globals.azimuthOffset = azimuth;
            globals.pitchOffset = pitch;
            globals.offsetAngle = offsetAngle;

            //Sensor sensitivity
            globals.sensorSensitivity = sensitivitySpinner.getSelectedItemPosition();
            // The delay comes from the 0-based position: position 0 gives 20, position 4 gives 100
            // and position 9 gives 200, rising by 20 per step toward the insensitive end.
            globals.sensorDelay = 20 * (globals.sensorSensitivity + 1);

            globals.compassCalibrationDetect = compassCalibrationCheckBox.isChecked();

            globals.uploadAngleOffset = uploadCheckBox.isChecked();
            // commit() writes synchronously before the upload step. Every key takes its value from
            // the globals just assigned, so both hold the same values. sensorDelay is not stored,
            // only the position it is derived from.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putFloat("AngleOffset_Azimuth", globals.azimuthOffset)
                    .putFloat("AngleOffset_Pitch", globals.pitchOffset)
                    .putFloat("AngleOffset_OffsetAngle", globals.offsetAngle)
                    .putInt("SensorSensitivity", globals.sensorSensitivity)
                    .putBoolean("CompassCalibrationDetect_bool", globals.compassCalibrationDetect)
                    .putBoolean("UploadAngleOffset_bool", globals.uploadAngleOffset)
                    .commit();

            // An upload is attempted only when the box is checked and reporter.canReport() returns
            // true; either way the settings are already saved locally.
            if(globals.uploadAngleOffset) {
                //Send to external server
                DeviceReporter reporter = new DeviceReporter();
                if (reporter.canReport()) {
                    reporter.loadDeviceInfo();
                    try {
                        // The five reporter strings, read after loadDeviceInfo(), are URL-encoded
                        // as query values. The three angles are appended through float-to-string
                        // conversion, so 12.5f becomes "12.5". An UnsupportedEncodingException
                        // skips the upload, and the dialog is still dismissed below.
                        reporter.url = "https://upload.example/android/AngleCorrection.php?ID="
                                + URLEncoder.encode(reporter.buildId, "UTF-8") + "&DM="
                                + URLEncoder.encode(reporter.deviceModel, "UTF-8") + "&DS="
                                + URLEncoder.encode(reporter.deviceSerial, "UTF-8") + "&DB="
                                + URLEncoder.encode(reporter.deviceBrand, "UTF-8") + "&DF="
                                + URLEncoder.encode(reporter.deviceManufacturer, "UTF-8")
                                + "&Azimuth=" + globals.azimuthOffset + "&Pitch=" + globals.pitchOffset
                                + "&OffsetAngle=" + globals.offsetAngle;
                        new DeviceReporter.UploadTask().execute(new String[]{reporter.url});
                    } catch (UnsupportedEncodingException ex) {
                    }
                }
            }

            // This line is reached on every path that passed validation, whether or not an upload
            // was started.
            dialog.dismiss();
        }
    };

    /**
     * cancel() is used rather than dismiss(), so any OnCancelListener the owner set on the dialog
     * also runs.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    };

}
