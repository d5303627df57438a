/*
 * Dialog for the point display options: whether to hide invisible points, whether to use smart
 * determination, and which point priority applies. The constructor binds the views, fills the
 * priority spinner from a string-array resource and wires the buttons. OK copies all three choices
 * into GlobalVariable and the "UserDefault" preferences, then dismisses. Only a change to the hide
 * flag also raises the peak data's settingsFileUpdated flag.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

public final class VisiblePointDialog {

    public Dialog dialog;
    public Activity activity;
    public SurfaceView1 surfaceView;
    public Resources res;
    public GlobalVariable globalVariable;
    public Button okButton, cancelButton;
    public CheckBox invisiblePointCheckBox, smartDeterminationCheckBox; //目に見えない標高点を描画、賢い地点判別
    public Spinner pointPrioritySpinner; //地点優先設定スピナー

    public VisiblePointDialog(Dialog dialogObj, Context context, Activity activityObj, SurfaceView1 view) {
        dialog = dialogObj;
        activity = activityObj;
        surfaceView = view;
        res = context.getResources();
        // The application object is cast to GlobalVariable, so the app's Application class must be
        // that type.
        globalVariable = (GlobalVariable) context.getApplicationContext();
        dialog.setTitle(res.getString(R.string.Setting_VisiblePoint));
        dialog.setCancelable(true); //キャンセルを有効にするか否か
        dialog.setContentView(R.layout.dialog_visiblepoint);

        okButton = (Button) dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button) dialog.findViewById(R.id.Dlg_ButtonCancel);
        invisiblePointCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_InvisiblePoint_CheckBox);
        smartDeterminationCheckBox = (CheckBox) dialog.findViewById(R.id.Dlg_SmartDetermination_CheckBox);
        pointPrioritySpinner = (Spinner) dialog.findViewById(R.id.Dlg_PointPriority_Spinner);
        // The spinner's entries come from R.array.Array_PointPriority_Spinner. Their order defines
        // the stored pointPriority values, so reordering the resource changes what saved indexes
        // mean.
        ArrayAdapter<CharSequence> pointPriorityAdapter = ArrayAdapter.createFromResource(context, R.array.Array_PointPriority_Spinner, R.layout.spinner_item);
        pointPriorityAdapter.setDropDownViewResource(R.layout.spinner_item);
        pointPrioritySpinner.setAdapter(pointPriorityAdapter);

        okButton.setOnClickListener(onOkClickListener);
        cancelButton.setOnClickListener(onCancelClickListener);
    }


    public View.OnClickListener onOkClickListener = new View.OnClickListener() {
        public final void onClick(View v) {

            // The check box's state maps straight onto hideInvisiblePoints. The update flag is
            // raised only on an actual change, so pressing OK unchanged does not mark the settings
            // as updated.
            if (globalVariable.hideInvisiblePoints != invisiblePointCheckBox.isChecked()) {
                globalVariable.hideInvisiblePoints = invisiblePointCheckBox.isChecked();
                surfaceView.peakData.settingsFileUpdated = true;
            }
            // These two are copied every time, changed or not, and never set the update flag.
            globalVariable.smartDetermination = (smartDeterminationCheckBox.isChecked());
            globalVariable.pointPriority = (pointPrioritySpinner.getSelectedItemPosition());

            // All three values are written on each OK, even when none changed.
            SharedPreferences userDefault = activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDefault.edit();
            editor.putBoolean("InvisiblePoint_bool", globalVariable.hideInvisiblePoints);
            editor.putBoolean("SmartDetermination_bool", globalVariable.smartDetermination);
            editor.putInt("PointPriority_int", globalVariable.pointPriority);
            // commit writes synchronously before the dialog is dismissed.
            editor.commit();
            dialog.dismiss();
        }
    };

    public View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // cancel closes without touching any setting.
            dialog.cancel();
        }
    };
}
