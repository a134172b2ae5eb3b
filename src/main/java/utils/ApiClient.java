/*
 * Sends one JSON POST through Volley and reports only success. The JSON object becomes the UTF-8
 * body, a successful reply string goes to the callback, and an error is logged under the tag
 * ApiClient, so the caller hears nothing.
 */
package utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ApiClient {
    /**
     * POSTs params as JSON to url and hands the answer's body to callback on the main thread.
     * A failed request is logged and not answered.
     */
    public static void post(Context context, String url, JSONObject params, final ResponseCallback callback) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ApiClient", "POST " + url + " failed", error);
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The charset named here matches the UTF-8 encoding that getBody uses.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // The body is JSONObject.toString encoded as UTF-8.
                return params.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // A new request queue is made from the application context on every call.
        Volley.newRequestQueue(context.getApplicationContext()).add(request);
    }
}
