package com.lanreno.sdk.server;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the teacher's server, an outside program: it listens on loopback (port 21003 unless
 * given) for frames of type (int), length (int) and payload. Video clients name their channel
 * (type 1), are told the teacher side is connected (type 3, status 103) and send video packets
 * (type 2), which it keeps. The classroom service logs a student in (type 4: name and id, UTF
 * strings) and out (type 5), passes on the app's packets (type 6) and uploads files (type 7: name,
 * a UTF string, then the bytes), which it keeps by name; sendFile sends a file to a logged-in
 * student the same way. Start: java -cp target/classes com.lanreno.sdk.server.TeacherServer [port],
 * then type "send STUDENT_ID FILE" to send a file.
 */
public class TeacherServer {

    public static final int DEFAULT_PORT = 21003;

    private static final int TYPE_CHANNEL = 1;
    private static final int TYPE_DATA = 2;
    private static final int TYPE_STATUS = 3;
    public static final int TYPE_LOGIN = 4;
    public static final int TYPE_LOGOUT = 5;
    public static final int TYPE_PACKET = 6;
    public static final int TYPE_FILE = 7;
    private static final int STATUS_TEACHER_CONNECTED = 103;

    private final ServerSocket mServer;
    private final BlockingQueue<byte[]> mPackets = new LinkedBlockingQueue<>();
    private final Thread mAcceptThread;
    private final List<Socket> mClients = new ArrayList<>();
    private final Map<String, DataOutputStream> mStudents = new ConcurrentHashMap<>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<>();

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

    /** The files students uploaded, by name. */
    public Map<String, byte[]> getFiles() {
        return new HashMap<>(mFiles);
    }

    /** Sends the file to the student with this id; false when no such student is logged in. */
    public boolean sendFile(String studentId, File file) throws IOException {
        DataOutputStream out = mStudents.get(studentId);
        if (out == null) {
            return false;
        }
        writeFrame(out, TYPE_FILE, filePayload(file.getName(), Files.readAllBytes(file.toPath())));
        return true;
    }

    /** A type 7 payload: the name, then the bytes. */
    public static byte[] filePayload(String name, byte[] bytes) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        out.writeUTF(name);
        out.write(bytes);
        return payload.toByteArray();
    }

    public static void writeFrame(DataOutputStream out, int type, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeInt(type);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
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
                // The JDK closes a listening socket only once a blocked accept() returns, so
                // one more client can arrive after close(); it is turned away.
                if (mServer.isClosed()) {
                    closeQuietly(client);
                    return;
                }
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
        String student = null;
        int count = 0;
        DataOutputStream out = null;
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            out = new DataOutputStream(client.getOutputStream());
            while (!mServer.isClosed()) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                DataInputStream fields = new DataInputStream(new ByteArrayInputStream(payload));
                if (type == TYPE_CHANNEL) {
                    channel = new String(payload, Charset.forName("UTF-8"));
                    System.out.println("channel " + channel + " connected");
                    writeFrame(out, TYPE_STATUS, ByteBuffer.allocate(4).putInt(STATUS_TEACHER_CONNECTED).array());
                } else if (type == TYPE_DATA) {
                    mPackets.add(payload);
                    count++;
                } else if (type == TYPE_LOGIN) {
                    String name = fields.readUTF();
                    student = fields.readUTF();
                    mStudents.put(student, out);
                    System.out.println("student " + name + " (" + student + ") logged in");
                } else if (type == TYPE_LOGOUT && student != null) {
                    mStudents.remove(student, out);
                    System.out.println("student " + student + " logged out");
                    student = null;
                } else if (type == TYPE_PACKET) {
                    System.out.println("packet of command type " + fields.readInt() + " from student " + student);
                } else if (type == TYPE_FILE) {
                    String name = fields.readUTF();
                    mFiles.put(name, Arrays.copyOfRange(payload, payload.length - fields.available(), payload.length));
                    System.out.println("file " + name + " received from student " + student);
                }
            }
        } catch (IOException e) {
            System.out.println(channel != null ? "channel " + channel + " closed after " + count + " packets"
                    : "link of student " + student + " closed");
        } finally {
            if (student != null) {
                mStudents.remove(student, out);
            }
            closeQuietly(client);
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TeacherServer server = new TeacherServer(port);
        System.out.println("teacher server stand-in on 127.0.0.1:" + server.getPort());
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = commands.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length == 3 && words[0].equals("send")) {
                try {
                    System.out.println(server.sendFile(words[1], new File(words[2]))
                            ? "sent" : "student " + words[1] + " is not logged in");
                } catch (IOException e) {
                    System.out.println("not sent: " + e);
                }
            } else {
                System.out.println("send STUDENT_ID FILE");
            }
        }
        server.mAcceptThread.join();
    }
}
