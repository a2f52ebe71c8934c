/*
 * Stands in for Android's legacy android.net.http.AndroidHttpClient (removed from the SDK). The
 * app builds one only on platforms older than API 9, which never happens here.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public final class AndroidHttpClient implements HttpClient {

    private AndroidHttpClient() {
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient();
    }
}
