/*
 * Stand-in for the ADX library's bid requester: loadAd(url, listener) sends the bid request on a
 * worker thread, through the app's URL setting (ServerRedirect), and answers onAdLoaded with the
 * parsed bid response, or onAdFailtoLoad with the reason ("no bid" for an HTTP 204 or an empty
 * answer, else the error).
 */
package com.velrilix.adxlib.adx;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velrilix.adxlib.bean.InfoBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ServerRedirect;
import unnamed.StreamUtils;

public class AdxLoader {
    private static final int TIMEOUT_MS = 10000;

    private final Context context;

    public AdxLoader(Context context) {
        this.context = context;
    }

    public void loadAd(final String url, final AdxLoaderListener listener) {
        new Thread("AdxLoader") {
            @Override
            public void run() {
                InfoBody body;
                try {
                    body = requestBid(ServerRedirect.rewrite(url));
                } catch (IOException | JsonSyntaxException e) {
                    listener.onAdFailtoLoad(e.toString());
                    return;
                }
                if (body == null) {
                    listener.onAdFailtoLoad("no bid");
                } else {
                    listener.onAdLoaded(body);
                }
            }
        }.start();
    }

    private InfoBody requestBid(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                return null;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            String text = StreamUtils.readToStringWithCharset(in, "UTF-8").trim();
            in.close();
            if (text.isEmpty()) {
                return null;
            }
            return new Gson().fromJson(text, InfoBody.class);
        } finally {
            connection.disconnect();
        }
    }
}
