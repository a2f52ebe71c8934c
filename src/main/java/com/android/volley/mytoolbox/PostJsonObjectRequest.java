/*
 * Volley JSON request that posts form-encoded parameters instead of a JSON body and parses a JSON
 * object response. Parameters are collected before the request is queued and are encoded when
 * Volley asks for the body.
 */
package com.android.volley.mytoolbox;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PostJsonObjectRequest extends JsonObjectRequest {
	
	private Map<String, String> mParams;

	public PostJsonObjectRequest(String url, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		// No JSON object is passed because getBody supplies the form-encoded body.
		super(Method.POST, url, null, listener, errorListener);
	}
	
	/**
	 * Keeps the caller's map rather than a copy, so a later setParams(key, value) writes into that
	 * map.
	 */
	public void setParams(Map<String, String> params) {
		mParams = params;
	}
	
	public void setParams(String key, String value) {
		// The map is created on first use, so single pairs can be added without calling the map
		// setter first.
		if (mParams == null) {
			mParams = new HashMap<String, String>();
		}
		mParams.put(key, value);
	}
	
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // Returns a new map holding only this header, so Volley's default headers are replaced.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }
    
    @Override
    public byte[] getBody() {
        // A null or empty map gives a null body, so the POST is sent without content.
        return mParams != null && mParams.size() > 0 ? encodeParameters(
        		mParams, getParamsEncoding()) : null;
    }
    
    private byte[] encodeParameters(Map<String, String> params,
            String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(),
                        paramsEncoding));
                // Every pair, including the last, ends with '&', e.g. {a="x y"} encodes to
                // "a=x+y&".
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown charset name is rethrown unchecked because getBody cannot declare the
            // checked exception.
            throw new RuntimeException("Encoding not supported: "
                    + paramsEncoding, uee);
        }
    }

}
