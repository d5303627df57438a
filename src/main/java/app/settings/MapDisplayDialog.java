/*
 * Builds the map settings form inside a caller-supplied Dialog: it loads the layout, fetches the
 * views, fills the map mode and map type spinners from string-array resources, and wires OK,
 * Cancel and the map display checkbox. The checkbox listener switches which controls are enabled
 * and, when the box is checked, shows an informational alert. OK validates only the display
 * amount, which must be 10 to 300. It then copies every control's state into the GlobalVariable
 * object and saves the same values to "UserDefault" before dismissing. A failed check returns
 * early with the dialog still open.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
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

public final class MapDisplayDialog {

    public Dialog dialog;
    public Activity activity;
    public Context context;
    public Resources resources;
    public Button okButton;
    public Button cancelButton;
    public CheckBox mapDisplayCheckBox;
    public CheckBox myLocationCheckBox;
    public CheckBox myLocationRealtimeCheckBox;
    public CheckBox lineToPeakCheckBox;
    public CheckBox lineForAzimuthCheckBox;
    public Spinner mapModeSpinner;
    public Spinner mapTypeSpinner;
    public EditText displayAmountEditText;
    public GlobalVariable globals;

    public MapDisplayDialog(Dialog _dialog, Context _context, Activity _activity) {
        dialog = _dialog;
        activity = _activity;
        context = _context;
        resources = _context.getResources();
        // This cast throws ClassCastException unless the app's Application class is
        // GlobalVariable; every accepted setting is written to this object.
        globals = (GlobalVariable) _context.getApplicationContext();

        //Setup dialog for layout
        dialog.setTitle(resources.getString(R.string.Setting_Map));
        dialog.setCancelable(true);
        // The layout must be set before the findViewById calls below, which search this content.
        dialog.setContentView(R.layout.dialog_map);

        //Setup buttons
        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        //Get views
        mapDisplayCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_MapDisplay_CheckBox);
        myLocationCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GMapMyLocation_CheckBox);
        myLocationRealtimeCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GMapMyLocationRealtime_CheckBox);
        lineToPeakCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GMapLineToPeak_CheckBox);
        lineForAzimuthCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_GMapLineForAzimuth_CheckBox);
        mapModeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_MapMode_Spinner);
        mapTypeSpinner = (Spinner) dialog.findViewById(R.id.Dlg_GMapType_Spinner);
        displayAmountEditText = (EditText) dialog.findViewById(R.id.Dlg_DisplayAmount_EditText);

        //Initialize
        ArrayAdapter<CharSequence> mapModeAdapter = ArrayAdapter.createFromResource(_context, R.array.Array_MapMode_Spinner, R.layout.spinner_item);
        mapModeAdapter.setDropDownViewResource(R.layout.spinner_item);
        mapModeSpinner.setAdapter(mapModeAdapter);
        ArrayAdapter<CharSequence> mapTypeAdapter = ArrayAdapter.createFromResource(_context, R.array.Array_GMapType_Spinner, R.layout.spinner_item);
        mapTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        mapTypeSpinner.setAdapter(mapTypeAdapter);

        //Register click events
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
        mapDisplayCheckBox.setOnClickListener(checkListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int displayAmount;

            try {
                // Integer.valueOf throws NumberFormatException for empty text, for a decimal such
                // as 12.5 and for a value beyond int range; all of these are reported as
                // non-integer.
                displayAmount = Integer.valueOf(displayAmountEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonInteger), Toast.LENGTH_LONG).show();
                displayAmountEditText.setError(resources.getString(R.string.ErrorMsg_NonInteger));
                return;
            }

            //Validate display amount
            if( displayAmount > 300 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_Map_DisplayAmount_MaxError), Toast.LENGTH_LONG).show();
                displayAmountEditText.setError(resources.getString(R.string.Setting_Map_DisplayAmount_MaxError));
                return;
            } else if( displayAmount < 10 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_Map_DisplayAmount_MinError), Toast.LENGTH_LONG).show();
                displayAmountEditText.setError(resources.getString(R.string.Setting_Map_DisplayAmount_MinError));
                return;
            }

            // Each guarded assignment leaves globals holding the current control state whether or
            // not it differed, and the save below writes every value regardless.
            if( globals.mapDisplayAmount!= displayAmount ) {
                globals.mapDisplayAmount = displayAmount;
            }

            boolean mapDisplay = mapDisplayCheckBox.isChecked();
            if( globals.mapDisplay != mapDisplay ) {
                globals.mapDisplay = mapDisplayCheckBox.isChecked();
            }

            // Positions are 0-based indexes into the resource arrays loaded in the constructor.
            int mapMode = mapModeSpinner.getSelectedItemPosition();
            if( globals.mapMode != mapMode ) {
                globals.mapMode = mapModeSpinner.getSelectedItemPosition();
            }

            int googleMapType = mapTypeSpinner.getSelectedItemPosition();
            if( globals.googleMapType != googleMapType ) {
                globals.googleMapType = mapTypeSpinner.getSelectedItemPosition();
            }

            globals.mapMyLocation = myLocationCheckBox.isChecked();
            globals.mapMyLocationRealtime = myLocationRealtimeCheckBox.isChecked();

            globals.mapLineToPeak = lineToPeakCheckBox.isChecked();
            globals.mapLineForAzimuth = lineForAzimuthCheckBox.isChecked();

            //Save settings
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putBoolean("MapDisplay_bool", globals.mapDisplay)
                    .putInt("MapMode_int", globals.mapMode)
                    .putInt("GMapType_int", globals.googleMapType)
                    .putInt("MapDisplayAmount_int", globals.mapDisplayAmount)
                    .putBoolean("GMapMyLocation_bool", globals.mapMyLocation)
                    .putBoolean("GMapMyLocationRealtime_bool", globals.mapMyLocationRealtime)
                    .putBoolean("GMapLineToPeak_bool", globals.mapLineToPeak)
                    .putBoolean("GMapLineForAzimuth_bool", globals.mapLineForAzimuth)
                    .commit();

            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    };

    /**
     * Runs on each click of mapDisplayCheckBox. The click has already flipped the checked state by
     * then, so isChecked() reflects the new value.
     */
    public View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Show dialog
            if( mapDisplayCheckBox.isChecked() ) {
                // mapModeSpinner is disabled in this branch as well as the other, so after any
                // click it stays disabled, while the other controls follow the checkbox.
                mapModeSpinner.setEnabled(false);
                mapTypeSpinner.setEnabled(true);
                displayAmountEditText.setEnabled(true);
                myLocationCheckBox.setEnabled(true);
                myLocationRealtimeCheckBox.setEnabled(true);
                lineToPeakCheckBox.setEnabled(true);
                lineForAzimuthCheckBox.setEnabled(true);

                // A null listener on the single button still closes the alert, because AlertDialog
                // buttons dismiss by default. setCancelable(false) makes that button the only way
                // out.
                new AlertDialog.Builder(activity)
                        .setMessage(resources.getString(R.string.Setting_Map_Display_Alert))
                        .setPositiveButton(R.string.Submit_Close, null)
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                mapModeSpinner.setEnabled(false);
                mapTypeSpinner.setEnabled(false);
                displayAmountEditText.setEnabled(false);
                myLocationCheckBox.setEnabled(false);
                myLocationRealtimeCheckBox.setEnabled(false);
                lineToPeakCheckBox.setEnabled(false);
                lineForAzimuthCheckBox.setEnabled(false);
            }
        }
    };
}
