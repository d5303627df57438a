/*
 * Lets the user pick the coordinate format, the location provider and two location switches, and
 * saves them. The constructor builds the content view and looks up every control. OK copies the
 * radio and check states into the shared GlobalVariable fields and then into the UserDefault
 * preferences; Cancel changes neither. The caller sets the controls, so the dialog only reads them
 * on OK.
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
import android.widget.RadioButton;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

/**
 * Chooses the coordinate format (gpsFormat 0, 1, 2), the location provider (locationPriority:
 * 0 the system LocationManager, 1 the fused provider), the prompt to turn location on and the
 * use of the last known fix. The caller fills the views and records the provider in previousLocationPriority
 * before show; a changed provider takes effect after a restart.
 */
public final class GpsFormatDialog {

    public Dialog dialog;
    public Activity activity;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public RadioButton decimalButton, degreeMinuteButton, degreeMinuteSecondButton;
    public RadioButton defaultProviderButton, alternateProviderButton;
    public CheckBox gpsDetectCheckBox, gpsLastKnownCheckBox;

    public GpsFormatDialog(Dialog dialogObj, Context context, Activity activityObj) {
        dialog = dialogObj;
        activity = activityObj;
        res = context.getResources();
        globalVariable = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(res.getString(R.string.Setting_Format_GPSCoordinates));
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        dialog.setContentView(R.layout.dialog_gpsformat);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        decimalButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPSFormat_Decimal_RadioButton);
        degreeMinuteButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPSFormat_DegreeMinute_RadioButton);
        degreeMinuteSecondButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPSFormat_DegreeMinuteSecond_RadioButton);
        defaultProviderButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPSPriority_Default_RadioButton);
        alternateProviderButton = (RadioButton) dialog.findViewById(R.id.Dlg_GPSPriority_Alternate_RadioButton);
        gpsDetectCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPSDetect_CheckBox);
        gpsLastKnownCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GPSLastKnown_CheckBox);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // The format falls to 2 whenever neither of the first two buttons is checked.
            globalVariable.gpsFormat = decimalButton.isChecked() ? 0 : degreeMinuteButton.isChecked() ? 1 : 2;
            // previousLocationPriority keeps the provider of the opening, so the settings cancel listener
            // can tell the user that a change needs a restart.
            globalVariable.locationPriority = alternateProviderButton.isChecked() ? 1 : 0;
            globalVariable.gpsDetect = gpsDetectCheckBox.isChecked();
            globalVariable.useLastKnownLocation = gpsLastKnownCheckBox.isChecked();

            // The preferences are written after the globals and from the same values, so memory
            // and storage agree once commit returns.
            SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDefault.edit();
            // The keys are the stored names; renaming one leaves the saved value under the old
            // key.
            editor.putInt("GPS_Format_Spinner1", globalVariable.gpsFormat);
            editor.putInt("GPS_Priority_Spinner1", globalVariable.locationPriority);
            editor.putBoolean("GPS_Detect_CheckBox", globalVariable.gpsDetect);
            editor.putBoolean("GPS_LastKnown_CheckBox", globalVariable.useLastKnownLocation);
            // commit writes synchronously, before the dialog closes.
            editor.commit();
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // cancel() also runs the dialog's OnCancelListener, which the dismiss() in OK does
            // not.
            dialog.cancel();
        }
    };
}
