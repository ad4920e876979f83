/*
 * Null-object default: ignores the folder and authority, and opens neither the file list nor the
 * upload screen.
 */
package com.lanreno.component.sdk.file;

/**
 * Default FileTransferApi: does nothing.
 */
public class EmptyFileTransferApi implements FileTransferApi {

    @Override
    public void config(String path, String authorities) {
    }

    @Override
    public void toFileList() {
    }

    @Override
    public void toUploadFiles() {
    }
}
