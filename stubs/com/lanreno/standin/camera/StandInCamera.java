/*
 * start raises the running flag and binds the HTTP socket, then the status socket, each with its
 * own accept thread. That thread gives every accepted client a daemon worker, which drops the
 * client from the shared list when it ends. An HTTP connection serves one request and closes,
 * except the stream, which writes a frame every 100 ms until stop() clears the flag or a write
 * fails. Stream parts and snapshots draw their numbers from one locked counter. A command query or
 * a posted id and value sets the value slot of the control with that id. An unparsable value
 * leaves it as it was. Later control lists show the new value.
 */
package com.lanreno.standin.camera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Wi-Fi microscope camera (a device): a small HTTP server plus the status socket,
 * for tests and for trying the app by hand. It is no part of the app; the app only reaches it over
 * the network, at the address of the selected camera device.
 *
 * HTTP (port, default 8080):
 *   /input.json             the controls list of a socket camera (skipped with --no-input-json)
 *   /camera                 camera info JSON (model, serialno, name, firmware, pictures,
 *                           streamtype, streamurl, videowidth, videoheight, calibration)
 *   ?action=stream          multipart MJPEG of drawn frames; each part's headers carry the
 *   /camera/stream          "SeqNo:" and "MCU-status: objective.light" lines
 *   ?action=snapshot        one JPEG
 *   /camera/capture         one JPEG
 *   ?action=command&...     a control change (recorded, see getCommands)
 *   /camera/params          GET: the controls list; POST: a control change as JSON (recorded)
 * Status socket (status port, default 8088): takes the app's 7-byte packets (0x4d, 7, 2, SeqNo as
 * a little-endian int), records each SeqNo and answers each packet with one byte.
 *
 * Start: java -cp <classes> com.lanreno.standin.camera.StandInCamera [--port 8080]
 *        [--status-port 8088] [--bind 127.0.0.1] [--model Panthera] [--no-input-json]
 */
public class StandInCamera {
    private static final String BOUNDARY = "boundarydonotcross";
    private static final String STREAM_URL = "stream";
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private final InetAddress mBind;
    private final int mRequestedPort;
    private final int mRequestedStatusPort;
    private volatile String mModel = "Panthera";
    private volatile boolean mServeInputJson = true;
    private volatile int mObjective = 1;
    private volatile int mLight = 50;
    private int mSeqNo = 0;

    private ServerSocket mHttpServer = null;
    private ServerSocket mStatusServer = null;
    private volatile boolean mRunning = false;
    private final List<Socket> mClients = Collections.synchronizedList(new ArrayList<Socket>());

    private final Map<String, float[]> mControls = new LinkedHashMap<>();
    private final List<String> mCommands = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> mParamPosts = Collections.synchronizedList(new ArrayList<String>());
    private final List<Integer> mStatusSeqNos = Collections.synchronizedList(new ArrayList<Integer>());
    private volatile int mFramesServed = 0;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Port 0 takes a free port (see getPort); a status port below 0 opens no status socket.
     */
    public StandInCamera(String bindAddress, int port, int statusPort) throws IOException {
        mBind = InetAddress.getByName(bindAddress);
        mRequestedPort = port;
        mRequestedStatusPort = statusPort;
        // name -> {id, min, max, default, value, step}; the ids are those the app sends.
        addControl("Brightness", 9963776, 0, 255, 128);
        addControl("Contrast", 9963777, 0, 255, 128);
        addControl("Saturation", 9963778, 0, 255, 128);
        addControl("White Balance Temperature, Auto", 9963788, 0, 1, 1);
        addControl("Red Balance", 9963807, 0, 255, 128);
        addControl("Green Balance", 9963808, 0, 255, 128);
        addControl("Blue Balance", 9963809, 0, 255, 128);
        addControl("Exposure, Auto", 10094849, 0, 3, 3);
        addControl("Exposure (Absolute)", 10094850, 1, 5000, 150);
    }

    private void addControl(String name, int id, float min, float max, float def) {
        mControls.put(name, new float[]{id, min, max, def, def, 1});
    }

    public void setModel(String model) {
        mModel = model;
    }

    /** Without input.json the app takes it for an HTTP camera (after one failed probe). */
    public void setServeInputJson(boolean serve) {
        mServeInputJson = serve;
    }

    /** The objective and light the next stream parts report. */
    public void setStatus(int objective, int light) {
        mObjective = objective;
        mLight = light;
    }

