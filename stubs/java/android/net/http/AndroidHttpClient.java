/*
 * Stand-in for the platform's legacy android.net.http.AndroidHttpClient, which android-all 35 no
 * longer has. Volley names it only in a branch for API levels below 9, which never runs here; the
 * JVM verifier still needs the type to exist.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        // This stub always throws, unlike the platform class, which returns a new client.
        throw new UnsupportedOperationException("legacy HTTP client is not available");
    }
}
