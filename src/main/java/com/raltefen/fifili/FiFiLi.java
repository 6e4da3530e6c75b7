/*
 * Keeps a static reference to the running application and lazily creates one Volley request queue,
 * which screens reach through getInstance().addToRequestQueue.
 */
package com.raltefen.fifili;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that every screen sends through.
 */
public class FiFiLi extends Application {

    private static FiFiLi instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until the application has been created.
        instance = this;
    }

    public static synchronized FiFiLi getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use with the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
