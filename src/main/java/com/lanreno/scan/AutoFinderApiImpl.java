/*
 * startSearching creates a Search thread that owns a 16-thread pool and runs rounds of probes, one
 * per student number, until its end time. The outer methods only set its mStopped flag and, for an
 * abort, also shut the pool and interrupt the thread. Results and the final message go through
 * broadcast, which moves them to the main thread and drops them once mStopped is set. Start, stop
 * and abort are synchronized on this object, so they never interleave on mSearch.
 */
package com.lanreno.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.util.NetworkUtils;
import com.lanreno.component.sdk.finder.AutoFinderApi;
import com.lanreno.scan.util.ScanUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for student cameras on the Wi-Fi network this device is on: each student number's address
 * (ScanUtils.getIpAddress) is asked for its camera info (GET /camera on DEVICE_PORT), round after
 * round until the time is up. Each camera that answers with a name is broadcast once under
 * ACTION_SEARCH with TIMEOUT 0, DEVICE_NAME, DEVICE_NO (the student number) and DEVICE_PORT; the
 * end of the time is broadcast with TIMEOUT 1. A stopped or aborted search broadcasts nothing more.
 */
public class AutoFinderApiImpl implements AutoFinderApi {

    public static final String ACTION_SEARCH = "com.lanreno.scan.action.AUTO_FINDER";
    public static final int DEVICE_PORT = 8080;
    /** The student numbers asked for: their cameras sit at .101 to .254. */
    private static final int FIRST_NO = 1;
    private static final int LAST_NO = 154;
    /**
     * Used for both connect and read, so one silent address can hold a pool thread for about a
     * second.
     */
    private static final int PROBE_TIMEOUT = 500; // ms.
    private static final int ROUND_PAUSE = 500; // ms.
    /**
     * The 154 probes on 16 threads run in ten waves, so when probes use their full timeouts a
     * round takes several seconds.
     */
    private static final int THREADS = 16;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Search mSearch = null;

    public AutoFinderApiImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public String getSearchFilter() {
        return ACTION_SEARCH;
    }

    @Override
    public synchronized void startSearching(int seconds) {
        // One search at a time: a new one replaces the last.
        abortSearching();
        // abortSearching is reentrant here because the lock is already held; the old search's
        // threads are interrupted before the new pool starts.
        mSearch = new Search(seconds);
        mSearch.start();
    }

    /** Ends the search; probes under way finish, but nothing more is broadcast. */
    @Override
    public synchronized void stopSearching() {
        if (mSearch != null) {
            // The thread leaves its loop after the current round and reaches the end broadcast,
            // which broadcast then drops because mStopped is set; queued probes return at once.
            mSearch.mStopped = true;
            mSearch = null;
        }
    }

    /** Ends the search at once, cutting off the probes under way. */
    @Override
    public synchronized void abortSearching() {
        if (mSearch != null) {
            mSearch.mStopped = true;
            mSearch.mPool.shutdownNow();
            // The interrupt makes invokeAll or sleep throw InterruptedException, so run returns
            // without the end broadcast.
            mSearch.interrupt();
            mSearch = null;
        }
    }

    private class Search extends Thread {
        private final long mEnd;
        private final ExecutorService mPool = Executors.newFixedThreadPool(THREADS);
        /**
         * Keyed by address and shared by all pool threads. add returns false for an address
         * already seen, so each camera is broadcast once per search, however many rounds find it.
         */
        private final Set<String> mReported = Collections.synchronizedSet(new HashSet<String>());
        /**
         * Volatile because it is set from the caller's thread and read from the search, pool and
         * main threads.
         */
        private volatile boolean mStopped = false;

        Search(int seconds) {
            super("AutoFinder");
            // The long multiply avoids int overflow. Zero or negative seconds skip the loop and go
            // straight to the end broadcast.
            mEnd = System.currentTimeMillis() + seconds * 1000L;
        }

        @Override
        public void run() {
            // Without an address on a network there is nowhere to look: the time just runs out.
            boolean connected = !"0.0.0.0".equals(NetworkUtils.getIpAddress(mContext));
            List<Callable<Void>> probes = new ArrayList<>();
            for (int no = FIRST_NO; no <= LAST_NO; no++) {
                final String sid = String.valueOf(no);
                probes.add(new Callable<Void>() {
                    @Override
                    public Void call() {
                        probe(sid);
                        return null;
                    }
                });
            }
            try {
                long left;
                while (!mStopped && (left = mEnd - System.currentTimeMillis()) > 0) {
                    if (connected) {
                        // The remaining time bounds the round: probes still running when it
                        // expires are cancelled, and the loop then ends.
                        mPool.invokeAll(probes, left, TimeUnit.MILLISECONDS);
                    }
                    left = mEnd - System.currentTimeMillis();
                    if (left > 0) {
                        // Example: with 10 s and 3 s rounds, rounds start near 0, 3.5 and 7 s, and
                        // the last one is cut off at 10 s.
                        Thread.sleep(Math.min(ROUND_PAUSE, left));
                    }
                }
            } catch (InterruptedException e) {
                return;
            } finally {
                // Runs on every exit, including interruption, so no pool thread outlives the
                // search.
                mPool.shutdownNow();
            }
            Intent intent = new Intent(ACTION_SEARCH);
            intent.putExtra("TIMEOUT", 1);
            broadcast(intent);
        }

        private void probe(String sid) {
            // Probes queued after a stop return at once instead of opening connections.
            if (mStopped) {
                return;
            }
            String ip = ScanUtils.getIpAddress(mContext, sid);
            String name = readCameraName(String.format("http://%s:%d/camera", ip, DEVICE_PORT));
            // An empty or missing name counts as no camera.
            if (!TextUtils.isEmpty(name) && mReported.add(ip)) {
                Intent intent = new Intent(ACTION_SEARCH);
                intent.putExtra("TIMEOUT", 0);
                intent.putExtra("DEVICE_NAME", name);
                intent.putExtra("DEVICE_NO", sid);
                intent.putExtra("DEVICE_PORT", DEVICE_PORT);
                broadcast(intent);
            }
        }

        private void broadcast(final Intent intent) {
            intent.setPackage(mContext.getPackageName());
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it is queued, so results that arrive
                    // just before a stop are dropped too.
                    if (!mStopped) {
                        AppUtils.sendBroadcast(mContext, intent);
                    }
                }
            });
        }
    }

    /** The "name" of the camera info at the url, or null when nothing (or no JSON) answers. */
    private static String readCameraName(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(PROBE_TIMEOUT);
            connection.setReadTimeout(PROBE_TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is read before parsing. A reply without a name yields null, as do a
            // timeout, a refusal and a body that is not a JSON object.
            return new JSONObject(out.toString("UTF-8")).optString("name", null);
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
