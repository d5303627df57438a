/*
 * Holds the device fields that an angle report sends and runs the request that sends them.
 * canReport() must pass before loadDeviceInfo() copies the fields, because the caller encodes each
 * one into url. UploadTask only performs a GET on that prepared url and returns the body.
 */
package app.settings;

import android.os.AsyncTask;
import android.os.Build;

import com.LannoRex.GlobalVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the device fields with an angle setting, for AngleCorrectionDialog and
 * VisibleAngleDialog: the dialog checks canReport(), calls loadDeviceInfo(), builds url from the
 * fields and runs UploadTask on it.
 */
public final class DeviceReporter {
    public String buildId;
    public String deviceModel;
    public String deviceSerial;
    public String deviceBrand;
    public String deviceManufacturer;
    /**
     * Set by the dialog from the fields above before UploadTask runs on it.
     */
    public String url;

    /**
     * Whether the device reports every field that is sent; URLEncoder.encode cannot take a null.
     */
    public final boolean canReport() {
        return Build.ID != null && Build.MODEL != null && Build.SERIAL != null && Build.BRAND != null && Build.MANUFACTURER != null;
    }

    /**
     * Call only after canReport() has returned true; otherwise a null field reaches the caller's
     * encoding.
     */
    public final void loadDeviceInfo() {
        buildId = Build.ID;
        deviceModel = Build.MODEL;
        deviceSerial = Build.SERIAL;
        deviceBrand = Build.BRAND;
        deviceManufacturer = Build.MANUFACTURER;
    }

    /**
     * Sends the GET and reads the server's answer, which nothing uses. Failures are dropped: the
     * dialog has closed already.
     */
    public static final class UploadTask extends AsyncTask<String, Void, String> {
        @Override
        protected final String doInBackground(String... urls) {
            StringBuilder response = new StringBuilder();
            try {
                // Only the first url is fetched; any others passed are ignored.
                HttpURLConnection connection = (HttpURLConnection) new URL(GlobalVariable.serverUrl(urls[0])).openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // getInputStream throws IOException on an error status, so the body is read only
                // for a successful answer. In that case the catch returns whatever was appended,
                // usually an empty string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators.
                    response.append(line);
                }
                reader.close();
                connection.disconnect();
            } catch (IOException e) {
            }
            return response.toString();
        }
    }
}
