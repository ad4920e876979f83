package com.lanreno.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lanreno.digilab.ILanrenoService;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.receiver.DigiLabReceivers;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the classroom service, which comes from outside the app (the classroom SDK), runs
 * in the app's process and links it to the teacher server. It answers ILanrenoService on its own:
 * it keeps who is logged in and every packet sent to the teacher, and answers a well-formed
 * experiment submission (cmdType 2) the way the teacher server does, with a broadcast (global and
 * local, as the app listens to both) holding connectivity_Flags 2 and a DataPacket of cmdType 2.
 */
public class ClassroomService extends Service {

    private static final int CMD_EXPERIMENT = 2;

    private volatile String mUserName = null;
    private volatile String mStudentId = null;
    private final List<DataPacket> mPackets = new ArrayList<>();
    private int mExperiments = 0;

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
            if (packet.cmdType == CMD_EXPERIMENT && isExperiment(packet.data)) {
                answer(new DataPacket(CMD_EXPERIMENT, new byte[]{(byte) ++mExperiments}));
            }
        }

        @Override
        public void login(String msg, String userId) {
            mUserName = msg;
            mStudentId = userId;
        }

        @Override
        public void logout() {
            mUserName = null;
            mStudentId = null;
        }
    };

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
}
