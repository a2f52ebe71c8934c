/*
 * Downloads a URL with GET and writes the whole body to a file, delivering that path on success.
 * The constructor adds the request to the app's queue itself, so building one starts it. Missing
 * parent directories are created before writing.
 */
package com.android.volley.mytoolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads url into the file at path and answers path. The request queues itself on the app's
 * queue when created; a failed write is delivered as an error.
 */
public class CommonRequest extends Request<String> {

    private final String mPath;
    private final Response.Listener<String> mListener;

    public CommonRequest(String url, String path, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mPath = path;
        mListener = listener;
        // Queued last, once mPath and mListener are set, because the network thread may start on
        // it at once.
        LauncherApp.getRequestQueue().add(this);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        File file = new File(mPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked; a failure shows up as an IOException on open.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(response.data);
        } catch (IOException e) {
            // The partial file is removed so no truncated download is left at path, and the error
            // listener gets a VolleyError.
            file.delete();
            return Response.error(new VolleyError(e));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return Response.success(mPath, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
