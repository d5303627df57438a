/*
 * Dialog button handler that asks the activity to request the runtime permissions supplied at
 * construction.
 */
package app.settings;

import android.content.DialogInterface;

import com.LannoRex.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class RequestPermissionsListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final List<String> permissions;

    public RequestPermissionsListener(MainActivity _activity, ArrayList<String> _permissions) {
        activity = _activity;
        permissions = _permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 124 is passed back to the activity's permission result callback, so the
        // activity can match that result to this request.
        activity.requestPermissions(permissions.toArray(new String[permissions.size()]), 124);
    }
}
