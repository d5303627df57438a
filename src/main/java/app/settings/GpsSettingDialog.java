/*
 * Form for entering a fixed user position by hand. The constructor installs the layout, binds its
 * views and wires three listeners. The check box enables or disables the three coordinate fields,
 * and OK parses, range-checks and stores them. Accepted values go into the shared GlobalVariable
 * and the "UserDefault" preferences, then the peak data's settingsFileUpdated flag is raised and
 * the dialog closes. Rejected input keeps the dialog open with an error shown on the field.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

//GPS設定
public final class GpsSettingDialog {

    public Dialog dialog;
    public Activity activity;
    public SurfaceView1 surfaceView;
    public Context context;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public CheckBox userSetGpsCheckBox; //ユーザ位置情報 GPS設定
    public EditText latitudeEditText, longitudeEditText, altitudeEditText; //経緯度・高度入力用EditText
    public TextView altitudeLabel;

    public GpsSettingDialog(Dialog dialogObj, Context contextObj, Activity activityObj, SurfaceView1 view) {
        dialog = dialogObj;
        activity = activityObj;
        surfaceView = view;
        context = contextObj;
        res = context.getResources();
        // The application object is cast to GlobalVariable, so the app's Application class must be
        // that type or this throws ClassCastException.
        globalVariable = (GlobalVariable) context.getApplicationContext();

        dialog.setTitle(res.getString(R.string.Setting_UserSetGPS));
        dialog.setCancelable(true); //キャンセルを有効にするか否か
        // The content view must be set before the lookups below, which search this layout.
        dialog.setContentView(R.layout.dialog_usersetgps);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        userSetGpsCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_UserSetGPS_CheckBox1);
        latitudeEditText = (EditText) dialog.findViewById(R.id.Dlg_Latitude_EditText);
        longitudeEditText = (EditText) dialog.findViewById(R.id.Dlg_Longitude_EditText);
        altitudeEditText = (EditText) dialog.findViewById(R.id.Dlg_Altitude_EditText);
        altitudeLabel = (TextView) dialog.findViewById(R.id.Dlg_Altitude_TextView);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
        userSetGpsCheckBox.setOnClickListener(onCheckBoxClickListener);
    }


    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {

            // The fields are parsed only when the box is checked. When it is unchecked, the stored
            // coordinates stay as they were and only the userSetGps flag below changes.
            if (userSetGpsCheckBox.isChecked()) {
                // 0.3048 is metres per foot. When unitFormat is 1 the altitude is taken as feet
                // and converted before the range check, e.g. 1000 becomes 304.8 m.
                double metersPerFoot = 0.3048;
                try {
                    // Double.valueOf throws NumberFormatException on empty or non-numeric text,
                    // and the catch below handles it.
                    double GpsEditLongitude = Double.valueOf(longitudeEditText.getText().toString());
                    double GpsEditLatitude = Double.valueOf(latitudeEditText.getText().toString());
                    double GpsEditAltitude = Double.valueOf(altitudeEditText.getText().toString());
                    if (globalVariable.unitFormat == 1) {
                        GpsEditAltitude = GpsEditAltitude * metersPerFoot;
                    }

                    // Checks run in the order longitude, latitude, altitude and stop at the first
                    // failure, so each press marks at most one field. Bounds are inclusive: 180.0
                    // passes and 180.01 fails.
                    if (GpsEditLongitude > 180.0 || GpsEditLongitude < -180.0) {
                        Toast.makeText(context, res.getString(R.string.Setting_UserSetGPS_Error_Longitude), Toast.LENGTH_LONG).show();
                        longitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_Longitude));
                        return;
                    } else if (GpsEditLatitude > 90.0 || GpsEditLatitude < -90.0) {
                        Toast.makeText(context, res.getString(R.string.Setting_UserSetGPS_Error_Latitude), Toast.LENGTH_LONG).show();
                        latitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_Latitude));
                        return;
                    } else if (GpsEditAltitude > 100000.0 || GpsEditAltitude < -100000.0) {
                        Toast.makeText(context, res.getString(R.string.Setting_UserSetGPS_Error_Altitude), Toast.LENGTH_LONG).show();
                        altitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_Altitude));
                        return;
                    } else {
                        // Altitude is kept in metres whatever unitFormat is.
                        globalVariable.userLongitude = GpsEditLongitude;
                        globalVariable.userLatitude = GpsEditLatitude;
                        globalVariable.userAltitude = GpsEditAltitude;

                        SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = userDefault.edit();
                        // SharedPreferences has no double setter, so each value is saved as its
                        // raw IEEE bit pattern. Readers must decode it with
                        // Double.longBitsToDouble.
                        editor.putLong("LastLongitude2", Double.doubleToLongBits(globalVariable.userLongitude));
                        editor.putLong("LastLatitude2", Double.doubleToLongBits(globalVariable.userLatitude));
                        editor.putLong("LastAltitude2", Double.doubleToLongBits(globalVariable.userAltitude));
                        // commit writes synchronously before the dialog is dismissed.
                        editor.commit();
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(context, res.getString(R.string.Setting_UserSetGPS_Error_NotFloat), Toast.LENGTH_LONG).show();
                    longitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                    latitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                    altitudeEditText.setError(res.getString(R.string.Setting_UserSetGPS_Error_NotFloat));
                    return;
                }
            }
            // Reached only after valid input or with the box unchecked. The flag is set on the
            // shared state and is not part of the preferences write above.
            globalVariable.userSetGps = userSetGpsCheckBox.isChecked();
            surfaceView.peakData.settingsFileUpdated = true;
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // cancel also dismisses the dialog and changes no setting.
            dialog.cancel();
        }
    };

    public View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // The fields follow the box, so they can be edited only while a user position is
            // chosen.
            boolean on = userSetGpsCheckBox.isChecked();
            latitudeEditText.setEnabled(on);
            longitudeEditText.setEnabled(on);
            altitudeEditText.setEnabled(on);
        }
    };
}
