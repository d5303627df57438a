/*
 * Cancels the clicked dialog and marks calibration on the given MainActivity as stopped and done,
 * clearing its alert reference, so calibrating is false whenever calibrationDone is set here.
 */
package app.settings;

import android.content.DialogInterface;

import com.LannoRex.MainActivity;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;

    public CancelDialogListener(MainActivity activityObj) {
        this.activity = activityObj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.calibrating = false;
        activity.calibrationDone = true;
        activity.calibrationAlert = null;
    }
}
