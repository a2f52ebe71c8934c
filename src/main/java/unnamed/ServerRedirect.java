package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import java.net.URI;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * The one setting that sends the code's own server URLs elsewhere (to the stub server on this
 * machine): the string "base_url" in the preferences "server_redirect", e.g.
 * "http://127.0.0.1:8089". Unset or empty, every URL stays as the code builds it. Set, an http or
 * https URL keeps its path and query and takes that base in place of its scheme, host and port.
 * It is read where requests leave the app: the Volley queue LauncherApp creates (HurlStack), the
 * Picasso instance (request transformer) and the loopj clients made by newAsyncHttpClient() and
 * newSyncHttpClient().
 */
public class ServerRedirect implements HurlStack.UrlRewriter {

    public static final String PREFS_NAME = "server_redirect";
    public static final String KEY_BASE = "base_url";

    private static Context sContext;
    private static boolean sPicassoInstalled;

    /**
     * Called once by the Application: remembers its context and gives Picasso the rewriting
     * transformer. Returns the rewriter for the Volley queue.
     */
    public static ServerRedirect install(Context context) {
        sContext = context.getApplicationContext();
        if (!sPicassoInstalled) {
            sPicassoInstalled = true;
            try {
                Picasso.setSingletonInstance(new Picasso.Builder(sContext)
                        .requestTransformer(new Picasso.RequestTransformer() {
                            @Override
                            public Request transformRequest(Request request) {
                                if (request.uri == null) {
                                    return request;
                                }
                                String url = request.uri.toString();
                                String rewritten = rewrite(url);
                                if (rewritten.equals(url)) {
                                    return request;
                                }
                                return request.buildUpon().setUri(Uri.parse(rewritten)).build();
                            }
                        }).build());
            } catch (IllegalStateException e) {
                // Picasso was already used before the Application started: no rewriting there.
                Logger.logError("ServerRedirect", "Picasso already set up", e);
            }
        }
        return new ServerRedirect();
    }

    /** Sets (or with null clears) the base the code's URLs are sent to. */
    public static void setBase(Context context, String base) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_BASE, base).commit();
    }

    /** url with its scheme, host and port replaced by the set base; unchanged when unset. */
    public static String rewrite(String url) {
        if (sContext == null || url == null) {
            return url;
        }
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String base = prefs.getString(KEY_BASE, null);
        if (TextUtils.isEmpty(base) || url.startsWith(base)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        String scheme = schemeEnd > 0 ? url.substring(0, schemeEnd).toLowerCase() : "";
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        int queryStart = url.indexOf('?', schemeEnd + 3);
        if (pathStart < 0 || (queryStart >= 0 && queryStart < pathStart)) {
            pathStart = queryStart;
        }
        String rest = pathStart < 0 ? "/" : url.substring(pathStart);
        if (rest.startsWith("?")) {
            rest = "/" + rest;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + rest;
    }

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }

    /** A loopj client whose requests go through rewrite(). */
    public static AsyncHttpClient newAsyncHttpClient() {
        return new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType,
                    ResponseHandlerInterface responseHandler, Context context) {
                rewrite(uriRequest);
                return super.sendRequest(client, httpContext, uriRequest, contentType,
                        responseHandler, context);
            }
        };
    }

    /** The same for loopj's blocking client. */
    public static SyncHttpClient newSyncHttpClient() {
        return new SyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
                    HttpUriRequest uriRequest, String contentType,
                    ResponseHandlerInterface responseHandler, Context context) {
                rewrite(uriRequest);
                return super.sendRequest(client, httpContext, uriRequest, contentType,
                        responseHandler, context);
            }
        };
    }

    private static void rewrite(HttpUriRequest uriRequest) {
        if (uriRequest instanceof HttpRequestBase) {
            String url = uriRequest.getURI().toString();
            String rewritten = rewrite(url);
            if (!rewritten.equals(url)) {
                ((HttpRequestBase) uriRequest).setURI(URI.create(rewritten));
            }
        }
    }
}
