/*
 * Wraps one asynchronous form POST per call: post sends the given string as the single form field
 * "param" with a ten-second timeout, and the handler decodes the reply before passing it to the
 * caller's OnRequestListener. On success it also reads the JSON "status". When the status is -9 it
 * restarts MainActivity with a "timeout" extra, and the listener still gets the reply afterwards.
 * The stored Context is used both to issue the request and to launch that activity.
 */
package com.example.wkcc.wkcc;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {

    Context context;

    public HttpRequestUtil(Context context) {
        this.context = context;
    }

    public void post(String url, final String paramString, final OnRequestListener listener) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds, so 10 * 1000 gives ten seconds.
        httpClient.setTimeout(10 * 1000);
        RequestParams params = new RequestParams();
        try {
            // Callers in this code pass an empty string, so the body carries only an empty "param"
            // and the real arguments travel in the URL query.
            params.put("param", paramString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpClient.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = null;
                if (null != bytes) {
                    try {
                        response = new String(bytes, "UTF-8");

                        JSONObject jobj = new JSONObject(response);

                        // If the body is not JSON or lacks an int "status", the JSONException is
                        // only logged and response still holds the decoded text for the listener.
                        int status = jobj.getInt("status");

                        // Session expired: send the user back to the login screen
                        if (status == -9) {
                            Intent i1 = new Intent(context, MainActivity.class);
                            i1.putExtra("timeout", true);
                            // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TOP
                            // removes activities above an existing MainActivity.
                            i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i1);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // response is null when the body was empty.
                if (null != listener) {
                    listener.onSuccess(i, response);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String response = null;
                if (null != bytes) {
                    // Unlike onSuccess, this decodes with the platform default charset and does no
                    // JSON check.
                    response = new String(bytes);
                }
                if (null != listener) {
                    listener.onFailure(i, response, throwable);
                }
            }
        });
    }


    /**
     * 请求事件回调
     */
    public interface OnRequestListener {

        /**
         * i is the HTTP status code, and msg is the UTF-8 body or null when there was none.
         */
        public void onSuccess(int i, String msg);

        /**
         * msg is the body decoded with the default charset or null, and throwable is the cause
         * reported by the client.
         */
        public void onFailure(int i, String msg, Throwable throwable);
    }
}
