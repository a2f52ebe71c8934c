/*
 * Sends a GsonRequest as POST, with the body encoded as UTF-8. A Content-Type entry in headers
 * becomes the body's content type; without one, Volley's default is used.
 */
package com.android.volley.mytoolbox;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GsonRequest sent as POST with body (UTF-8) as its content; the Content-Type header given in
 * headers is used for the body.
 */
public class PostGsonRequest<T> extends GsonRequest<T> {

    private final String mBody;
    /**
     * Kept here because GsonRequest's copy is private.
     */
    private final Map<String, String> mHeaders;

    public PostGsonRequest(String url, Class<T> clazz, String body, Map<String, String> headers,
            Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, clazz, headers, listener, errorListener);
        mBody = body;
        mHeaders = headers;
    }

    @Override
    public String getBodyContentType() {
        if (mHeaders != null && mHeaders.containsKey("Content-Type")) {
            return mHeaders.get("Content-Type");
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() {
        if (mBody == null) {
            // A null body sends no content.
            return null;
        }
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
