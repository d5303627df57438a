/*
 * Lists the terrain tiles a server offers and downloads the ones the device lacks. show() and
 * hasGeoData() both go through fetchList(), which blocks its caller until a worker thread has read
 * the server's name list. show() groups those names into the expandable list, and the OK listener
 * passes the checked, absent names to download(). hasGeoData() leaves its tile name in centerTile,
 * so downloadCenterTile() only fetches something after hasGeoData() has run. download() drives
 * UploadTask, which reports each finished tile to the shared progressDialog and flags the peak
 * data for reload when it ends or is cancelled.
 */
package app.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.LannoRex.GlobalVariable;
import com.LannoRex.R;
import com.LannoRex.SurfaceView1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The terrain tiles (.geo) the server offers: the Geodata settings row lists them grouped by
 * latitude, checked when already in <storagePath>/Peakview/Geo300/, and downloads the checked
 * missing ones; the periodic check asks for the observer's own tile with hasGeoData and fetches it
 * with downloadCenterTile(). The server's folder answers a GET with its file names, one per line.
 */
public final class AngleUploadHost {

    /**
     * Base address of the tiles: fetchList reads this folder itself, and a tile's address is this
     * plus its file name. Both pass through GlobalVariable.serverUrl before they are opened.
     */
    public static final String GEO_URL = "https://geodata.example/Geo300/";

    public Dialog dialog;
    public Context context;
    public Resources resources;
    public SurfaceView1 surfaceView;
    public GlobalVariable globals;
    public String tilePath;
    public String centerTile; // The tile hasGeoData asked for, fetched by downloadCenterTile()
    public GeoGroupAdapter adapter;
    /**
     * Created by download(); UploadTask updates and dismisses it through this field.
     */
    public ProgressDialog progressDialog;

    public AngleUploadHost(Dialog _dialog, Context _context, SurfaceView1 _surfaceView) {
        dialog = _dialog;
        context = _context;
        surfaceView = _surfaceView;
        resources = _context.getResources();
        // The application object must be a GlobalVariable, or this cast throws ClassCastException.
        globals = (GlobalVariable) _context.getApplicationContext();
        // Ends in a slash so that show, okListener and UploadTask can append a file name directly.
        tilePath = globals.storagePath + "/Peakview/Geo300/";
    }

