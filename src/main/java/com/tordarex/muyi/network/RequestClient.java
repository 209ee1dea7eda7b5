/*
 * Sends form-encoded POST requests and delivers the parsed JSON reply on the main thread. Each
 * post call starts a new thread. That thread runs request, which encodes the params, writes the
 * body and reads the whole reply as UTF-8, then wraps the reply in a Response. Any failure along
 * the way is passed to the callback as the Exception instead, including a non-2xx status,
 * unparsable JSON or an empty reply. completed runs once per call, with either a Response or an
 * Exception and the other null.
 */
package com.tordarex.muyi.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts form data on a background thread and answers on the main thread.
 */
public class RequestClient {

    /**
     * In milliseconds. The limit applies separately to connecting and to each read, not to the
     * request as a whole.
     */
    private static final int TIMEOUT = 15000;

    private static final RequestClient instance = new RequestClient();

    /**
     * Bound to the main looper, so completed runs on the UI thread whichever thread called post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestClient defaultClient() {
        return instance;
    }

    public void post(final String url, final Map<String, Object> params, final ResponseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                Exception error = null;
                try {
                    response = new Response(JSONObject.parseObject(request(url, params)));
                } catch (Exception e) {
                    error = e;
                }
                // Copied into final locals because the inner Runnable can only capture final
                // variables.
                final Response r = response;
                final Exception e = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.completed(r, e);
                    }
                });
            }
        }).start();
    }

    private String request(String url, Map<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, and String.valueOf turns a null value into
            // the text null. For example, {a=1, b=x y} gives a=1&b=x+y, in the map's iteration
            // order.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a fixed Content-Length instead of buffering or chunking the body, so exactly
            // body.length bytes must be written below.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int status = conn.getResponseCode();
            // A status outside 2xx becomes an IOException carrying the code and message, which
            // post passes to the callback.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    public interface ResponseHandler {
        void completed(Response response, Exception e);
    }
}
