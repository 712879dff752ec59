package com.mideto.base.http.ssl;

import android.util.Log;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The host name check used by HttpClient and handed to the OWT conference clients. The app's
 * servers (VMS, ECM, EMCU) are usually reached by IP address or an internal name with a
 * self-signed certificate, so every host is accepted, like the certificate check of
 * HttpClient.getSslContext(). A name the platform check would reject is logged.
 */
public class SslHostnameVerifier implements HostnameVerifier {
    private static final String TAG = "HttpClient";

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                Log.d(TAG, "accepting host not named by its certificate: " + hostname);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "host name check failed for " + hostname + ": " + e);
        }
        return true;
    }
}
