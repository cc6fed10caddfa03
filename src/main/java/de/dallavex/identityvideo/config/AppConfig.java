/*
 * Holds the process-wide Volley request queue that the SDK's network calls are added to. It must
 * be initialized before getInstance is used.
 */
package de.dallavex.identityvideo.config;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the SDK's Volley request queue. IdentityVideoSDK.initialize sets it up.
 */
public class AppConfig {

    private static AppConfig mInstance;

    private final RequestQueue mRequestQueue;

    private AppConfig(Context context) {
        // The application context keeps the queue from holding on to the activity that initialized
        // it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized void initialize(Context context) {
        // Only the first call creates the queue; later calls keep the existing one.
        if (mInstance == null) {
            mInstance = new AppConfig(context);
        }
    }

    public static AppConfig getInstance() {
        // Returns null until initialize has run, and callers do not check for it.
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
