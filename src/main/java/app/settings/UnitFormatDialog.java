/*
 * Lets the user choose metric or imperial units and saves the choice. The constructor builds the
 * layout and looks up the two radio buttons. OK writes unitFormat into GlobalVariable and then
 * into the UserDefault preferences; Cancel leaves both unchanged.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

/**
 * Chooses metric (0) or imperial (1) units, stored in unitFormat. The caller checks the stored
 * choice before show.
 */
public final class UnitFormatDialog {

    public Dialog dialog;
    public Activity activity;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public RadioButton metricButton, imperialButton;

    public UnitFormatDialog(Dialog dialogObj, Context context, Activity activityObj) {
        dialog = dialogObj;
        activity = activityObj;
        res = context.getResources();
        globalVariable = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(res.getString(R.string.Setting_Format_UnitType));
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below, which search this
        // layout.
        dialog.setContentView(R.layout.dialog_unitformat);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        metricButton = (RadioButton) dialog.findViewById(R.id.Dlg_UnitFormat_Metric_RadioButton);
        imperialButton = (RadioButton) dialog.findViewById(R.id.Dlg_UnitFormat_Imperial_RadioButton);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }

    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // Anything but a checked metric button counts as imperial, including when neither
            // button is checked.
            globalVariable.unitFormat = metricButton.isChecked() ? 0 : 1;

            SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            // Written and committed synchronously in one chain; the key is the stored name, so
            // renaming it leaves the saved value under the old key.
            userDefault.edit().putInt("Unit_Format_Spinner1", globalVariable.unitFormat).commit();
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // cancel() also runs any OnCancelListener set on the dialog.
            dialog.cancel();
        }
    };
}
