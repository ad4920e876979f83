/*
 * Keeps the class names of the app's receivers in process-wide static fields and sends explicit
 * broadcasts to them. A setter names a receiver, and each send method builds an intent with fixed
 * extra keys and passes it to send. send addresses the intent to that class and does nothing while
 * no receiver is named. The two filter methods give equal filters for the teacher-server action,
 * for registering a receiver of the service's broadcasts.
 */
package com.lanreno.digilab.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The receivers the app names for classroom events, what is sent to them, and the broadcast the
 * classroom service sends for each message from the teacher server: action ACTION_TEACHER_SERVER
 * with the extras "connectivity_Flags" (2 for a message) and "com.lanreno.sdk.protocol.DataPacket".
 */
public class DigiLabReceivers {

    public static final String ACTION_TEACHER_SERVER = "com.lanreno.sdk.action.TEACHER_SERVER";

    private static final String UPLOAD_FILES_SIZE = "upload_files_size";
    private static final String UPLOAD_FILES_PROGRESS = "upload_files_progress";
    private static final String FILE_NAME = "file_name";
    private static final String FILE_PATH = "file_path";

    /**
     * These are class names, not instances, and they stay set until the process ends or a setter
     * replaces them.
     */
    private static String sTeachingReceiver = null;
    private static String sTeacherSideStateReceiver = null;
    private static String sChatReceiver = null;
    private static String sExperimentalReceiver = null;
    private static String sFileReceiver = null;
    private static String sUploadFilesReceiver = null;

    public static void setTeachingReceiver(String receiver) {
        sTeachingReceiver = receiver;
    }

    public static void setTeacherSideStateReceiver(String receiver) {
        sTeacherSideStateReceiver = receiver;
    }

    public static void setChatReceiver(String receiver) {
        sChatReceiver = receiver;
    }

    public static void setExperimentalReceiver(String receiver) {
        sExperimentalReceiver = receiver;
    }

    public static void setFileReceiver(String receiver) {
        sFileReceiver = receiver;
    }

    public static void setUploadFilesReceiver(String receiver) {
        sUploadFilesReceiver = receiver;
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_TEACHER_SERVER);
    }

    /**
     * Same as createIntentFilter; each call returns a new filter object.
     */
    public static IntentFilter getTeacherServerIntentFilter() {
        return createIntentFilter();
    }

    /** Tells the upload-files receiver, when one is named, that progress of size files are done. */
    public static void sendUploadProgress(Context context, int size, int progress) {
        Intent intent = new Intent();
        intent.putExtra(UPLOAD_FILES_SIZE, size);
        intent.putExtra(UPLOAD_FILES_PROGRESS, progress);
        send(context, sUploadFilesReceiver, intent);
    }

    /** Tells the file receiver, when one is named, that the file at path, named name, has come. */
    public static void sendFileReceived(Context context, String name, String path) {
        Intent intent = new Intent();
        intent.putExtra(FILE_NAME, name);
        intent.putExtra(FILE_PATH, path);
        send(context, sFileReceiver, intent);
    }

    private static void send(Context context, String receiver, Intent intent) {
        if (receiver != null) {
            // setClassName with a context takes the package from that context, so only a receiver
            // class inside this app is reached; no action is set on the intent.
            intent.setClassName(context, receiver);
            context.sendBroadcast(intent);
        }
    }
}
