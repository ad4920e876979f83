/*
 * Copies a list of files into rootDir/upload on an AsyncTask. upload snapshots the list and the
 * current listener into the task. doInBackground copies each file to rootDir/upload.part, renames
 * it into the upload folder, and publishes its index; the three listener callbacks run on the main
 * thread before, between and after these steps. A failed file is logged and skipped, and the next
 * file reuses the same .part file.
 */
package com.lanreno.digilab.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files for the teacher: copies them, one after another off the main thread, into the
 * "upload" folder under the root dir, which the classroom service sends from. Each is copied beside
 * that folder and then moved in, so the service finds whole files only. After each file the
 * listener gets its index (0 for the first), whether or not the copy worked.
 */
public class FileUploader {

    private static final String TAG = "FileUploader";
    public static final String UPLOAD_DIR = "upload";

    public interface UploadProgressListener {
        void onPreExecute();

        void onProgressUpdate(int progress);

        void onPostExecute();
    }

    private UploadProgressListener mListener = null;

    public void setListener(UploadProgressListener listener) {
        mListener = listener;
    }

    public void upload(File rootDir, List<String> files) {
        // Because the list is copied, changes the caller makes after this call do not reach the
        // running task, and neither does a listener set later.
        new UploadTask(new File(rootDir, UPLOAD_DIR), new ArrayList<>(files), mListener).execute();
    }

    private static class UploadTask extends AsyncTask<Void, Integer, Void> {
        private final File mTargetDir;
        private final List<String> mFiles;
        private final UploadProgressListener mListener;

        UploadTask(File targetDir, List<String> files, UploadProgressListener listener) {
            mTargetDir = targetDir;
            mFiles = files;
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onPreExecute();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result is ignored; if the folder cannot be made, every rename fails and each
            // file is only logged.
            mTargetDir.mkdirs();
            // Kept outside the upload folder so the service never sees a half-written file; both
            // the .part file and the folder sit under rootDir.
            File part = new File(mTargetDir.getParentFile(), UPLOAD_DIR + ".part");
            for (int i = 0; i < mFiles.size(); i++) {
                File source = new File(mFiles.get(i));
                try {
                    copy(source, part);
                    if (!part.renameTo(new File(mTargetDir, source.getName()))) {
                        throw new IOException("not moved into " + mTargetDir);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "upload " + source, e);
                }
                // Called after success and failure alike; for three files the listener gets 0, 1
                // and 2, then onPostExecute.
                publishProgress(i);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mListener != null) {
                mListener.onProgressUpdate(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mListener != null) {
                mListener.onPostExecute();
            }
        }

        private static void copy(File source, File target) throws IOException {
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