    public final void show() {
        ArrayList<String> names = fetchList();
        // An empty list means the server was unreachable, answered with a status other than 200,
        // or offered no name in tile form. The error alert then shows instead, and the settings
        // dialog is not shown.
        if (names.isEmpty()) {
            new AlertDialog.Builder(dialog.getContext())
                    .setMessage(resources.getString(R.string.GeoData_List_Error))
                    .setPositiveButton(resources.getString(R.string.Submit_Close), new DismissOnClickListener())
                    .create()
                    .show();
            return;
        }
        // One group per latitude row: "n46e007.geo" goes to group "n46", shown as "N46".
        Collections.sort(names);
        ArrayList<NamedPeakList> groups = new ArrayList<NamedPeakList>();
        NamedPeakList group = null;
        for (String name : names) {
            // fetchList keeps only eleven-character names that match the tile pattern, so both
            // substrings are always in range.
            String row = name.substring(0, 3);
            if (group == null || !group.title.equals(row)) {
                group = new NamedPeakList(row, row.toUpperCase(), new ArrayList());
                groups.add(group);
            }
            // The label drops the .geo suffix, so n46e007.geo shows as n46e007. A row starts
            // checked only when its file already sits in tilePath.
            group.children.add(new GeoChild(name, name.substring(0, 7), new File(tilePath + name).exists()));
        }

        dialog.setTitle(resources.getString(R.string.Setting_Geodata));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_geodata);
        // The adapter keeps the checked state; okListener later reads it from its selectedKeys.
        adapter = new GeoGroupAdapter(dialog.getContext(), groups);
        ((ExpandableListView) dialog.findViewById(R.id.Dlg_Geodata_ListView)).setAdapter(adapter);
        ((Button) dialog.findViewById(R.id.Dlg_ButtonOK)).setOnClickListener(okListener);
        ((Button) dialog.findViewById(R.id.Dlg_ButtonCancel)).setOnClickListener(cancelListener);
        dialog.show();
    }

    /**
     * Whether the server offers the tile of the cell whose south-west corner is (lat, lon). The
     * list is read on a worker thread, so this may be called from the main thread.
     */
    public final boolean hasGeoData(int lat, int lon) {
        // Longitude goes first to tileFileName, as in PefLoader.checkload, so the order is swapped
        // from this method's parameters. The name is kept in centerTile even when the server does
        // not offer it.
        centerTile = PeakVisibility.tileFileName(lon, lat) + ".geo";
        // Every call fetches the list from the server again; nothing is cached.
        return fetchList().contains(centerTile);
    }

    public final void downloadCenterTile() {
        // Without an earlier hasGeoData call, centerTile is null and nothing happens.
        if (centerTile != null) {
            ArrayList<String> names = new ArrayList<String>();
            names.add(centerTile);
            download(names);
        }
    }

    /**
     * Reads the server's tile names on a worker thread and waits for it; an unreachable server
     * gives an empty list.
     */
    public final ArrayList<String> fetchList() {
        // Filled by the worker thread; the join below makes its additions visible here before the
        // list is returned.
        final ArrayList<String> names = new ArrayList<String>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Ten-second connect and read limits bound how long the calling thread waits
                    // in join.
                    connection = (HttpURLConnection) new URL(GlobalVariable.serverUrl(GEO_URL)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Only tile names as PeakVisibility.tileFileName makes them count.
                            if (line.trim().matches("[ns]\\d{2}[ew]\\d{3}\\.geo")) names.add(line.trim());
                        }
                        reader.close();
                    }
                } catch (IOException e) {
                } finally {
                    // Runs on success and on failure; names added before an IOException stay in
                    // the list.
                    if (connection != null) connection.disconnect();
                }
            }
        });
        thread.start();
        try {
            // Blocks the caller until the worker thread has finished.
            thread.join();
        } catch (InterruptedException e) {
        }
        return names;
    }

    public final void download(ArrayList<String> names) {
        // The task is created first, so that the progress dialog's cancel listener can be given it
        // before the dialog shows.
        UploadTask task = new UploadTask();
        progressDialog = new ProgressDialog(dialog.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(resources.getString(R.string.GeoData_Downloading));
        // One step per file: UploadTask publishes i + 1 after each, so three names show 1, 2 and 3
        // of 3.
        progressDialog.setMax(names.size());
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(task));
        progressDialog.show();
        task.execute(names.toArray(new String[names.size()]));
    }

    public View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked tiles already on the device are kept, not fetched again; unchecking one
            // does not delete it.
            ArrayList<String> missing = new ArrayList<String>();
            // selectedKeys comes from the adapter and holds tile file names; each is cast to
            // String.
            for (Object key : adapter.selectedKeys) {
                if (!new File(tilePath + key).exists()) missing.add((String) key);
            }
            // The list dialog closes before the progress dialog opens. If every checked tile is
            // already present, nothing is downloaded.
            dialog.dismiss();
            if (!missing.isEmpty()) download(missing);
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // cancel() rather than dismiss(), so any OnCancelListener set on the dialog also runs.
            dialog.cancel();
        }
    };

    /**
     * Fetches the named tiles into tilePath, each first as name.part so that a broken or
     * cancelled download never leaves a partial tile. Any change flags the peak data for reload.
     */
    public final class UploadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... names) {
            // The folder must exist before FileOutputStream can create the part file. Without it
            // the first tile fails with IOException and the task ends false.
            new File(tilePath).mkdirs();
            // The loop also stops on cancel; tiles finished before that stay on disk.
            for (int i = 0; i < names.length && !isCancelled(); i++) {
                File part = new File(tilePath + names[i] + ".part");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(GlobalVariable.serverUrl(GEO_URL + names[i])).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // A status other than 200 ends the whole task as failed and leaves the
                    // remaining names unfetched. Tiles finished before it stay.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    byte[] buffer = new byte[8192];
                    // The copy loop checks for a cancel between reads.
                    int n;
                    while (!isCancelled() && (n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    out.close();
                    in.close();
                    // Only a complete, uncancelled copy is renamed to the tile name. Otherwise the
                    // part file is deleted and the loop goes on to the next name.
                    if (isCancelled() || !part.renameTo(new File(tilePath + names[i]))) part.delete();
                } catch (IOException e) {
                    // The part file is removed and the task ends false, so onPostExecute shows the
                    // error toast.
                    part.delete();
                    return false;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                // Counts files handled, one step of the progress maximum set in download().
                publishProgress(i + 1);
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... done) {
            // Runs on the main thread, where the progress dialog may be changed.
            progressDialog.setProgress(done[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The reload flag is set even on failure, because tiles finished before the failing
            // one are now on disk.
            progressDialog.dismiss();
            surfaceView.peakData.settingsFileUpdated = true;
            if (!ok) {
                Toast.makeText(context, resources.getString(R.string.GeoData_Download_Error), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel. The progress dialog is
         * therefore not dismissed here; cancelling that dialog has already closed it.
         */
        @Override
        protected void onCancelled() {
            // The tiles finished before the cancel are kept and used.
            surfaceView.peakData.settingsFileUpdated = true;
        }
    }
}
