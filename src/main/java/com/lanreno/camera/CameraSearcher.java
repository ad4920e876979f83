/*
 * Looks for a camera at a known IP and port by alternating two HTTP probes until one answers or
 * the search stops. A request to /input.json that returns a non-empty body yields a SocketCamera;
 * if it fails, /camera is tried, and its JSON body decides between SnapshotHttpCamera,
 * StreamHttpCamera and HttpCamera. Each failed request reports a rising retry count and starts the
 * other probe, so the loop runs until stopSearch, a new startSearch or a success. A success with
 * an empty or null body ends the loop without reporting anything.
 */
package com.lanreno.camera;

import android.text.TextUtils;

import com.lanreno.camera.wifi.HttpCamera;
import com.lanreno.camera.wifi.SnapshotHttpCamera;
import com.lanreno.camera.wifi.SocketCamera;
import com.lanreno.camera.wifi.StreamHttpCamera;
import com.lanreno.common.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraSearcher {

    private static final String CAMERA_PANTHERA_L = "Panthera";
    private static final String CAMERA_PANTHERA_CLOUD = "PantheraCloud";
    private static volatile CameraSearcher mInstance = null;
    private volatile boolean mLookingForCamera = false;
    /**
     * Counts failed requests over both endpoints within one search; reset by startSearch, so the
     * first failure reports 1 and the second 2.
     */
    private int mNumberOfAttempts = 0;
    /** Counts the searches started; a probe of an earlier search ends there. */
    private volatile int mSearch = 0;

    private CameraSearcher() {}

    public static CameraSearcher getInstance() {
        if (mInstance == null) {
            synchronized (CameraSearcher.class) {
                if (mInstance == null) {
                    mInstance = new CameraSearcher();
                }
            }
        }
        return mInstance;
    }

    public void startSearch(final String ip, final int port, final SearchListener listener) {
        mLookingForCamera = true;
        mNumberOfAttempts = 0;
        // The incremented counter becomes this search's token; a retry chain still pending from
        // search 1 carries 1, fails the check against 2 at its next probe, and stops.
        probeInputJson(ip, port, listener, ++mSearch);
    }

    public void stopSearch() {
        mLookingForCamera = false;
    }

    private void probeCamera(final String ip, final int port, final SearchListener listener, final int search) {
        // Both the stop flag and the search token gate each new request, which is what breaks the
        // alternating retry loop.
        if (!mLookingForCamera || search != mSearch) {
            return;
        }

        final String url = String.format("http://%s:%d/camera", ip, port);
        HttpUtils.get(url, new HttpUtils.Callback() {

            @Override
            public void onSuccess(byte[] data) {
                if (data != null) {
                    String str = new String(data);
                    if (!TextUtils.isEmpty(str)) {
                        if (listener != null) {
                            HttpCamera camera = null;
                            JSONObject object = null;
                            try {
                                // A body that is not JSON leaves object null; then neither model
                                // test matches and a plain HttpCamera is made.
                                object = new JSONObject(str);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            // Models are matched exactly, so "PantheraCloud" never passes
                            // isPanthera and the two tests cannot both hold.
                            if (isPantheraCloud(object)) {
                                camera = new SnapshotHttpCamera(ip, port);
                            } else if (isPanthera(object)) {
                                camera = new StreamHttpCamera(ip, port);
                            } else {
                                camera = new HttpCamera(ip, port);
                            }
                            try {
                                camera.parseHubInfo(object);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onCameraFound(camera);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onSearchRetry(++mNumberOfAttempts);
                }
                // Switches back to /input.json with the same token, so this chain ends once the
                // token is superseded.
                probeInputJson(ip, port, listener, search);
            }
        });
    }

    private void probeInputJson(final String ip, final int port, final SearchListener listener, final int search) {
        if (!mLookingForCamera || search != mSearch) {
            return;
        }

        final String url = String.format("http://%s:%d/input.json", ip, port);
        HttpUtils.get(url, new HttpUtils.Callback() {

            @Override
            public void onSuccess(byte[] data) {
                if (data != null) {
                    String str = new String(data);
                    if (!TextUtils.isEmpty(str)) {
                        if (listener != null) {
                            SocketCamera camera = new SocketCamera(ip, port);
                            listener.onCameraFound(camera);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                if (listener != null) {
                    listener.onSearchRetry(++mNumberOfAttempts);
                }
                // Tries the other endpoint rather than repeating this one.
                probeCamera(ip, port, listener, search);
            }
        });
    }

    private boolean isPanthera(JSONObject object) {
        return hasModel(object, CAMERA_PANTHERA_L);
    }

    private boolean isPantheraCloud(JSONObject object) {
        return hasModel(object, CAMERA_PANTHERA_CLOUD);
    }

    private boolean hasModel(JSONObject jsonObject, String model) {
        boolean has = false;
        if (jsonObject != null) {
            try {
                // getString throws when the key is absent, which the catch turns into false.
                String name = jsonObject.getString("model");
                if (!TextUtils.isEmpty(name) && TextUtils.equals(name, model)) {
                    has = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return has;
    }

    public interface SearchListener {
        void onCameraFound(Camera2 camera);

        void onSearchRetry(int count);
    }
}
