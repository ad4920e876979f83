/*
 * Gets one file scanned into the media store through a MediaScannerConnection. The constructor
 * connects at once. The connected callback scans the file's absolute path with a null MIME type.
 * The completion callback disconnects and then passes the path and URI to the optional
 * ScanCallback.
 */
package com.lanreno.media.gallery;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    public interface ScanCallback {
        void onScanCompleted(String path, Uri uri);
    }

    private MediaScannerConnection scanner;
    private File mFile;
    private ScanCallback mCallback = null;

    public MediaScanner(Context context, String path, ScanCallback callback) {
        this(context, new File(path), callback);
    }

    public MediaScanner(Context context, File file, ScanCallback callback) {
        mFile = file;
        mCallback = callback;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(mFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The connection is released before the callback runs, so it stays released even if the
        // callback throws.
        scanner.disconnect();
        if (mCallback != null) {
            mCallback.onScanCompleted(path, uri);
        }
    }
}
