/*
 * Builds the peak amount form inside a caller-supplied Dialog and validates two integer fields on
 * OK: the import amount must be 100 to 10000 and the display amount 10 to 100, both inclusive.
 * Import is parsed and range-checked before display is parsed, so a display error appears only
 * once import is valid. Accepted values go to the GlobalVariable object and the "UserDefault"
 * preferences. A changed import amount also raises surfaceView.peakData.settingsFileUpdated.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

public final class PeakAmountDialog {

    public Dialog dialog;
    public Activity activity;
    public Context context;
    public Resources resources;
    public Button okButton;
    public Button cancelButton;
    /**
     * Held only to reach peakData when the import amount changes.
     */
    public SurfaceView1 surfaceView;
    public EditText importAmountEditText;
    public EditText displayAmountEditText;
    public GlobalVariable globals;

    public PeakAmountDialog(Dialog _dialog, Context _context, Activity _activity, SurfaceView1 _surfaceView) {
        dialog = _dialog;
        activity = _activity;
        surfaceView = _surfaceView;
        context = _context;
        resources = _context.getResources();
        globals = (GlobalVariable) _context.getApplicationContext();

        //Setup dialog for layout
        dialog.setTitle(resources.getString(R.string.Setting_PeakAmount));
        dialog.setCancelable(true);
        // This must run before the findViewById calls below, which look up views in this layout.
        dialog.setContentView(R.layout.dialog_peakamount);

        //Setup buttons
        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);

        //Get views
        importAmountEditText = (EditText) dialog.findViewById(R.id.Dlg_ImportAmount_EditText);
        displayAmountEditText = (EditText) dialog.findViewById(R.id.Dlg_DisplayAmount_EditText);

        //Register click events
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int importAmount;
            int oldImportAmount;
            int displayAmount;

            try {
                importAmount = Integer.valueOf(importAmountEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonInteger), Toast.LENGTH_LONG).show();
                // A parse failure in either field marks both fields with the non-integer error,
                // while a range failure marks only the offending field.
                importAmountEditText.setError(resources.getString(R.string.ErrorMsg_NonInteger));
                displayAmountEditText.setError(resources.getString(R.string.ErrorMsg_NonInteger));
                return;
            }

            //Validate import amount
            if( importAmount > 10000 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_PeakAmount_ImportAmount_MaxError), Toast.LENGTH_LONG).show();
                importAmountEditText.setError(resources.getString(R.string.Setting_PeakAmount_ImportAmount_MaxError));
                return;
            } else if( importAmount < 100 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_PeakAmount_ImportAmount_MinError), Toast.LENGTH_LONG).show();
                importAmountEditText.setError(resources.getString(R.string.Setting_PeakAmount_ImportAmount_MinError));
                return;
            }

            try {
                displayAmount = Integer.valueOf(displayAmountEditText.getText().toString());
            } catch(NumberFormatException ex) {
                Toast.makeText(context, resources.getString(R.string.ErrorMsg_NonInteger), Toast.LENGTH_LONG).show();
                importAmountEditText.setError(resources.getString(R.string.ErrorMsg_NonInteger));
                displayAmountEditText.setError(resources.getString(R.string.ErrorMsg_NonInteger));
                return;
            }

            //Validate display amount
            if( displayAmount > 100 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MaxError), Toast.LENGTH_LONG).show();
                displayAmountEditText.setError(resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MaxError));
                return;
            } else if( displayAmount < 10 ) {
                Toast.makeText(context, resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MinError), Toast.LENGTH_LONG).show();
                displayAmountEditText.setError(resources.getString(R.string.Setting_PeakAmount_DisplayAmount_MinError));
                return;
            }

            // The previous import amount is saved before it is overwritten so the check below can
            // compare against it; displayAmount has no such check.
            oldImportAmount = globals.importAmount;
            globals.importAmount = importAmount;
            globals.displayAmount = displayAmount;

            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putInt("ImportAmount", globals.importAmount)
                    .putInt("DisplayAmount", globals.displayAmount)
                    .commit();

            //Check if import amount is modified
            if(globals.importAmount!=oldImportAmount) {
                surfaceView.peakData.settingsFileUpdated = true;
            }

            dialog.dismiss();
        }
    };

    /**
     * cancel() lets any OnCancelListener the owner set on the dialog run, and then closes it.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.cancel();
        }
    };
}
