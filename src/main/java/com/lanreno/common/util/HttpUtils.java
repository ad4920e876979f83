/*
 * Queues each request on one shared thread pool, so get and post return at once. The queued task
 * calls execute, which sets the timeouts, writes any body as JSON, checks the status and buffers
 * the whole answer. request then turns a null result or a thrown exception into onError.
 */
package com.lanreno.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP requests run off the calling thread. The callback runs on a worker thread: onSuccess
 * with the whole body of a 2xx answer, onError for anything else (no connection, timeout, other
 * status). A null callback is allowed.
 */
public class HttpUtils {

    /**
     * Milliseconds for connecting and for each read; running out throws, which request turns into
     * onError.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * Cached pool: idle threads are reused and new ones are made on demand, so requests run side
     * by side.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public interface Callback {
        void onSuccess(byte[] result);

        void onError();
    }

    public static void get(String url, Callback callback) {
        request(url, null, callback);
    }

    public static void post(String url, String body, Callback callback) {
        // body must not be null; a non-null byte array is what makes execute send a POST instead
        // of a GET.
        request(url, body.getBytes(StandardCharsets.UTF_8), callback);
    }

    private static void request(final String url, final byte[] body, final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] result = null;
                try {
                    result = execute(url, body);
                } catch (Exception e) {
                    // No owner is passed, so the default tag is used; result stays null and the
                    // callback gets onError.
                    LogUtils.log(null, e, url);
                }
                if (callback == null) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Returns the body of a 2xx answer, or null for any other status.
     */
    private static byte[] execute(String url, byte[] body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // A 404 or 500, for example, returns here without reading the body.
            if (code < 200 || code >= 300) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until end of stream; n can be smaller than the buffer, so only
            // n bytes are copied each time.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
