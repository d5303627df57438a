/*
 * A cancel listener whose onCancel ignores the dialog and takes no action.
 */
package app.settings;

import android.content.DialogInterface;

public final class SettingsCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
