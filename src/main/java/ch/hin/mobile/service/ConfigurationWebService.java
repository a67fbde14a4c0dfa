package ch.hin.mobile.service;

import android.content.Context;
import android.util.Log;

import ch.hin.mobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ConfigurationWebService {

    private static final String TAG = ConfigurationWebService.class.getSimpleName();
    private static final String RESPONSE_CHARSET = "UTF-8";

    private Context context;
    private boolean testMode;

    /**
     * Remote web service for fetching the app configuration
     * @param context the application context
     */
    public ConfigurationWebService(Context context) {
        this.context = context;
        this.testMode = false;
    }

    /**
     * Toggles between the test and release system
     */
    public void toggleTestMode() {
        testMode = !testMode;
    }

    /**
     * Return current mode (test vs. release)
     * @return true if in test mode, otherwise false
     */
    public boolean isTestMode() {
        return this.testMode;
    }

    /**
     * Fetch the app configuration on the basis of a valid OTP (one-time password)
     * @param otpToken the OTP token
     * @return a string representation of the JSON configuration, or {@code null} if retrieval failed
     */
    public String fetchConfiguration(String otpToken) {
        String result = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url;
            try {
                String urlString;
                // The mode is read on every call, so a toggle applies to the next fetch.
                if (testMode) {
                    urlString = context.getString(R.string.config_credential_url_test);
                } else {
                    urlString = context.getString(R.string.config_credential_url);
                }
                // The token is appended to the configured URL without encoding. Only a string that
                // cannot be parsed as a URL ends up here, returning null.
                url = new URL(urlString + otpToken);
            } catch (MalformedURLException ex) {
                Log.e(TAG, "Unexpected OTP token format", ex);
                return result;
            }
            // No request is sent yet. The request goes out at getResponseCode below, after the
            // timeouts and header are set.
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(context.getResources().getInteger(R.integer.connect_timeout_millis));
            urlConnection.setReadTimeout(context.getResources().getInteger(R.integer.read_timeout_millis));

            setAcceptLanguageHeader(urlConnection);

            int statusCode = urlConnection.getResponseCode();
            // Only 200 yields a body. Any other status, even another 2xx, returns null.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                try (InputStream in = urlConnection.getInputStream()) {
                    result = IOUtils.toString(in, RESPONSE_CHARSET);
                }
            } else {
                Log.e(TAG, "Failed to retrieve configuration, HTTP status code: " + statusCode);
            }
        } catch (IOException ex) {
            // Timeouts and connection errors arrive here as IOException and also return null.
            Log.e(TAG, "Failed to retrieve configuration", ex);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    private void setAcceptLanguageHeader(HttpURLConnection urlConnection) {
        // Sends the bare language code, e.g. "de", without any region.
        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        if (languageCode != null && !languageCode.isEmpty()) {
            urlConnection.setRequestProperty("Accept-Language", languageCode);
        }
    }

}
