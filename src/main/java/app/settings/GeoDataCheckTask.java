/*
 * Runnable that asks AngleUploadHost whether geo data exists for the whole-degree cell around the
 * current position, and reacts either way. If data exists, it shows a non-cancelable prompt. The
 * prompt's Submit button downloads the center tile while peakData.isUpdatingGeoAr is raised, and
 * its Cancel button only clears that flag. If there is no data, it posts a toast through
 * activity.mainHandler, choosing the center message or the surrounding-area message from
 * showCenterMessage.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.LannoRex.MainActivity;
import com.LannoRex.R;

public final class GeoDataCheckTask implements Runnable {

    public final MainActivity activity;
    /**
     * Set by the caller; it only decides which no-data toast is posted.
     */
    public final boolean showCenterMessage;

    public GeoDataCheckTask(MainActivity _activity, boolean _showCenterMessage) {
        activity = _activity;
        showCenterMessage = _showCenterMessage;
    }

    @Override
    public void run() {

        //Check if geo data is available
        Dialog dialog = new Dialog(activity);
        final AngleUploadHost host = new AngleUploadHost(dialog, activity.getApplicationContext(), activity.surfaceView);

        // Flooring before the cast rounds negative coordinates down: -12.3 gives -13, while a
        // plain cast gives -12. When userSetGps is set, the user's coordinates are used instead
        // of the peak data position.
        if (host.hasGeoData(
                activity.globalVariable.userSetGps ? (int) Math.floor(activity.globalVariable.userLatitude) : (int) Math.floor(activity.surfaceView.peakData.fixLatitude),
                activity.globalVariable.userSetGps ? (int) Math.floor(activity.globalVariable.userLongitude) : (int) Math.floor(activity.surfaceView.peakData.fixLongitude))) {

            AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
            builder.setTitle(activity.getString(R.string.GeoData_Prompt_Title));
            builder.setMessage(activity.getString(R.string.GeoData_Prompt_Message));
            // Because the prompt is not cancelable, back presses and outside taps cannot close it,
            // so one of the two buttons must be pressed.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.Submit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // isUpdatingGeoAr is true only while downloadCenterTile() runs inside this click.
                    activity.surfaceView.peakData.isUpdatingGeoAr = true;
                    host.downloadCenterTile();
                    activity.surfaceView.peakData.isUpdatingGeoAr = false;
                }
            });
            builder.setNegativeButton(activity.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.surfaceView.peakData.isUpdatingGeoAr = false;
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            //Report geography data status to user
            if(showCenterMessage) {
                // Both branches post to mainHandler instead of showing the toast directly, so each
                // Toast is created on that handler's thread.
                activity.mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.GeoData_Prompt_CenterNoData), Toast.LENGTH_LONG).show();
                    }
                });
            }  else {
                activity.mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.GeoData_Prompt_AroundNoData), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }
}
