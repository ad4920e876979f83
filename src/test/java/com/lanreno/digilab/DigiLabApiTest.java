package com.lanreno.digilab;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanreno.common.util.AppUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.digilab.service.LanrenoServiceProxy;
import com.lanreno.sdk.service.ClassroomService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DigiLabApiTest {

    private Application mApp;
    private ClassroomService mService;
    private DigiLabApi mApi;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(ClassroomService.class);
        Intent bind = new Intent(LanrenoServiceProxy.ACTION_BIND).setPackage(mApp.getPackageName());
        Shadows.shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(mApp, ClassroomService.class), mService.onBind(bind));

        mApi = ComponentManager.getInstance().getDigiLabApi();

        mApi.connect();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginAndLogoutReachTheClassroomService() {
        assertTrue(mApi.isConnected());

        mApi.login("Ann", "42");
        assertEquals("Ann", mService.getUserName());
        assertEquals("42", mService.getStudentId());

        mApi.logout();
        assertNull(mService.getUserName());
    }

    @Test
    public void callsWithoutTheServiceAreDropped() {
        mApi.disconnect();
        assertFalse(mApi.isConnected());
        mApi.login("Ann", "42");
        mApi.acceptTeaching();
        assertNull(mService.getUserName());
        assertTrue(mService.getPackets().isEmpty());

        mApi.connect();
        ShadowLooper.idleMainLooper();
        mApi.login("Bob", "7");
        assertEquals("Bob", mService.getUserName());
    }

    @Test
    public void aSubmittedExperimentIsAnsweredAsSuccessful() {
        final List<Intent> received = new ArrayList<>();
        mApi.registerTeacherServerLocalBroadcast(mApp, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        });

        mApi.submitExperiment(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 640, "cells", new byte[]{1, 2, 3});
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertTrue(mApi.submitExperimentSuccessful(received.get(0)));
    }

    @Test
    public void onlyAnExperimentAnswerCountsAsSuccess() {
        Intent macro = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        macro.putExtra("connectivity_Flags", 2);
        macro.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(1, new byte[0]));
        assertFalse(mApi.submitExperimentSuccessful(macro));

        Intent noFlag = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        noFlag.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(2, new byte[0]));
        assertFalse(mApi.submitExperimentSuccessful(noFlag));
    }

    @Test
    public void uploadFilesCopiesEachFileAndCountsFromOne() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        mApi.configUploadFilesReceiver("com.lanreno.file.upload.UploadFilesReceiver");
        File a = write("a.jpg", "A");
        File b = write("b.mp4", "BB");

        mApi.uploadFiles(Arrays.asList(a.getPath(), b.getPath()));
        ShadowLooper.idleMainLooper();

        List<Intent> sent = Shadows.shadowOf(mApp).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("com.lanreno.file.upload.UploadFilesReceiver", sent.get(i).getComponent().getClassName());
            assertEquals(2, sent.get(i).getIntExtra("upload_files_size", -1));
            assertEquals(i, sent.get(i).getIntExtra("upload_files_progress", -1));
        }
        File upload = new File(AppUtils.getRootDir(mApp), "upload");
        assertEquals(2, new File(upload, "b.mp4").length());
        assertTrue(new File(upload, "a.jpg").exists());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(mApp.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(Charset.forName("UTF-8")));
        out.close();
        return file;
    }
}
