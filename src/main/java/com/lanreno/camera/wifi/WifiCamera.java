/*
 * Runs a camera reachable over HTTP. startPreview loads the control list from getParamsPath into
 * the property map and starts a thread that reads the multipart MJPEG stream part by part. That
 * thread cuts each JPEG out by its Content-Length and passes it to the preview callback.
 * stopPreview makes isRunning false and drops the connection, which ends the thread. Parameter
 * changes and captures go to the subclass through setControlValue and captureImage.
 */
package com.lanreno.camera.wifi;

import com.lanreno.camera.Camera2;
import com.lanreno.camera.CameraParameter;
import com.lanreno.camera.FrameFormat;
import com.lanreno.common.util.HttpUtils;
import com.lanreno.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A camera on the Wi-Fi network that serves an MJPEG stream over HTTP. While the preview runs, a
 * thread reads the stream at getStreamUrl() and hands each JPEG to the preview callback as
 * FrameFormat.RBG; each part's headers go to parseStatus first. The camera's controls are listed
 * as JSON at getParamsPath(), in the array under getParamsKey(), and kept by id in
 * getProperties().
 */
public abstract class WifiCamera extends Camera2 {
    /**
     * Milliseconds for both connecting and each read. A stream that sends nothing for 10 s fails
     * with an IOException and is reported like a lost stream.
     */
    private static final int STREAM_TIMEOUT = 10000;

    /**
     * Filled from the HttpUtils callback and handed out live by getProperties, hence a concurrent
     * map. It is keyed by id: a later load replaces entries with the same id and keeps those no
     * longer listed.
     */
    private final Map<String, CameraProperty> mProperties = new ConcurrentHashMap<>();
    private PropertiesListener mPropertiesListener = null;
    /**
     * Set by the stream thread and read by stopPreview on another thread, hence volatile.
     */
    private volatile HttpURLConnection mStreamConnection = null;

    public WifiCamera(String ip, int port) {
        super(null, ip, port);
    }

    public interface PropertiesListener {
        void onPropertiesReceived(Map<String, CameraProperty> properties);
    }

    protected abstract String getStreamUrl();

    protected abstract String getParamsPath();

    protected abstract String getParamsKey();

    public abstract void setControlValue(float value, CameraParameter parameter);

    public abstract void captureImage(Camera2.SnapshotCallback callback);

    /**
     * Called with the header lines of every stream part, each ending in CRLF. Cameras that report
     * their state there override it; the return value tells whether the headers lacked a readable
     * status, which is no reason to drop the frame.
     */
    protected boolean parseStatus(String status) {
        // readStream ignores this result, so overriding it only matters for side effects.
        return true;
    }

    @Override
    public void setParam(float value, CameraParameter param) {
        setControlValue(value, param);
    }

    @Override
    public void capture(SnapshotCallback snapshotCallBack) {
        captureImage(snapshotCallBack);
    }

    public Map<String, CameraProperty> getProperties() {
        return mProperties;
    }

    public void setPropertiesListener(PropertiesListener listener) {
        mPropertiesListener = listener;
    }

    /**
     * Loads the properties again; the listener hears them once they arrive.
     */
    public void requestProperties(PropertiesListener listener) {
        // The listener stays set, so it also hears the load that every later startPreview makes.
        setPropertiesListener(listener);
        loadProperties();
    }

    @Override
    public void startPreview() {
        super.startPreview();
        loadProperties();
        // A new thread starts on each call; it runs until isRunning turns false or the stream
        // fails.
        new Thread(new Runnable() {
            @Override
            public void run() {
                readStream();
            }
        }, "WifiCameraStream").start();
    }