    public int getPort() {
        return mHttpServer.getLocalPort();
    }

    /** The query strings of the ?action=command requests, in order. */
    public List<String> getCommands() {
        return new ArrayList<>(mCommands);
    }

    /** The bodies posted to /camera/params, in order. */
    public List<String> getParamPosts() {
        return new ArrayList<>(mParamPosts);
    }

    /** The SeqNo of each packet the status socket took, in order. */
    public List<Integer> getStatusSeqNos() {
        return new ArrayList<>(mStatusSeqNos);
    }

    public int getFramesServed() {
        return mFramesServed;
    }

    public synchronized void start() throws IOException {
        mRunning = true;
        mHttpServer = new ServerSocket();
        mHttpServer.setReuseAddress(true);
        mHttpServer.bind(new InetSocketAddress(mBind, mRequestedPort));
        acceptLoop(mHttpServer, false);
        if (mRequestedStatusPort >= 0) {
            mStatusServer = new ServerSocket();
            mStatusServer.setReuseAddress(true);
            mStatusServer.bind(new InetSocketAddress(mBind, mRequestedStatusPort));
            acceptLoop(mStatusServer, true);
        }
    }

    public synchronized void stop() {
        mRunning = false;
        closeQuietly(mHttpServer);
        closeQuietly(mStatusServer);
        synchronized (mClients) {
            for (Socket client : mClients) {
                closeQuietly(client);
            }
            mClients.clear();
        }
    }

