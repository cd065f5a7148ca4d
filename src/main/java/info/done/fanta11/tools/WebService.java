/*
 * Sends one HTTP request per call to request() and hands the JSON object in the answer to
 * registered listeners. SimpleEventListener gives empty callbacks, so a listener overrides only
 * those it needs. Listeners and the body are set on a JSONWebService first; request() then reads
 * both, the listener list again when the result is posted.
 */
package info.done.fanta11.tools;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Requests to the fanta11 web service. The request runs on its own thread and the listeners are
 * called on the UI thread: onRequest at once, then onSuccess or onError, then onComplete.
 * An answer is an error when it is not HTTP 200 or when its JSON holds
 * {"error":{"code":..,"message":..}}.
 */
public class WebService {

    /**
     * Every callback is empty here, so an unoverridden one does nothing.
     */
    public static class SimpleEventListener<T> {
        public void onRequest(String url) {
        }

        public void onComplete(String url) {
        }

        public void onSuccess(String url, T response) {
        }

        public void onError(String url, String code, String message) {
        }
    }

    public static class JSONWebService {
        private final ArrayList<SimpleEventListener<JSONObject>> listeners = new ArrayList<SimpleEventListener<JSONObject>>();
        /**
         * Bound to the main looper when the object is built, so results land on the UI thread
         * whatever thread created the service.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Null leaves the connection at HttpURLConnection's default GET.
         */
        private String requestBody;

        public void addEventListener(SimpleEventListener<JSONObject> listener) {
            listeners.add(listener);
        }

        /** A body turns the request into a POST of JSON. */
        public void setRequestBody(String body) {
            requestBody = body;
        }

        /**
         * onRequest runs on the thread that calls request(), before the worker thread starts.
         */
        public void request(final String url) {
            for (SimpleEventListener<JSONObject> l : listeners) {
                l.onRequest(url);
            }
            new Thread(new Runnable() {
                public void run() {
                    JSONObject response = null;
                    String code = null, message = null;
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        if (requestBody != null) {
                            conn.setDoOutput(true);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(requestBody.getBytes("UTF-8"));
                            out.close();
                        }
                        // getResponseCode sends the request if it is not sent yet; a connection
                        // failure throws here and ends in the catch below.
                        int status = conn.getResponseCode();
                        // Statuses of 400 and up are read from the error stream, which can be null
                        // when there is no body; the loop condition guards that.
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        // read returns -1 at the end of the stream, which stops the loop.
                        for (int n; in != null && (n = in.read(buf)) > 0; ) {
                            bytes.write(buf, 0, n);
                        }
                        conn.disconnect();
                        String text = bytes.toString("UTF-8");
                        // An HTML error page does not start with "{", so json stays null; a body
                        // such as "{" alone makes the constructor throw JSONException, caught
                        // below.
                        JSONObject json = text.trim().startsWith("{") ? new JSONObject(text) : null;
                        // The error object wins over the status: a 200 carrying {"error":...} is
                        // an error, and a 404 with one reports the server's code instead of "404".
                        // optString gives "" for a missing code or message.
                        if (json != null && json.has("error")) {
                            JSONObject error = json.getJSONObject("error");
                            code = error.optString("code");
                            message = error.optString("message");
                        } else if (status != 200 || json == null) {
                            code = "" + status;
                            message = text;
                        } else {
                            response = json;
                        }
                    } catch (Exception e) {
                        // For example a failed host lookup gives the exception's class name as
                        // code; "" + turns a null message into "null".
                        code = e.getClass().getSimpleName();
                        message = "" + e.getMessage();
                    }
                    // Copied to final locals because the anonymous Runnable can read only final
                    // variables.
                    final JSONObject result = response;
                    final String error_code = code, error_message = message;
                    handler.post(new Runnable() {
                        public void run() {
                            // Each listener gets exactly one of onSuccess or onError and then its
                            // onComplete before the next listener starts; a listener added after
                            // request() but before this runs gets the result without having had
                            // onRequest.
                            for (SimpleEventListener<JSONObject> l : listeners) {
                                if (result != null) {
                                    l.onSuccess(url, result);
                                } else {
                                    l.onError(url, error_code, error_message);
                                }
                                l.onComplete(url);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
