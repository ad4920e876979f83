/*
 * Given the Application, creates the FileTransferApiImpl on it and hands that to the
 * ComponentManager singleton, so the API keeps an application context.
 */
package com.lanreno.file;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

/**
 * Registers the file-transfer API.
 */
public class FileTransferComponent implements Component {

    @Override
    public void onBuild(Application context) {
        ComponentManager.getInstance().setFileTransferApi(new FileTransferApiImpl(context));
    }
}