    private void acceptLoop(final ServerSocket server, final boolean status) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    final Socket client;
                    try {
                        client = server.accept();
                    } catch (IOException e) {
                        return;
                    }
                    // The JDK closes a listening socket only once a blocked accept() returns, so
                    // one more client can arrive after stop(); it is turned away.
                    if (!mRunning) {
                        closeQuietly(client);
                        return;
                    }
                    mClients.add(client);
                    Thread worker = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (status) {
                                    serveStatus(client);
                                } else {
                                    serveHttp(client);
                                }
                            } catch (IOException ignored) {
                                // The client went away.
                            } finally {
                                mClients.remove(client);
                                closeQuietly(client);
                            }
                        }
                    }, "StandInCameraClient");
                    worker.setDaemon(true);
                    worker.start();
                }
            }
        }, status ? "StandInCameraStatus" : "StandInCameraHttp");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveStatus(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        byte[] packet = new byte[7];
        while (mRunning) {
            int read = 0;
            while (read < packet.length) {
                int n = in.read(packet, read, packet.length - read);
                if (n == -1) {
                    return;
                }
                read += n;
            }
            ByteBuffer buffer = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
            buffer.position(3);
            mStatusSeqNos.add(buffer.getInt());
            out.write(1);
            out.flush();
        }
    }

    private void serveHttp(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        String requestLine = readLine(in);
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            return;
        }
        String method = parts[0];
        String target = parts[1];
        int contentLength = 0;
        String line;
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                contentLength = Integer.parseInt(line.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[contentLength];
        int read = 0;
        while (read < contentLength) {
            int n = in.read(body, read, contentLength - read);
            if (n == -1) {
                break;
            }
            read += n;
        }

        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        String query = q >= 0 ? target.substring(q + 1) : "";
        if (path.isEmpty()) {
            path = "/";
        }
        String action = queryValue(query, "action");

        if ("stream".equals(action) || path.equals("/camera/" + STREAM_URL)) {
            stream(out);
        } else if ("snapshot".equals(action) || path.equals("/camera/capture")) {
            respond(out, 200, "image/jpeg", drawFrame(nextSeqNo()));
        } else if ("command".equals(action)) {
            mCommands.add(query);
            setControl(queryValue(query, "id"), queryValue(query, "value"));
            respond(out, 200, "text/plain", "0".getBytes(StandardCharsets.US_ASCII));
        } else if (path.equals("/input.json") && mServeInputJson) {
            respond(out, 200, "application/json", controlsJson("controls").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/camera/params") && method.equals("POST")) {
            String json = new String(body, StandardCharsets.UTF_8);
            mParamPosts.add(json);
            setControl(jsonValue(json, "id"), jsonValue(json, "value"));
            respond(out, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/camera/params")) {
            respond(out, 200, "application/json", controlsJson("parameters").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/camera")) {
            respond(out, 200, "application/json", cameraJson().getBytes(StandardCharsets.UTF_8));
        } else {
            respond(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
        }
    }

    private void stream(OutputStream out) throws IOException {
        String head = "HTTP/1.0 200 OK\r\n"
                + "Connection: close\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Content-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        while (mRunning) {
            int seqNo = nextSeqNo();
            byte[] jpeg = drawFrame(seqNo);
            String partHead = "--" + BOUNDARY + "\r\n"
                    + "Content-Type: image/jpeg\r\n"
                    + "Content-Length: " + jpeg.length + "\r\n"
                    + "SeqNo: " + seqNo + "\r\n"
                    + "MCU-status: " + mObjective + "." + mLight + "\r\n\r\n";
            out.write(partHead.getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            mFramesServed++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized int nextSeqNo() {
        return ++mSeqNo;
    }

    /** A grey field with a dark disc that moves with the frame number, and the number itself. */
    private static byte[] drawFrame(int seqNo) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xD8, 0xD8, 0xC8));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setColor(new Color(0x50, 0x30, 0x70));
        int x = (seqNo * 8) % (WIDTH - 60);
        g.fillOval(x, HEIGHT / 2 - 30, 60, 60);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        g.drawString("frame " + seqNo, 8, 20);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private synchronized String controlsJson(String key) {
        StringBuilder sb = new StringBuilder("{\"").append(key).append("\":[");
        boolean first = true;
        for (Map.Entry<String, float[]> entry : mControls.entrySet()) {
            float[] c = entry.getValue();
            if (!first) {
                sb.append(',');
            }
            first = false;
            // Numbers as text, as such cameras list them.
            sb.append(String.format(Locale.US,
                    "{\"name\":\"%s\",\"id\":\"%d\",\"type\":\"1\",\"min\":\"%s\",\"max\":\"%s\","
                            + "\"default\":\"%s\",\"value\":\"%s\",\"step\":\"%s\"}",
                    entry.getKey(), (int) c[0], num(c[1]), num(c[2]), num(c[3]), num(c[4]), num(c[5])));
        }
        return sb.append("]}").toString();
    }

    private synchronized void setControl(String id, String value) {
        if (id == null || value == null) {
            return;
        }
        for (float[] c : mControls.values()) {
            if (String.valueOf((int) c[0]).equals(id)) {
                try {
                    c[4] = Float.parseFloat(value);
                } catch (NumberFormatException ignored) {
                    // Left as it was.
                }
            }
        }
    }

    private String cameraJson() {
        return "{\"model\":\"" + mModel + "\",\"serialno\":\"SI-0001\",\"name\":\"Stand-in microscope\","
                + "\"firmware\":\"1.0\",\"pictures\":\"0\",\"streamtype\":\"mjpeg\","
                + "\"streamurl\":\"" + STREAM_URL + "\",\"videowidth\":" + WIDTH + ",\"videoheight\":" + HEIGHT + ","
                + "\"calibration\":{\"width\":" + WIDTH + ",\"height\":" + HEIGHT + ",\"value\":0.5,\"objective\":10}}";
    }

    private static String num(float f) {
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    private static String queryValue(String query, String name) throws IOException {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** The text or number after "name": in a flat JSON object. */
    private static String jsonValue(String json, String name) {
        int at = json.indexOf("\"" + name + "\"");
        if (at < 0) {
            return null;
        }
        int colon = json.indexOf(':', at);
        int end = colon + 1;
        while (end < json.length() && ",}".indexOf(json.charAt(end)) < 0) {
            end++;
        }
        return json.substring(colon + 1, end).trim().replace("\"", "");
    }

    private static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n"
                + "Connection: close\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    public static void main(String[] args) throws IOException {
        String bind = "127.0.0.1";
        int port = 8080;
        int statusPort = 8088;
        String model = "Panthera";
        boolean inputJson = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--status-port":
                    statusPort = Integer.parseInt(args[++i]);
                    break;
                case "--bind":
                    bind = args[++i];
                    break;
                case "--model":
                    model = args[++i];
                    break;
                case "--no-input-json":
                    inputJson = false;
                    break;
                default:
                    System.err.println("Unknown option " + args[i]);
                    System.exit(2);
            }
        }
        StandInCamera camera = new StandInCamera(bind, port, statusPort);
        camera.setModel(model);
        camera.setServeInputJson(inputJson);
        camera.start();
        System.out.println("Stand-in camera on http://" + bind + ":" + camera.getPort()
                + " (status socket " + statusPort + "); Ctrl-C stops it.");
        while (true) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                camera.stop();
                return;
            }
        }
    }
}
