/*
 * Declares one configuration call plus two navigation entry points, one to received files and one
 * to uploading.
 */
package com.lanreno.component.sdk.file;

/**
 * The file-transfer API: the received files and the upload screen.
 */
public interface FileTransferApi {

    /** The folder that received files are kept in, and the FileProvider authority. */
    void config(String path, String authorities);

    void toFileList();

    void toUploadFiles();
}
