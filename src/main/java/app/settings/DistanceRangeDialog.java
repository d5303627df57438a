/*
 * Reads a minimum and a maximum distance from two text fields, validates them and, on success,
 * stores them in the application-wide settings and the "UserDefault" preferences. Validation runs
 * in a fixed order: parse both, check the minimum's range, check the maximum's range, reject equal
 * values, then swap a reversed pair. Each failure marks the offending field or fields with an
 * error and returns, leaving the dialog open. A successful save also raises the
 * settingsFileUpdated flag on the peak data of the passed surface view.
 */
package app.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;

public final class DistanceRangeDialog {
    public Activity activity;
    /**
     * Used only to reach peakData after a save, so it must be non-null by the time OK succeeds.
     */
    public com.LannoRex.SurfaceView1 surfaceView;
    public GlobalVariable settings;
    public Resources resources;

    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public EditText minDistanceEdit;
    public EditText maxDistanceEdit;

    public DistanceRangeDialog(final Dialog dialog, Context context, Activity activity, com.LannoRex.SurfaceView1 surfaceView)
    {
        this.dialog = dialog;
        this.activity = activity;
        this.surfaceView = surfaceView;

        this.resources = context.getResources();
        this.settings = (GlobalVariable)context.getApplicationContext();

        this.dialog.setTitle(resources.getString(R.string.Setting_Distance));
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.dialog_distancerange);

        this.okButton = this.dialog.findViewById(R.id.Dlg_ButtonOK);
        this.cancelButton = this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        this.minDistanceEdit = this.dialog.findViewById(R.id.Dlg_Distance_Min_EditText);
        this.maxDistanceEdit = this.dialog.findViewById(R.id.Dlg_Distance_Max_EditText);

        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        public final void onClick(View v) {
            float minDistance;
            float maxDistance;
            // Both parses share one try, so empty or non-numeric text in either field marks both
            // fields, even when one of them was valid.
            try {
                minDistance = Float.valueOf(minDistanceEdit.getText().toString()).floatValue();
                maxDistance = Float.valueOf(maxDistanceEdit.getText().toString()).floatValue();
            } catch (NumberFormatException e) {
                //非数入力ダイアログ
                maxDistanceEdit.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                minDistanceEdit.setError(resources.getString(R.string.ErrorMsg_NonFloat));
                return;
            }
            // The minimum must lie in 0 inclusive to 500 exclusive: 0 passes and 500 fails. If the
            // minimum fails, the maximum is not checked and only the minimum field gets an error.
            if (!(minDistance < 0 || minDistance >= 500)) {
                // The maximum must be above 0 and at most 500: 500 passes and 0 fails.
                if (!(maxDistance <= 0 || maxDistance > 500)) {
                    // Equal values give no range and are rejected on both fields; the comparison
                    // is exact, so "100" and "100.0" both parse to 100 and count as equal.
                    if (minDistance == maxDistance) {
                        //重複エラーダイアログ
                        maxDistanceEdit.setError(resources.getString(R.string.Setting_DistanceRange_ErrorRange));
                        minDistanceEdit.setError(resources.getString(R.string.Setting_DistanceRange_ErrorRange));
                        return;
                    }
                    // A reversed pair is accepted and swapped. Example: min 300 and max 100 are
                    // saved as min 100 and max 300.
                    if (minDistance > maxDistance) {
                        float swap = maxDistance;
                        maxDistance = minDistance;
                        minDistance = swap;
                    }
                    // The minimum is stored in distanceMin and the maximum in distanceMax.
                    settings.distanceMin = minDistance;
                    settings.distanceMax = maxDistance;

                    activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit()
                            .putFloat("Distance_Min", settings.distanceMin)
                            .putFloat("Distance_Max", settings.distanceMax)
                            .commit();

                    // Raised only on a successful save; every failure path returns before reaching
                    // this line.
                    surfaceView.peakData.settingsFileUpdated = true;

                    // Reached only after validation passed and the values were committed.
                    dialog.dismiss();
                } else {
                    //範囲指定エラーダイアログ
                    maxDistanceEdit.setError(resources.getString(R.string.Setting_DistanceRange_MaxError));
                }
            } else {
                //範囲指定エラーダイアログ
                minDistanceEdit.setError(resources.getString(R.string.Setting_DistanceRange_MinError));
            }
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // cancel() fires any OnCancelListener on the dialog; the distance range in settings
            // and preferences is unchanged.
            dialog.cancel();
        }
    };
}
