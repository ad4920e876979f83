/*
 * Bound calls come in on binder threads, but every frame to the teacher server goes out through
 * the single scheduled thread in mLink, which also runs link and sendUploads every 250 ms, so
 * frames, reconnects and uploads never overlap. A message that does not parse as cmdType, length
 * and data is dropped without being recorded or sent. While mOut is null, write drops frames, so
 * packets are still kept in mPackets but never reach the server; only the login is replayed, from
 * mLogin, on the next link. Each link starts one daemon reader thread that runs receive on that
 * socket; an IOException on either side calls unlink, which clears mSocket and mOut only while
 * that socket is still the current one, so the next tick links again. An upload file is deleted
 * only if the link still stands after its frame was written, and a received file is written only
 * while ConfigHolder holds a config.
 */
package com.lanreno.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreno.common.util.AppUtils;
import com.lanreno.common.utils.PreferenceUtils;
import com.lanreno.digilab.ILanrenoService;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.receiver.DigiLabReceivers;
import com.lanreno.digilab.util.FileUploader;
import com.lanreno.file.ConfigHolder;
import com.lanreno.file.StorageConfig;
import com.lanreno.sdk.server.TeacherServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the classroom service, which comes from outside the app (the classroom SDK), runs
 * in the app's process and links it to the teacher's server: over TCP, in TeacherServer's frames,
 * at the address the app uses for that server (AppUtils.getServerAddress) and the port in the
 * preference server_port (else 21003). It answers ILanrenoService on its own: it keeps who is
 * logged in and every packet sent to the teacher, passes login, logout and packets on to the
 * teacher's server, and answers a well-formed experiment submission (cmdType 2) the way the
 * teacher server does, with a broadcast (global and local, as the app listens to both) holding
 * connectivity_Flags 2 and a DataPacket of cmdType 2. While it runs it links (again) every quarter
 * second, sends each file in the app's upload folder to the teacher and deletes it, and writes each
 * file the teacher sends into the folder of received files, then names it to the app's file
 * receiver.
 */
public class ClassroomService extends Service {

    public static final String KEY_SERVER_PORT = "server_port";

    private static final int CMD_EXPERIMENT = 2;

    private volatile String mUserName = null;
    private volatile String mStudentId = null;
    private volatile byte[] mLogin = null;
    private final List<DataPacket> mPackets = new ArrayList<>();
    private int mExperiments = 0;

    private ScheduledExecutorService mLink = null;
    private volatile Socket mSocket = null;
    private volatile DataOutputStream mOut = null;

    private final ILanrenoService.Stub mBinder = new ILanrenoService.Stub() {
        @Override
        public void sendMsgToTeacherServer(byte[] msg) {
            DataPacket packet;
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(msg));
                int cmdType = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                packet = new DataPacket(cmdType, data);
            } catch (IOException e) {
                return;
            }
            synchronized (mPackets) {
                mPackets.add(packet);
            }
            send(TeacherServer.TYPE_PACKET, msg);
            if (packet.cmdType == CMD_EXPERIMENT && isExperiment(packet.data)) {
                answer(new DataPacket(CMD_EXPERIMENT, new byte[]{(byte) ++mExperiments}));
            }
        }

        @Override
        public void login(String name, String userId) {
            mUserName = name;
            mStudentId = userId;
            mLogin = loginPayload(name, userId);
            send(TeacherServer.TYPE_LOGIN, mLogin);
        }

        @Override
        public void logout() {
            mUserName = null;
            mStudentId = null;
            mLogin = null;
            send(TeacherServer.TYPE_LOGOUT, new byte[0]);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLink = Executors.newSingleThreadScheduledExecutor();
        mLink.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                link();
                sendUploads();
            }
        }, 0, 250, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        mLink.shutdownNow();
        unlink(mSocket);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public List<DataPacket> getPackets() {
        synchronized (mPackets) {
            return new ArrayList<>(mPackets);
        }
    }

    /** captureWidth, then comment, image and video blocks (length and bytes), and nothing more. */
    private static boolean isExperiment(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            in.readInt();
            for (int i = 0; i < 3; i++) {
                int length = in.readInt();
                if (length < 0 || in.skipBytes(length) != length) {
                    return false;
                }
            }
            return in.available() == 0;
        } catch (IOException e) {
            return false;
        }
    }

    private void answer(DataPacket packet) {
        Intent intent = new Intent(DigiLabReceivers.ACTION_TEACHER_SERVER);
        intent.putExtra("connectivity_Flags", 2);
        intent.putExtra("com.lanreno.sdk.protocol.DataPacket", packet);
        sendBroadcast(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** A type 4 payload: name and id. */
    private static byte[] loginPayload(String name, String id) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(name);
            out.writeUTF(id);
        } catch (IOException e) {
            // not from memory
        }
        return bytes.toByteArray();
    }

    /** On the link's thread, so that frames keep their order. */
    private void send(final int type, final byte[] payload) {
        mLink.execute(new Runnable() {
            @Override
            public void run() {
                write(type, payload);
            }
        });
    }

    /** Dropped while not linked. */
    private void write(int type, byte[] payload) {
        DataOutputStream out = mOut;
        if (out == null) {
            return;
        }
        try {
            TeacherServer.writeFrame(out, type, payload);
        } catch (IOException e) {
            unlink(mSocket);
        }
    }

    private void link() {
        if (mOut != null) {
            return;
        }
        String port = PreferenceUtils.getString(this, KEY_SERVER_PORT);
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(AppUtils.getServerAddress(this),
                    port.isEmpty() ? TeacherServer.DEFAULT_PORT : Integer.parseInt(port)), 1000);
            mSocket = socket;
            mOut = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            unlink(socket);
            return;
        }
        byte[] login = mLogin;
        if (login != null) {
            write(TeacherServer.TYPE_LOGIN, login);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                receive(socket);
            }
        }, "ClassroomService-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private synchronized void unlink(Socket socket) {
        if (socket == null) {
            return;
        }
        if (socket == mSocket) {
            mSocket = null;
            mOut = null;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void sendUploads() {
        File[] files = new File(AppUtils.getRootDir(this), FileUploader.UPLOAD_DIR).listFiles();
        for (int i = 0; files != null && i < files.length && mOut != null; i++) {
            byte[] bytes = new byte[(int) files[i].length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(files[i]))) {
                in.readFully(bytes);
                write(TeacherServer.TYPE_FILE, TeacherServer.filePayload(files[i].getName(), bytes));
            } catch (IOException e) {
                continue;
            }
            if (mOut != null) {
                files[i].delete();
            }
        }
    }

    /** Files from the teacher, until the link breaks. */
    private void receive(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                StorageConfig config = ConfigHolder.getConfig();
                if (type == TeacherServer.TYPE_FILE && config != null) {
                    DataInputStream fields = new DataInputStream(new ByteArrayInputStream(payload));
                    final File file = new File(config.getRootPath(), fields.readUTF());
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(payload, payload.length - fields.available(), fields.available());
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            DigiLabReceivers.sendFileReceived(ClassroomService.this, file.getName(), file.getPath());
                        }
                    });
                }
            }
        } catch (IOException e) {
            unlink(socket);
        }
    }
}
