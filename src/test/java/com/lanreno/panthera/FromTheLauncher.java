/*
 * Builds the app from its launcher up to the main screen as a reusable helper for tests, not as a
 * test itself. The order matters: the classroom service is made bindable and the settings are
 * written before the launcher starts, so the start finds both. The started-service records are
 * then cleared, so later checks see only services started after the start. choose opens a main
 * menu entry and builds the screen it started, and close tears down the activity, the service and
 * the server.
 */
package com.lanreno.panthera;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.widget.PopupWindow;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.utils.PreferenceUtils;
import com.lanreno.digilab.service.LanrenoServiceProxy;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.activity.MicroImageActivityTest;
import com.lanreno.sdk.server.TeacherServer;
import com.lanreno.sdk.service.ClassroomService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started at its launcher up to the main screen, with the classroom service bound as the
 * app binds it, and the teacher's server stand-in on loopback where the settings point (or none).
 */
public class FromTheLauncher {

    private final Application app = RuntimeEnvironment.getApplication();
    public final TeacherServer teacher;
    private final ServiceController<ClassroomService> service;
    private final ActivityController<MicroImageActivity> main;

    public FromTheLauncher(boolean withTeacher) throws Exception {
        // Without a teacher the field stays null, and bindClassroomService then points the
        // settings at a closed port.
        teacher = withTeacher ? new TeacherServer(0) : null;
        service = bindClassroomService(teacher);
        MicroImageActivityTest.selectLoopbackCamera();
        main = MicroImageActivityTest.startAtTheLauncher();
        // The services started so far are the start's: the classroom service's bind.
        shadowOf(app).clearStartedServices();
    }

    /**
     * The classroom service, found through the intent the app binds it with. The settings point
     * it at the teacher's server first, or at a closed port on loopback without one.
     */
    public static ServiceController<ClassroomService> bindClassroomService(TeacherServer teacher) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        int port;
        if (teacher != null) {
            port = teacher.getPort();
        } else {
            // The free port is released when the try block ends, so nothing listens there and
            // connections are refused.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        PreferenceUtils.putString(app, AppUtils.KEY_SERVER_ADDRESS, InetAddress.getLoopbackAddress().getHostAddress());
        PreferenceUtils.putString(app, ClassroomService.KEY_SERVER_PORT, String.valueOf(port));
        ServiceController<ClassroomService> service = Robolectric.buildService(ClassroomService.class).create();
        Intent bind = new Intent(LanrenoServiceProxy.ACTION_BIND).setPackage(app.getPackageName());
        // Resolving goes through the manifest; the assertion ensures the bind intent reaches
        // ClassroomService and no other service.
        ServiceInfo found = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        assertEquals(ClassroomService.class.getName(), found.name);
        // Robolectric does not run real services on bindService, so this hands the app the binder
        // from the created service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(found.packageName, found.name), service.get().onBind(bind));
        return service;
    }

    /** Chooses the entry in the main menu, and shows the screen it starts. */
    public <T extends Activity> T choose(int entry, Class<T> screen) {
        main.get().findViewById(R.id.main_menu).performClick();
        // The popup is the one the menu click just showed.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // The entry's activity start may be posted, so the looper runs it before the started
        // intent is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it receives the same extras the app
        // passed.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    public void close() {
        // Teardown runs in reverse order of creation: the activity, then the service, then the
        // server.
        main.pause().stop().destroy();
        service.destroy();
        if (teacher != null) {
            teacher.close();
        }
    }
}
