package com.cylania.cylania;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one request queue, built on the application context so that activities that pass
 * themselves in are not kept alive by it.
 *
 * When the system property "cylania.server" names a base address (for example
 * http://127.0.0.1:8080), every request goes there instead, keeping its own path and query;
 * otherwise each goes to the address written in its caller.
 */
public class VolleyQueue {

    public static final String SERVER_PROPERTY = "cylania.server";

    private static VolleyQueue instance;
    private final RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // Read on every request, so a property set or cleared after the single queue was
                // built still takes effect on the next request.
                String server = System.getProperty(SERVER_PROPERTY);
                if (server == null || server.isEmpty()) {
                    return originalUrl;
                }
                Uri original = Uri.parse(originalUrl);
                // Scheme, host and port come from the server property. Path and query come from
                // the request: a call to /login?u=1 goes to the server's host and port as
                // /login?u=1.
                Uri.Builder rewritten = Uri.parse(server).buildUpon().encodedPath(original.getEncodedPath());
                return rewritten.encodedQuery(original.getEncodedQuery()).build().toString();
            }
        }));
    }

    public static synchronized VolleyQueue getInstance(Context context) {
        // Only the first call builds the queue; the context given by later callers is ignored.
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
