package com.lanreno.sdk.server;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the teacher's server, an outside program: it listens on loopback (port 21003 unless
 * given), takes the video clients' frames (type int, length int, payload), reports the teacher side
 * as connected (status 103) as soon as a client names its channel (type 1), and keeps every video
 * packet (type 2). Start: java -cp target/classes com.lanreno.sdk.server.TeacherServer [port]
 */
public class TeacherServer {

    public static final int DEFAULT_PORT = 21003;

    private static final int TYPE_CHANNEL = 1;
    private static final int TYPE_DATA = 2;
    private static final int TYPE_STATUS = 3;
    private static final int STATUS_TEACHER_CONNECTED = 103;

    private final ServerSocket mServer;
    private final BlockingQueue<byte[]> mPackets = new LinkedBlockingQueue<>();
    private final Thread mAcceptThread;
    private final List<Socket> mClients = new ArrayList<>();

    public TeacherServer(int port) throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "TeacherServer");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    public int getPort() {
        return mServer.getLocalPort();
    }

    /** The next video packet received, or null after timeoutMs. */
    public byte[] poll(long timeoutMs) throws InterruptedException {
        return mPackets.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Stops listening and drops every client, as a teacher server going away does. */
    public void close() {
        closeQuietly(mServer);
        synchronized (mClients) {
            for (Socket client : mClients) {
                closeQuietly(client);
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                final Socket client = mServer.accept();
                synchronized (mClients) {
                    mClients.add(client);
                }
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "TeacherServer-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        String channel = null;
        int count = 0;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (!mServer.isClosed()) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == TYPE_CHANNEL) {
                    channel = new String(payload, Charset.forName("UTF-8"));
                    System.out.println("channel " + channel + " connected");
                    out.writeInt(TYPE_STATUS);
                    out.writeInt(4);
                    out.writeInt(STATUS_TEACHER_CONNECTED);
                    out.flush();
                } else if (type == TYPE_DATA) {
                    mPackets.add(payload);
                    count++;
                }
            }
        } catch (IOException e) {
            System.out.println("channel " + channel + " closed after " + count + " packets");
        } finally {
            closeQuietly(client);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TeacherServer server = new TeacherServer(port);
        System.out.println("teacher server stand-in on 127.0.0.1:" + server.getPort());
        server.mAcceptThread.join();
    }
}
