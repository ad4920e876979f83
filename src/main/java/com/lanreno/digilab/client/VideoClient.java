/*
 * Keeps one TCP link to the teacher server for each connect/disconnect cycle and streams packets
 * over it. connect starts a single-thread executor whose first task opens the socket and sends the
 * channel frame. Every later send queues behind that task on the same thread, so frames go out in
 * call order and never before the channel frame. A separate daemon thread reads status frames.
 * closeSocket is the only place that clears mSocket and mOut, and its true result marks the single
 * caller that reports a loss. connect returns early while running, so disconnect must come before
 * a second connect.
 */
package com.lanreno.digilab.client;

import com.lanreno.digilab.client.listener.ConnectionListener;
import com.lanreno.digilab.client.listener.OnErrorListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends video packets to the teacher server over TCP. Every message either way is a frame of
 * type (int), length (int) and payload. The client first sends TYPE_CHANNEL with its channel tag,
 * then TYPE_DATA frames; the server answers with TYPE_STATUS frames holding a status int.
 * Connecting and sending run on one background thread, so send never blocks the caller; packets
 * sent while not connected are dropped.
 */
public class VideoClient {

    public static final int TYPE_CHANNEL = 1;
    public static final int TYPE_DATA = 2;
    public static final int TYPE_STATUS = 3;

    public static final int STATUS_TEACHER_CONNECTED = 103;
    public static final int STATUS_TEACHER_LOST = 105;

    public static final int ERROR_CONNECT = 1;
    public static final int ERROR_SEND = 2;
    public static final int ERROR_LINK_LOST = 3;

    /**
     * This limit applies only to the TCP connect; reads have no timeout, so the reader blocks
     * until data arrives or the socket closes.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final String mHost;
    private final int mPort;
    /**
     * Read when the link opens rather than when connect is called, so set it before connect; an
     * empty tag gives a channel frame of length 0.
     */
    private String mChannel = "";

    private volatile OnErrorListener mOnErrorListener = null;
    private volatile ConnectionListener mConnectionListener = null;

    private ExecutorService mSender = null;
    private volatile Socket mSocket = null;
    private volatile DataOutputStream mOut = null;
    /**
     * True from connect until disconnect; the background threads check it to tell a wanted close
     * from a broken link.
     */
    private volatile boolean mRunning = false;
    // the last status the server told, kept for a listener that is set after connect()
    private int mStatus = 0;

    public VideoClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
        // A status is replayed only when one is held; 0 means none since construction or the last
        // disconnect.
        if (listener != null && mStatus != 0) {
            listener.onStatusChanged(mStatus, "teacher side status " + mStatus);
        }
    }

    public synchronized void connect() {
        // A second connect while running is ignored, so at most one executor and one socket exist
        // at a time.
        if (mRunning) {
            return;
        }
        mRunning = true;
        mSender = Executors.newSingleThreadExecutor();
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                open();
            }
        });
    }

    public synchronized void disconnect() {
        mRunning = false;
        mStatus = 0;
        if (mSender != null) {
            // shutdownNow drops queued sends. A write already under way fails once closeSocket
            // closes the socket, and lost then stays silent because mRunning is already false.
            mSender.shutdownNow();
            mSender = null;
        }
        closeSocket();
    }

    public synchronized void send(final byte[] data) {
        // The array is queued as given, not copied, so the caller must not change it until it has
        // been written.
        if (!mRunning || data == null) {
            return;
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    writeFrame(TYPE_DATA, data);
                } catch (IOException e) {
                    // A failed write counts as a lost link and is reported with ERROR_SEND.
                    lost(ERROR_SEND, e);
                }
            }
        });
    }

    private void open() {
        final Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT_MS);
            // Published before the mRunning check so that a disconnect racing this open closes the
            // socket either here or in its own closeSocket.
            mSocket = socket;
            if (!mRunning) {
                closeSocket();
                return;
            }
            // Sends queued during open run after it on the same thread, so they find mOut set
            // unless the open failed.
            mOut = new DataOutputStream(socket.getOutputStream());
            writeFrame(TYPE_CHANNEL, mChannel.getBytes(Charset.forName("UTF-8")));
        } catch (IOException e) {
            // Frees a socket that was published but failed while writing the channel frame. Errors
            // are reported only while running, so a disconnect during connect stays silent.
            closeSocket();
            if (mRunning) {
                error(ERROR_CONNECT, e.toString());
            }
            return;
        }

        // Reading runs on its own thread so the executor thread stays free for writes.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readStatus(socket);
            }
        }, "VideoClient-reader");
        // As a daemon, this thread on its own does not keep the VM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    private void readStatus(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (mRunning) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                // Frames of other types, and status payloads under 4 bytes, are still read in full
                // and skipped, which keeps the stream aligned on frame boundaries. For example,
                // type 3, length 4 and bytes 00 00 00 67 give status 103.
                if (type == TYPE_STATUS && payload.length >= 4) {
                    int status = ByteBuffer.wrap(payload).getInt();
                    status(status, "teacher side status " + status);
                }
            }
        } catch (IOException e) {
            // Also reached when the server closes the link, since readInt then throws
            // EOFException. After a disconnect, closeSocket returns false here and nothing is
            // reported.
            lost(ERROR_LINK_LOST, e);
        }
    }

    private void writeFrame(int type, byte[] payload) throws IOException {
        // Read once into a local so a concurrent closeSocket cannot clear it in the middle of a
        // frame; writing to the closed stream then throws instead.
        DataOutputStream out = mOut;
        if (out == null) {
            return;
        }
        out.writeInt(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /** The link broke while running: the teacher side counts as lost. */
    private void lost(int errorCode, IOException e) {
        // Only the thread that closes the socket reports, so the loss is told once.
        if (!closeSocket() || !mRunning) {
            return;
        }
        status(STATUS_TEACHER_LOST, "teacher side lost");
        error(errorCode, e.toString());
    }

    /** Keeps the status for a listener set later, and tells the one set now. */
    private void status(int status, String message) {
        ConnectionListener listener;
        // The listener is taken under the lock but called outside it, so the client's monitor is
        // not held while listener code runs.
        synchronized (this) {
            mStatus = status;
            listener = mConnectionListener;
        }
        if (listener != null) {
            listener.onStatusChanged(status, message);
        }
    }

    private void error(int errorCode, String description) {
        OnErrorListener listener = mOnErrorListener;
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    /**
     * Synchronized so that exactly one caller sees the non-null socket and gets true; later
     * callers get false until a new open.
     */
    private synchronized boolean closeSocket() {
        Socket socket = mSocket;
        mSocket = null;
        mOut = null;
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        return true;
    }
}
