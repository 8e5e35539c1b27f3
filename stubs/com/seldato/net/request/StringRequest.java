/*
 * Stand-in for the maker's request library (outside code): the one core that every request
 * class of the library runs through. Method 1 posts getParams() form-encoded in UTF-8, 0 is a
 * GET; the HTTP runs on a background thread (RequestDispatcher.add) and the answer reaches the
 * listeners on the main looper. When the system property HOST_PROPERTY is set, its value
 * replaces each URL's scheme, host and port.
 */
package com.seldato.net.request;

import android.os.Handler;
import android.os.Looper;

import com.seldato.common.net.request.RequestCallbacks;
import com.seldato.common.net.request.RequestError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class StringRequest implements Runnable {

    public static final String HOST_PROPERTY = "seldato.server.url";

    private final String url;
    private final int method;
    private final RequestCallbacks.Listener<String> listener;
    private final RequestCallbacks.ErrorListener errorListener;

    public StringRequest(String url, int method, RequestCallbacks.Listener<String> listener,
            RequestCallbacks.ErrorListener errorListener) {
        this.url = url;
        this.method = method;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    protected Map<String, String> getParams() {
        return null;
    }

    @Override
    public void run() {
        try {
            String response = perform();
            deliver(response, null);
        } catch (Exception e) {
            deliver(null, new RequestError(e));
        }
    }

    private String perform() throws Exception {
        URL target = new URL(url);
        String host = System.getProperty(HOST_PROPERTY);
        if (host != null && !host.isEmpty()) {
            target = new URL(host + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            if (method == 1) {
                StringBuilder form = new StringBuilder();
                Map<String, String> params = getParams();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                }
                byte[] body = form.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new java.io.IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void deliver(final String response, final RequestError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResponse(response);
                } else {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }
}
