/*
 * Dialog button handler that closes the dialog and then ends the whole process with status 0.
 */
package app.settings;

import android.content.DialogInterface;

public final class ExitOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }
}
