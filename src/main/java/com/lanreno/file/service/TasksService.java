/*
 * Each start call sends an intent carrying the file paths. IntentService hands these intents one
 * at a time to onHandleIntent on its worker thread and stops itself when none remain, so the
 * upload call may block.
 */
package com.lanreno.file.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanreno.component.ComponentManager;

import java.util.ArrayList;

/**
 * Uploads the given files through the DigiLab API on a worker thread. Progress comes back as
 * broadcasts to UploadFilesReceiver.
 */
public class TasksService extends IntentService {

    private static final String EXTRA_FILES = "files";

    public TasksService() {
        super("TasksService");
    }

    public static void start(Context context, ArrayList<String> files) {
        Intent intent = new Intent(context, TasksService.class);
        intent.putStringArrayListExtra(EXTRA_FILES, files);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> files = intent.getStringArrayListExtra(EXTRA_FILES);
        // A missing or empty list ends the request without calling the API.
        if (files != null && !files.isEmpty()) {
            ComponentManager.getInstance().getDigiLabApi().uploadFiles(files);
        }
    }
}
