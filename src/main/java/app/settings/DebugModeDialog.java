/*
 * Wraps a caller-supplied Dialog as a form of four debug checkboxes with OK and Cancel. The
 * constructor sets the title, inflates the layout, looks up the views and wires the buttons. OK
 * copies each checkbox into the matching flag on the application-wide settings object, saves all
 * four in the "UserDefault" preferences and dismisses. Cancel leaves settings and preferences as
 * they were.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

public final class DebugModeDialog {
    public Activity activity;
    public GlobalVariable settings;
    public Resources resources;

    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public CheckBox basicCheckBox;
    public CheckBox pointCheckBox;
    public CheckBox levelCheckBox;
    public CheckBox otherCheckBox;

    public DebugModeDialog(final Dialog dialog, Context context, Activity activity)
    {
        this.dialog = dialog;
        this.activity = activity;
        this.resources = context.getResources();
        // Throws ClassCastException if the application context is not a GlobalVariable.
        this.settings = (GlobalVariable)context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_DebugMode));
        this.dialog.setCancelable(true);
        // Inflated before the lookups, since findViewById returns null for ids the dialog's
        // content does not yet hold.
        this.dialog.setContentView(R.layout.dialog_debugmode);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.basicCheckBox = this.dialog.findViewById(R.id.Dlg_DebugMode_Basic_CheckBox);
        this.pointCheckBox = this.dialog.findViewById(R.id.Dlg_DebugMode_Point_CheckBox);
        this.levelCheckBox = this.dialog.findViewById(R.id.Dlg_DebugMode_Level_CheckBox);
        this.otherCheckBox = this.dialog.findViewById(R.id.Dlg_DebugMode_Other_CheckBox);

        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // All four flags go to the settings object before anything is persisted, because the
            // preference writes read them back from there.
            settings.debugBasic = basicCheckBox.isChecked();
            settings.debugPoint = pointCheckBox.isChecked();
            settings.debugLevel = levelCheckBox.isChecked();
            settings.debugOther = otherCheckBox.isChecked();

            // These key strings are the saved names; changing one leaves any value saved under the
            // old key unread.
            activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                    .putBoolean("DebugMode_Basic_bool",settings.debugBasic)
                    .putBoolean("DebugMode_Point_bool",settings.debugPoint)
                    .putBoolean("DebugMode_Level_bool",settings.debugLevel)
                    .putBoolean("DebugMode_Other_bool",settings.debugOther)
                    .commit();

            dialog.dismiss();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Closes through cancel(), so any OnCancelListener on the dialog fires; the debug
            // flags keep their previous values.
            dialog.cancel();
        }
    };
}
