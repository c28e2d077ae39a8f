// Stand-in for the instrument service over TCP (default port 9990): the firmware server ("APP0"/"APP2") and the drawing server ("SURFER0") on one port.
package com.evlarix.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * One TCP port, one session per connection, strictly question/answer like the app's clients
 * (utils/AppHardwareUpdateManager and utils/GeophysicalThread), which take "one read = one
 * message" and use no delimiters.
 *
 * <pre>
 * client: &lt;chip id&gt;               server: WELCOME | BUSY (busy flag) | REFUSED (unknown id)
 * fw      APP0                      APP1,&lt;v1&gt;,&lt;v2&gt;,...  then close
 *         APP2,&lt;ver&gt; (or APP2)     APP3,&lt;ver&gt;,&lt;size&gt;  (unknown version: APP9,... and close)
 *                                   pause, then PUT0,&lt;offset&gt;,&lt;len&gt;,&lt;crc&gt;,&lt;bytes&gt; ... each answered PUT1,
 *                                   PUT2,&lt;total&gt;,0,&lt;crc of all&gt;, answered PUT3, close
 * draw    SURFER0,w,h,lon,lat,barLeft,barTop,barHeight,barWidth     SURFER1 (bad args: ERROR)
 *         PUT0,&lt;offset&gt;,&lt;len&gt;,&lt;crc&gt;,&lt;bytes&gt;  PUT1 (CRC/offset mismatch: ERROR and close)
 *         PUT2,&lt;total&gt;,0,&lt;crc of all&gt;,     PUT3 (mismatch: ERROR and close)
 *                                   renders the x,y,z points into a w x h JPEG, pause, then sends it
 *                                   as PUT0 frames (each awaits PUT1) and PUT2 (awaits PUT3), close
 * </pre>
 * CRC: CRC-16/MODBUS (init 0xFFFF, reflected poly 0xA001), the two bytes swapped, in decimal.
 * The pause ({@link #REPLY_GAP_MILLIS}) keeps a reply and the next frame out of one client read.
 * The server closes each session itself.
 */
public class InstrumentServer {

    public static final int DEFAULT_PORT = 9990;
    public static final String DEFAULT_CHIP_ID = "EVX0001";

    public static final String WELCOME = "WELCOME";
    public static final String BUSY = "BUSY";
    public static final String REFUSED = "REFUSED";
    public static final String ERROR = "ERROR";

    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final int MAX_HEADER = 256;
    private static final int MAX_UPLOAD = 64 * 1024 * 1024;
    private static final int MAX_IMAGE_SIDE = 4096;
    /** Pause between a reply the client reads on its own (APP3, upload PUT3) and the first frame after it. */
    private static final int REPLY_GAP_MILLIS = 200;
    private static final int READ_TIMEOUT_MILLIS = 30000;
    private static final int FIRMWARE_CHUNK_SIZE = 1024;
    private static final int IMAGE_CHUNK_SIZE = 4096;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    // ---- settings (test hooks) ----
    private final Set<String> knownChipIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Map<String, byte[]> firmware = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private volatile boolean busy;
    private volatile boolean log;
    private volatile boolean corruptImage;

    // ---- observations (test hooks) ----
    private volatile String lastChipId;
    private volatile String lastXyzText;
    private volatile byte[] lastImage;
    private final AtomicInteger connectionCount = new AtomicInteger();

    // ---- runtime ----
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<Socket> clients = Collections.synchronizedSet(new LinkedHashSet<Socket>());
    private final Object activeLock = new Object();
    private int active;

    /** Knows chip id {@value #DEFAULT_CHIP_ID}, not busy, no firmware. */
    public InstrumentServer() {
        knownChipIds.add(DEFAULT_CHIP_ID);
    }

    // =====================================================================================
    // start / stop
    // =====================================================================================

    /** Starts on the app's server host (evlarix.server.host, else 127.0.0.1) and port (0 = any free port). */
    public synchronized InstrumentServer start(int port) throws IOException {
        return start(System.getProperty("evlarix.server.host", "127.0.0.1"), port);
    }

    /** Starts on host:port ("0.0.0.0" listens on every interface). */
    public synchronized InstrumentServer start(String host, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(host, port));
        serverSocket = ss;
        final ServerSocket listening = ss;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(listening);
            }
        }, "InstrumentServer-accept-" + ss.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        log("listening on " + ss.getLocalSocketAddress());
        return this;
    }

    /** Closes the listening socket and every open session. */
    public void stop() {
        ServerSocket ss;
        Thread t;
        synchronized (this) {
            ss = serverSocket;
            t = acceptThread;
            serverSocket = null;
            acceptThread = null;
        }
        closeQuietly(ss);
        List<Socket> open;
        synchronized (clients) {
            open = new ArrayList<Socket>(clients);
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until no session is in progress; false on timeout. */
    public boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (activeLock) {
            while (active > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                activeLock.wait(left);
            }
        }
        return true;
    }

    // =====================================================================================
    // settings
    // =====================================================================================

    public void setKnownChipIds(Collection<String> ids) {
        synchronized (knownChipIds) {
            knownChipIds.clear();
            for (String id : ids) {
                knownChipIds.add(id.trim());
            }
        }
    }

    public void removeKnownChipId(String id) {
        knownChipIds.remove(id.trim());
    }

    /** The next drawn image goes out with one byte of its first frame changed (its CRC then fails). */
    public void corruptNextImage() {
        corruptImage = true;
    }

    /** When set, every chip id is answered BUSY. */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /** Adds (or replaces) a firmware version, e.g. "V1.0.2A" (the client picks versions containing the model letter). */
    public void addFirmware(String version, byte[] bytes) {
        firmware.put(version, bytes.clone());
    }

    /** Versions in the order they were added (the order of the APP1 list). */
    public List<String> getFirmwareVersions() {
        synchronized (firmware) {
            return new ArrayList<String>(firmware.keySet());
        }
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    // =====================================================================================
    // observations
    // =====================================================================================

    /** The chip id of the latest connection (trimmed). */
    public String getLastChipId() {
        return lastChipId;
    }

    /** The latest received xyz file as text (only set when its CRCs matched). */
    public String getLastXyzText() {
        return lastXyzText;
    }

    /** The latest JPEG sent back. */
    public byte[] getLastImage() {
        byte[] b = lastImage;
        return b == null ? null : b.clone();
    }

    public int getConnectionCount() {
        return connectionCount.get();
    }

    // =====================================================================================
    // sessions
    // =====================================================================================

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            final Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                break;
            }
            clients.add(s);
            synchronized (activeLock) {
                active++;
            }
            connectionCount.incrementAndGet();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        session(s);
                    } catch (Exception e) {
                        log("session ended: " + e);
                    } finally {
                        closeQuietly(s);
                        clients.remove(s);
                        synchronized (activeLock) {
                            active--;
                            activeLock.notifyAll();
                        }
                    }
                }
            }, "InstrumentServer-session");
            t.setDaemon(true);
            t.start();
        }
    }

    /** Ends a session on purpose (the reason is logged). */
    private static final class SessionEnd extends Exception {
        private static final long serialVersionUID = 1L;

        SessionEnd(String message) {
            super(message);
        }
    }

    private void session(Socket s) throws Exception {
        s.setSoTimeout(READ_TIMEOUT_MILLIS);
        s.setTcpNoDelay(true);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();

        String chipId = readMessage(in);
        if (chipId == null) {
            throw new SessionEnd("closed before the chip id");
        }
        chipId = chipId.trim();
        lastChipId = chipId;
        log("chip id " + chipId);
        if (busy) {
            send(out, BUSY);
            throw new SessionEnd("busy");
        }
        if (!knownChipIds.contains(chipId)) {
            send(out, REFUSED);
            throw new SessionEnd("unknown chip id " + chipId);
        }
        send(out, WELCOME);

        String cmd = readMessage(in);
        if (cmd == null) {
            throw new SessionEnd("closed after WELCOME");
        }
        cmd = cmd.trim();
        log("request " + cmd);
        if (cmd.equalsIgnoreCase("APP0")) {
            versionList(out);
        } else if (cmd.equalsIgnoreCase("APP2") || cmd.toUpperCase(Locale.ROOT).startsWith("APP2,")) {
            firmwareDownload(cmd, in, out);
        } else if (cmd.toUpperCase(Locale.ROOT).startsWith("SURFER0,")) {
            drawing(cmd, in, out);
        } else {
            send(out, ERROR);
            throw new SessionEnd("unknown request " + cmd);
        }
    }

    // ---- firmware ----

    private void versionList(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder("APP1");
        for (String v : getFirmwareVersions()) {
            sb.append(',').append(v);
        }
        send(out, sb.toString());
        // The client reads until the server closes.
    }

    private void firmwareDownload(String cmd, InputStream in, OutputStream out) throws Exception {
        String version;
        byte[] bin;
        int comma = cmd.indexOf(',');
        if (comma < 0 || cmd.substring(comma + 1).trim().isEmpty()) {
            List<String> all = getFirmwareVersions();
            version = all.isEmpty() ? null : all.get(all.size() - 1);
        } else {
            version = cmd.substring(comma + 1).trim();
        }
        bin = version == null ? null : firmware.get(version);
        if (bin == null) {
            send(out, "APP9," + (version == null ? "" : version));
            throw new SessionEnd("no firmware " + version);
        }
        send(out, "APP3," + version + "," + bin.length);
        pause();
        sendFile(bin, FIRMWARE_CHUNK_SIZE, in, out);
    }

    // ---- drawing ----

    private void drawing(String cmd, InputStream in, OutputStream out) throws Exception {
        String[] parts = cmd.split(",", -1);
        int w;
        int h;
        try {
            if (parts.length != 9) {
                throw new IllegalArgumentException(parts.length + " fields");
            }
            w = Integer.parseInt(parts[1].trim());
            h = Integer.parseInt(parts[2].trim());
            for (int i = 3; i <= 8; i++) {
                Double.parseDouble(parts[i].trim());
            }
            if (w <= 0 || h <= 0) {
                throw new IllegalArgumentException("size " + w + "x" + h);
            }
        } catch (RuntimeException e) {
            send(out, ERROR);
            throw new SessionEnd("bad SURFER0 (" + e.getMessage() + "): " + cmd);
        }
        send(out, "SURFER1");

        byte[] xyz = receiveFile(in, out);
        String text = new String(xyz, Charset.forName("GBK"));
        lastXyzText = text;
        log("received xyz, " + xyz.length + " bytes");

        byte[] jpg = renderJpeg(text, Math.min(w, MAX_IMAGE_SIDE), Math.min(h, MAX_IMAGE_SIDE),
                Double.parseDouble(parts[5].trim()), Double.parseDouble(parts[8].trim()), Double.parseDouble(parts[7].trim()));
        lastImage = jpg;
        pause();
        OutputStream o = out;
        if (corruptImage) {
            corruptImage = false;
            o = new java.io.FilterOutputStream(out) {
                private boolean done;

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    if (!done) { // the first PUT0 frame: its last byte changes after its CRC was taken
                        b = b.clone();
                        b[off + len - 1] ^= 1;
                        done = true;
                    }
                    out.write(b, off, len);
                }
            };
        }
        sendFile(jpg, IMAGE_CHUNK_SIZE, in, o);
        log("image sent, " + jpg.length + " bytes");
    }

    /** Receives PUT0 frames (each answered PUT1) up to PUT2 (answered PUT3); ERROR and end on any mismatch. */
    private byte[] receiveFile(InputStream in, OutputStream out) throws Exception {
        DataInputStream din = new DataInputStream(in);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        int crcAll = 0xFFFF;
        while (true) {
            String[] head = readHeader(in);
            if (head == null) {
                throw new SessionEnd("closed during upload");
            }
            String action = head[0].trim();
            long offset;
            int len;
            int crc;
            try {
                offset = Long.parseLong(head[1].trim());
                len = Integer.parseInt(head[2].trim());
                crc = Integer.parseInt(head[3].trim());
            } catch (NumberFormatException e) {
                send(out, ERROR);
                throw new SessionEnd("bad frame header " + Arrays.toString(head));
            }
            if (action.equalsIgnoreCase("PUT0")) {
                if (len < 0 || file.size() + (long) len > MAX_UPLOAD) {
                    send(out, ERROR);
                    throw new SessionEnd("bad chunk length " + len);
                }
                byte[] chunk = new byte[len];
                din.readFully(chunk);
                if (crc16Swapped(chunk, len) != crc || offset != file.size()) {
                    send(out, ERROR);
                    throw new SessionEnd("chunk at " + offset + ": crc " + crc + " vs "
                            + crc16Swapped(chunk, len) + ", expected offset " + file.size());
                }
                crcAll = crc16Update(crcAll, chunk, len);
                file.write(chunk, 0, len);
                send(out, "PUT1");
            } else if (action.equalsIgnoreCase("PUT2")) {
                int whole = swap(crcAll);
                if (whole != crc || offset != file.size()) {
                    send(out, ERROR);
                    throw new SessionEnd("file crc " + crc + " vs " + whole + ", total " + offset
                            + " vs " + file.size());
                }
                send(out, "PUT3");
                return file.toByteArray();
            } else {
                send(out, ERROR);
                throw new SessionEnd("unexpected frame " + action);
            }
        }
    }

    /** Sends data as PUT0 frames, each awaiting PUT1, then PUT2 with the whole CRC, awaiting PUT3. */
    private void sendFile(byte[] data, int chunkSize, InputStream in, OutputStream out) throws Exception {
        int crcAll = 0xFFFF;
        int offset = 0;
        while (offset < data.length) {
            int len = Math.min(chunkSize, data.length - offset);
            byte[] chunk = Arrays.copyOfRange(data, offset, offset + len);
            crcAll = crc16Update(crcAll, chunk, len);
            byte[] head = String.format(Locale.US, "PUT0,%d,%d,%d,", offset, len, crc16Swapped(chunk, len)).getBytes(ASCII);
            byte[] frame = new byte[head.length + len];
            System.arraycopy(head, 0, frame, 0, head.length);
            System.arraycopy(chunk, 0, frame, head.length, len);
            out.write(frame);
            out.flush();
            String ack = readMessage(in);
            if (ack == null || !ack.trim().equalsIgnoreCase("PUT1")) {
                throw new SessionEnd("no PUT1 for chunk at " + offset + ": " + ack);
            }
            offset += len;
        }
        send(out, String.format(Locale.US, "PUT2,%d,%d,%d,", data.length, 0, swap(crcAll)));
        String ack = readMessage(in);
        if (ack == null || !ack.trim().equalsIgnoreCase("PUT3")) {
            throw new SessionEnd("no PUT3 after PUT2: " + ack);
        }
    }

    // =====================================================================================
    // rendering (plain stand-in for the real renderer)
    // =====================================================================================

    /**
     * Draws "x \t y \t z" lines as a mosaic: every point fills the cell between the midpoints to
     * its neighbouring distinct x and y values; x grows to the right, y (negative depth) downwards
     * from its largest value; z from its minimum (blue) to its maximum (red). The colour bar goes
     * where SURFER0 puts it (left edge and width as fractions of the width, height as a fraction of
     * the height, from the top) and the points fill the picture left of it, as the app's axes
     * expect. Lines that do not hold three numbers are skipped (a decimal comma is accepted).
     */
    public static byte[] renderJpeg(String xyzText, int width, int height, double barLeft, double barWidth,
                                    double barHeight) throws IOException {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        List<double[]> pts = parseXyz(xyzText);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            int plotL = 0;
            int plotT = 0;
            int plotR = (int) Math.max(1, Math.min(w, Math.round(barLeft * w)));
            int plotB = h;
            int barW = (int) Math.max(1, Math.round(barWidth * w));
            int barB = (int) Math.max(1, Math.min(h, Math.round(barHeight * h)));
            // colour bar
            for (int yy = 0; yy < barB; yy++) {
                g.setColor(colour(1.0 - yy / (double) Math.max(1, barB - 1)));
                g.fillRect(plotR, yy, barW, 1);
            }
            if (pts.isEmpty()) {
                return jpeg(img);
            }
            TreeSet<Double> xsSet = new TreeSet<Double>();
            TreeSet<Double> ysSet = new TreeSet<Double>();
            double zMin = Double.POSITIVE_INFINITY;
            double zMax = Double.NEGATIVE_INFINITY;
            for (double[] p : pts) {
                xsSet.add(p[0]);
                ysSet.add(p[1]);
                zMin = Math.min(zMin, p[2]);
                zMax = Math.max(zMax, p[2]);
            }
            double[] xs = toArray(xsSet);
            double[] ys = toArray(ysSet);
            double[] xEdges = edges(xs);
            double[] yEdges = edges(ys);
            double x0 = xEdges[0];
            double x1 = xEdges[xEdges.length - 1];
            double yTop = yEdges[yEdges.length - 1];
            double yBottom = yEdges[0];
            for (double[] p : pts) {
                int ix = Arrays.binarySearch(xs, p[0]);
                int iy = Arrays.binarySearch(ys, p[1]);
                int l = px(xEdges[ix], x0, x1, plotL, plotR);
                int r = px(xEdges[ix + 1], x0, x1, plotL, plotR);
                int t = px(yEdges[iy + 1], yTop, yBottom, plotT, plotB);
                int b = px(yEdges[iy], yTop, yBottom, plotT, plotB);
                double v = zMax > zMin ? (p[2] - zMin) / (zMax - zMin) : 0.5;
                g.setColor(colour(v));
                g.fillRect(l, t, Math.max(1, r - l), Math.max(1, b - t));
            }
            g.setColor(Color.DARK_GRAY);
            g.drawRect(plotL, plotT, plotR - plotL - 1, plotB - plotT - 1);
        } finally {
            g.dispose();
        }
        return jpeg(img);
    }

    /** Parses "x y z" lines (tabs or spaces; a decimal comma is read as a point). */
    public static List<double[]> parseXyz(String text) {
        List<double[]> pts = new ArrayList<double[]>();
        if (text == null) {
            return pts;
        }
        for (String line : text.split("\r\n|\r|\n")) {
            String[] f = line.trim().replace(',', '.').split("[\\t ]+");
            if (f.length < 3) {
                continue;
            }
            try {
                double[] p = {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2])};
                if (!Double.isNaN(p[0]) && !Double.isNaN(p[1]) && !Double.isNaN(p[2])
                        && !Double.isInfinite(p[0]) && !Double.isInfinite(p[1]) && !Double.isInfinite(p[2])) {
                    pts.add(p);
                }
            } catch (NumberFormatException ignored) {
                // not a point
            }
        }
        return pts;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!ImageIO.write(img, "jpg", bos)) {
            throw new IOException("no JPEG writer");
        }
        return bos.toByteArray();
    }

    private static double[] toArray(TreeSet<Double> set) {
        double[] a = new double[set.size()];
        int i = 0;
        for (Double d : set) {
            a[i++] = d;
        }
        return a;
    }

    /** Cell boundaries: midpoints between neighbours, half a step beyond the ends (±0.5 for one value). */
    private static double[] edges(double[] v) {
        double[] e = new double[v.length + 1];
        if (v.length == 1) {
            e[0] = v[0] - 0.5;
            e[1] = v[0] + 0.5;
            return e;
        }
        for (int i = 1; i < v.length; i++) {
            e[i] = (v[i - 1] + v[i]) / 2.0;
        }
        e[0] = v[0] - (v[1] - v[0]) / 2.0;
        e[v.length] = v[v.length - 1] + (v[v.length - 1] - v[v.length - 2]) / 2.0;
        return e;
    }

    private static int px(double v, double from, double to, int p0, int p1) {
        double t = (v - from) / (to - from);
        return (int) Math.round(p0 + t * (p1 - p0));
    }

    /** 0 = blue, 1 = red, through cyan, green and yellow. */
    private static Color colour(double t) {
        double c = Math.max(0.0, Math.min(1.0, t));
        return Color.getHSBColor((float) ((1.0 - c) * 240.0 / 360.0), 0.9f, 1.0f);
    }

    // =====================================================================================
    // wire helpers
    // =====================================================================================

    /** One read of up to 1024 bytes, as the clients do; null at end of stream. */
    private static String readMessage(InputStream in) throws IOException {
        byte[] buf = new byte[1024];
        int n = in.read(buf);
        return n < 0 ? null : new String(buf, 0, n, ASCII);
    }

    /** Reads "ACTION,a,b,crc," (up to the fourth comma); null at end of stream. */
    private static String[] readHeader(InputStream in) throws IOException, SessionEnd {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int commas = 0;
        while (commas < 4) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            if (b == ',') {
                commas++;
            }
            head.write(b);
            if (head.size() > MAX_HEADER) {
                throw new SessionEnd("no frame header in " + new String(head.toByteArray(), ASCII));
            }
        }
        String s = new String(head.toByteArray(), ASCII);
        return s.substring(0, s.length() - 1).split(",", -1);
    }

    private void send(OutputStream out, String message) throws IOException {
        out.write(message.getBytes(ASCII));
        out.flush();
        log("-> " + (message.length() > 80 ? message.substring(0, 80) + "..." : message));
    }

    private void pause() {
        try {
            Thread.sleep(REPLY_GAP_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** CRC-16/MODBUS register update (no final swap), as the clients' dispersetCRC16. */
    public static int crc16Update(int crc, byte[] data, int len) {
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    /** CRC-16/MODBUS with its two bytes swapped, as the clients' getCRC16. */
    public static int crc16Swapped(byte[] data, int len) {
        return swap(crc16Update(0xFFFF, data, len));
    }

    private static int swap(int crc) {
        crc &= 0xFFFF;
        return ((crc & 0xFF) << 8) | ((crc >> 8) & 0xFF);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing
            }
        }
    }

    private void log(String s) {
        if (log) {
            System.out.println("[InstrumentServer] " + s);
        }
    }

    // =====================================================================================
    // standalone
    // =====================================================================================

    /**
     * java com.evlarix.stubs.InstrumentServer [port] [--host H] [--known ID,ID] [--busy]
     * [--firmware VERSION=FILE]...   (port default 9990, host default evlarix.server.host, else 127.0.0.1)
     */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        String host = System.getProperty("evlarix.server.host", "127.0.0.1");
        InstrumentServer server = new InstrumentServer();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--host") && i + 1 < args.length) {
                host = args[++i];
            } else if (a.equals("--known") && i + 1 < args.length) {
                server.setKnownChipIds(Arrays.asList(args[++i].split(",")));
            } else if (a.equals("--busy")) {
                server.setBusy(true);
            } else if (a.equals("--firmware") && i + 1 < args.length) {
                String[] vf = args[++i].split("=", 2);
                server.addFirmware(vf[0], Files.readAllBytes(Paths.get(vf[1])));
            } else {
                port = Integer.parseInt(a);
            }
        }
        server.setLog(true);
        server.start(host, port);
        System.out.println("InstrumentServer known " + server.knownChipIds + ", firmware " + server.getFirmwareVersions()
                + (server.busy ? ", busy" : "") + " (Ctrl-C stops)");
        Thread.currentThread().join();
    }
}
