/*
 * Lets the user switch each of eight point levels on or off and saves the choice. The constructor
 * builds the layout and looks up the eight check boxes. OK first compares the boxes with the
 * GlobalVariable flags and marks the peak data for reload on any difference. Only after that does
 * it copy the boxes into the flags and the UserDefault preferences.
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

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

/**
 * Chooses which point types (levels 11, 12, 10, 21, 20, 30, 40, 50) are loaded. The caller fills
 * the boxes before show; OK stores them and a change flags the peak data for reload.
 */
public final class LevelTypeDialog {

    public Dialog dialog;
    public Activity activity;
    public SurfaceView1 surfaceView;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public CheckBox levelType11Box, levelType12Box, levelType10Box, levelType21Box,
            levelType20Box, levelType30Box, levelType40Box, levelType50Box;

    public LevelTypeDialog(Dialog dialogObj, Context context, Activity activityObj, SurfaceView1 view) {
        dialog = dialogObj;
        activity = activityObj;
        surfaceView = view;
        res = context.getResources();
        globalVariable = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(res.getString(R.string.Setting_PointLevel));
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        dialog.setContentView(R.layout.dialog_leveltype);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        levelType11Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType11_CheckBox);
        levelType12Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType12_CheckBox);
        levelType10Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType10_CheckBox);
        levelType21Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType21_CheckBox);
        levelType20Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType20_CheckBox);
        levelType30Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType30_CheckBox);
        levelType40Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType40_CheckBox);
        levelType50Box = (CheckBox) dialog.findViewById(R.id.Dlg_LevelType50_CheckBox);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // The types filter the peaks as they are loaded, so any change needs a reload.
            if (globalVariable.levelType11 != levelType11Box.isChecked()
                    || globalVariable.levelType12 != levelType12Box.isChecked()
                    || globalVariable.levelType10 != levelType10Box.isChecked()
                    || globalVariable.levelType21 != levelType21Box.isChecked()
                    || globalVariable.levelType20 != levelType20Box.isChecked()
                    || globalVariable.levelType30 != levelType30Box.isChecked()
                    || globalVariable.levelType40 != levelType40Box.isChecked()
                    || globalVariable.levelType50 != levelType50Box.isChecked()) {
                // Example: unchecking level 30 alone makes one comparison true and sets the flag.
                // It is only ever set here, never cleared, so a later OK without changes leaves it
                // as it was.
                surfaceView.peakData.settingsFileUpdated = true;
            }
            // These copies must come after the comparison above. Done first, every comparison
            // would find the values equal and no reload would be flagged.
            globalVariable.levelType11 = levelType11Box.isChecked();
            globalVariable.levelType12 = levelType12Box.isChecked();
            globalVariable.levelType10 = levelType10Box.isChecked();
            globalVariable.levelType21 = levelType21Box.isChecked();
            globalVariable.levelType20 = levelType20Box.isChecked();
            globalVariable.levelType30 = levelType30Box.isChecked();
            globalVariable.levelType40 = levelType40Box.isChecked();
            globalVariable.levelType50 = levelType50Box.isChecked();

            // The preferences are written on every OK, whether or not anything changed.
            SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDefault.edit();
            // The keys are the stored names; renaming one leaves the saved value under the old
            // key.
            editor.putBoolean("LevelType11_bool", globalVariable.levelType11);
            editor.putBoolean("LevelType12_bool", globalVariable.levelType12);
            editor.putBoolean("LevelType10_bool", globalVariable.levelType10);
            editor.putBoolean("LevelType21_bool", globalVariable.levelType21);
            editor.putBoolean("LevelType20_bool", globalVariable.levelType20);
            editor.putBoolean("LevelType30_bool", globalVariable.levelType30);
            editor.putBoolean("LevelType40_bool", globalVariable.levelType40);
            editor.putBoolean("LevelType50_bool", globalVariable.levelType50);
            // commit writes synchronously, before the dialog closes.
            editor.commit();
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        // Cancel writes nothing to globalVariable or to preferences.
        public final void onClick(View v) {
            dialog.cancel();
        }
    };
}
