/*
 * Volley HTTP stack that sets the platform default SSL socket factory and hostname verifier on
 * each https connection; other URLs pass through unchanged.
 */
package ru.pririnor.cobra.utils;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsStack extends HurlStack {
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = super.createConnection(url);
        // The casts hold because connections opened for https URLs are HttpsURLConnection
        // instances.
        if (url.getProtocol().startsWith("https")) {
            // The platform's default certificate trust and host name check.
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
            ((HttpsURLConnection) urlConnection).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        }
        return urlConnection;
    }
}
