/*
 * Implements FileTransferApi on a stored context. config puts a new StorageConfig into
 * ConfigHolder for other code to read, and the two navigation calls start their activity through
 * one helper.
 */
package com.lanreno.file;

import android.content.Context;
import android.content.Intent;

import com.lanreno.component.sdk.file.FileTransferApi;
import com.lanreno.file.files.FileListActivity;
import com.lanreno.file.upload.UploadFilesActivity;

/**
 * FileTransfer implementation: keeps the configured root and authority, and opens the file list
 * and the upload screen.
 */
public class FileTransferApiImpl implements FileTransferApi {
    private Context mContext = null;

    public FileTransferApiImpl(Context context) {
        mContext = context;
    }

    @Override
    public void config(String path, String authorities) {
        // Each call replaces the whole config; StorageConfig has no setters, so path and authority
        // always change together.
        ConfigHolder.setConfig(new StorageConfig(path, authorities));
    }

    @Override
    public void toFileList() {
        start(FileListActivity.class);
    }

    @Override
    public void toUploadFiles() {
        start(UploadFilesActivity.class);
    }

    private void start(Class<?> activity) {
        Intent intent = new Intent(mContext, activity);
        // mContext is the Application, so the activity needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
