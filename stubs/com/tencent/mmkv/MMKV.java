package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stand-in for the MMKV key-value store (its native library does not load on the JVM): the same
 * calls, with every value kept as text in one properties file under the app's files folder, written
 * on each change. defaultMMKV() is the default instance.
 */
public class MMKV {

    private static File sRoot;
    private static MMKV sDefault;

    private final File mFile;
    private final Properties mValues = new Properties();

    private MMKV(File file) {
        mFile = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                mValues.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String initialize(Context context) {
        sRoot = new File(context.getFilesDir(), "mmkv");
        sRoot.mkdirs();
        sDefault = null;
        return sRoot.getAbsolutePath();
    }

    /** The default instance; initialize must have run. */
    public static synchronized MMKV defaultMMKV() {
        if (sRoot == null) {
            throw new IllegalStateException("MMKV.initialize has not been called");
        }
        if (sDefault == null) {
            sDefault = new MMKV(new File(sRoot, "mmkv.default"));
        }
        return sDefault;
    }

    public synchronized boolean putString(String key, String value) {
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.setProperty(key, value);
        }
        return save();
    }

    public synchronized String getString(String key, String defaultValue) {
        return mValues.getProperty(key, defaultValue);
    }

    public boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public synchronized int getInt(String key, int defaultValue) {
        String value = mValues.getProperty(key);
        // Values are stored as text here, so getInt on a key written with putString as non-numeric
        // text throws NumberFormatException, and getBoolean gives false for any text but "true",
        // where MMKV's native decode calls throw no Java exception.
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = mValues.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized void remove(String key) {
        mValues.remove(key);
        save();
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(mFile)) {
            mValues.store(out, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
