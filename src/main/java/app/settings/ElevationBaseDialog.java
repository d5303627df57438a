/*
 * Lets the user pick the elevation reference from a radio group and toggle the geoid checkbox,
 * then saves both. OK maps the radio choice to an integer code on the application-wide settings
 * object, copies the checkbox, writes both values to the "UserDefault" preferences and dismisses.
 * Cancel closes without changing either value.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

public final class ElevationBaseDialog {
    public Activity activity;
    public GlobalVariable settings;
    public Resources resources;

    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public RadioGroup radioGroup;
    public RadioButton seaLevelRadioButton;
    public RadioButton wgsRadioButton;
    public CheckBox useGeoidCheckBox;

    public ElevationBaseDialog(final Dialog dialog, Context context, Activity activity)
    {
        this.dialog = dialog;
        this.activity = activity;

        this.resources = context.getResources();
        // The application context must be a GlobalVariable, or this cast throws
        // ClassCastException.
        this.settings = (GlobalVariable)context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_Format_ElevationBase));
        this.dialog.setCancelable(true);
        // The layout is set before the view lookups below, which find nothing until it is
        // inflated.
        this.dialog.setContentView(R.layout.dialog_format_elevationbase);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.radioGroup = this.dialog.findViewById(R.id.ElevationBase_RadioGroup);
        this.seaLevelRadioButton = this.dialog.findViewById(R.id.ElevationBase_SeaLevel_RadioButton);
        this.wgsRadioButton = this.dialog.findViewById(R.id.ElevationBase_WGS_RadioButton);
        this.useGeoidCheckBox = this.dialog.findViewById(R.id.Dlg_UseGeoid_CheckBox);

        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Only the sea-level button yields 0. Any other id, including -1 when no button is
            // checked, yields 1, so the stored code is always 0 or 1.
            if (radioGroup.getCheckedRadioButtonId()
                    == R.id.ElevationBase_SeaLevel_RadioButton) {
                settings.elevationBase = 0;
            } else {
                settings.elevationBase = 1;
            }

            // The geoid checkbox is stored in useGeoid and under the
            // "GPS_UseGeoid_CheckBox" key.
            settings.useGeoid = useGeoidCheckBox.isChecked();

            // The code is saved as an int under "ElevationBase_Spinner1"; that key string is the
            // stored name, so changing it leaves earlier saved values unread.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putInt("ElevationBase_Spinner1", settings.elevationBase)
                    .putBoolean("GPS_UseGeoid_CheckBox", settings.useGeoid)
                    .commit();

            // Closes without running any OnCancelListener; both values are already in settings and
            // preferences by this point.
            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // cancel() fires any OnCancelListener on the dialog and writes nothing to settings or
            // preferences.
            dialog.cancel();
        }
    };
}