    /**
     * Dropping the connection ends the stream thread's blocking read.
     */
    @Override
    public void stopPreview() {
        // super.stopPreview runs first, so isRunning is already false when disconnect makes the
        // blocked read throw. readStream then takes the exception as a stop, not an error.
        super.stopPreview();
        HttpURLConnection conn = mStreamConnection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    private void loadProperties() {
        // Locale.US keeps the port in ASCII digits.
        String path = String.format(Locale.US, "http://%s:%d/%s", mIp, mPort, getParamsPath());
        HttpUtils.get(path, new HttpUtils.Callback() {
            @Override
            public void onSuccess(byte[] result) {
                try {
                    // Decoding with a named charset can throw UnsupportedEncodingException, which
                    // is an IOException, hence the catch below.
                    JSONArray array = new JSONObject(new String(result, "UTF-8")).getJSONArray(getParamsKey());
                    for (int i = 0; i < array.length(); i++) {
                        CameraProperty property = new CameraProperty(array.getJSONObject(i));
                        mProperties.put(property.id, property);
                    }
                } catch (JSONException | IOException e) {
                    // Entries put before the failure stay in the map, but the listener is not
                    // told.
                    LogUtils.log(WifiCamera.this, e, "Unreadable camera properties.");
                    return;
                }
                PropertiesListener listener = mPropertiesListener;
                if (listener != null) {
                    // The listener gets the live map, not a copy.
                    listener.onPropertiesReceived(mProperties);
                }
            }

            @Override
            public void onError() {
                LogUtils.log(WifiCamera.this, null, "No camera properties.");
            }
        });
    }

    /**
     * Reads parts until the preview stops. A stream that fails or ends while the preview still
     * runs is reported through the callback's onError.
     */
    private void readStream() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getStreamUrl()).openConnection();
            conn.setConnectTimeout(STREAM_TIMEOUT);
            conn.setReadTimeout(STREAM_TIMEOUT);
            // Published before getInputStream connects, so a stopPreview during connecting can
            // already disconnect it.
            mStreamConnection = conn;
            InputStream in = new BufferedInputStream(conn.getInputStream());
            while (isRunning()) {
                String headers = readPartHeaders(in);
                // Its result is not used: a part is read the same way whether or not its status
                // parsed.
                parseStatus(headers);
                int length = contentLength(headers);
                // A new array is made per part, so callbacks may keep the frame. readFully fills
                // exactly Content-Length bytes, which leaves the stream just after the image.
                byte[] frame = new byte[length];
                readFully(in, frame);
                PreviewCallback callback = mPreviewCallBack;
                // Checked again because the preview may have stopped while the frame was being
                // read.
                if (callback != null && isRunning()) {
                    callback.onFrame(frame, length, FrameFormat.RBG);
                }
            }
        } catch (IOException e) {
            // An exception after stopPreview is the expected result of disconnect and is not
            // reported.
            if (isRunning()) {
                LogUtils.log(this, e, "Camera stream lost.");
                PreviewCallback callback = mPreviewCallBack;
                if (callback != null) {
                    callback.onError();
                }
            }
        } finally {
            // Cleared so a later stopPreview does not disconnect a finished connection.
            mStreamConnection = null;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Skips to the next boundary line ("--...") and returns the header lines after it, each with
     * its CRLF, up to the blank line before the image.
     */
    private static String readPartHeaders(InputStream in) throws IOException {
        String line;
        // Skips whatever comes before the boundary, such as the blank line after the previous
        // image. For the lines --frame, Content-Type: image/jpeg, Content-Length: 5120 and a blank
        // line, it returns "Content-Type: image/jpeg\r\nContent-Length: 5120\r\n".
        do {
            line = readLine(in);
        } while (!line.startsWith("--"));
        StringBuilder headers = new StringBuilder();
        while (!(line = readLine(in)).isEmpty()) {
            headers.append(line).append("\r\n");
        }
        return headers.toString();
    }

    private static int contentLength(String headers) throws IOException {
        for (String line : headers.split("\r\n")) {
            int colon = line.indexOf(':');
            // The header name is matched ignoring case and surrounding spaces, so "content-length
            // : 512" gives 512. A value that isn't a number ends the search and throws, which
            // stops the stream like a lost connection.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(line.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    break;
                }
            }
        }
        throw new IOException("Stream part without a Content-Length.");
    }

    /**
     * One line without its line end (LF or CRLF).
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte, which the BufferedInputStream makes cheap. End of stream inside a
        // line throws, so a stream cut between parts ends readStream.
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new EOFException("Camera stream ended.");
            }
            // Every CR is dropped, not only one just before the LF.
            if (b != '\r') {
                line.write(b);
            }
        }
        // ISO-8859-1 maps each byte to one char, so no byte sequence fails to decode.
        return line.toString("ISO-8859-1");
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int offset = 0;
        while (offset < buffer.length) {
            // read may return fewer bytes than asked for, so the loop runs until the frame is
            // full; end of stream midway throws.
            int n = in.read(buffer, offset, buffer.length - offset);
            if (n == -1) {
                throw new EOFException("Camera stream ended.");
            }
            offset += n;
        }
    }
}
