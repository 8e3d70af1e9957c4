package app.async;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import words2.gui.android.Words2Application;

/**
 * The client's access to the game server: sends the request classes on one Volley queue.
 */
public class AsyncManager {
    private final RequestQueue requestQueue;

    public AsyncManager() {
        requestQueue = Volley.newRequestQueue(Words2Application.getInstance(), new HurlStack());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
