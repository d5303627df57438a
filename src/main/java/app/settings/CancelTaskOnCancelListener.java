/*
 * Cancels the held upload task with cancel(true) when the dialog it listens to is cancelled.
 */
package app.settings;

import android.content.DialogInterface;

public final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    public final AngleUploadHost.UploadTask task;

    public CancelTaskOnCancelListener(AngleUploadHost.UploadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
