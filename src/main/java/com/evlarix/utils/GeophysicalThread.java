/*
 * Runs one network job on its own thread: it connects a TCP socket, sends a chip id and waits for
 * WELCOME, asks the server to plot with screen size, GPS position and bar geometry, uploads a data
 * file in CRC16-checked chunks, then receives the rendered JPEG back in chunks and saves it. The
 * constructor reads the display size and creates an unconnected socket; startUpdateTask checks its
 * inputs and starts the thread; run then calls connect, sendXYZFile and downloadFile in turn,
 * using sendData and readData for each request and reply on the shared socket streams. Both
 * directions use the same chunk protocol: PUT0 headers with a payload, each answered by PUT1, then
 * a PUT2 total answered by PUT3. Progress from 1 to 100 and results go to the listener, and run
 * always closes the socket and calls onFinish.
 */
package com.evlarix.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evlarix.entity.MeasureItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Locale;

/**
 * 与服务器交互线程
 */

public class GeophysicalThread extends Thread {

    private String TAG = GeophysicalThread.class.toString();
    private final int TASK_UPDATE_FILE = 1000;
    private final int TASK_DOWNLOAD_IMG = 10001;
    private final int TASK_NONE = 0;
    /**
     * Stays TASK_NONE until startUpdateTask sets it, so a run started any other way does no
     * network work and reports onFinish(false).
     */
    private int newTask = TASK_NONE;

    private String ip;
    private int port;
    private String chipId = null;
    private Context mContext;
    private File xyzFile = null;
    /**
     * Defaults only; init replaces both with the display's pixel size before any request is built.
     */
    int width = 760;
    int height = 1280;
    double barLeft;
    int barTop;
    /**
     * Kept as text because run picks the format from it: with a '.' it is sent as %f, otherwise it
     * is parsed as an int and sent as %d; a non-numeric value throws inside run and ends in
     * onFinish(false).
     */
    String barHeight;           //可能是一个小数
    double barWidth;

    double gps_longitude = 0;   //经度 gps_longitude
    double gps_latitude = 0;    //纬度
    /**
     * Every callback except onStarted is invoked on this worker thread, not on the caller's
     * thread.
     */
    public interface GeophysicalListener {
        abstract void onStarted();

        abstract void onProgress(int progress);

        abstract void onIdentification(boolean isReady, boolean isBusy);

        abstract void onUpdateXYZComplete();

        abstract void onDownloadImageComplete(File file);

        abstract void onFinish(boolean isSuccess);
    }

    private GeophysicalListener geophysicalListener;

    public void setGeophysicalListener(GeophysicalListener geophysicalListener) {
        this.geophysicalListener = geophysicalListener;
    }

    /**
     * The context must supply the window service, because init runs here and reads the display
     * metrics.
     */
    public GeophysicalThread(Context mContext, String ip, int port, double gps_longitude, double gps_latitude, double barLeft, double barWidth, String barHeight) {
        this.ip = ip;
        this.port = port;
        this.mContext = mContext;
        this.gps_longitude = gps_longitude;
        this.gps_latitude = gps_latitude;
        this.barLeft = barLeft;
        this.barWidth = barWidth;
        this.barHeight = barHeight;
        init();
    }

    /**
     * An empty or null barHeight becomes "3". The socket made here is connected once and never
     * replaced, so each instance serves a single job.
     */
    private void init() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        height = outMetrics.heightPixels;
        barTop = 0;
        if (TextUtils.isEmpty(barHeight)) {
            barHeight = String.valueOf(3);
        }
        socket = new Socket();
    }

    /**
     * If the chip id is empty or the file is missing, this only logs and returns, with no
     * onStarted or onFinish. onStarted fires on the caller's thread before the thread starts, and
     * a second call would make Thread.start throw IllegalThreadStateException.
     */
    public void startUpdateTask(String chipId, File xyzFile) {
        if (TextUtils.isEmpty(chipId)) {
            DebugLog.i(TAG, "未指定仪器ID");
            return;
        }
        if (xyzFile != null && xyzFile.exists()) {
            this.chipId = chipId;
            this.xyzFile = xyzFile;
            newTask = TASK_UPDATE_FILE;
            if (geophysicalListener != null) {
                geophysicalListener.onStarted();
            }
            start();
        } else {
            DebugLog.i(TAG, "归一化数据文件未指定，或不存在");
        }
    }

    private Socket socket = null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;

    //客户端连接
    private boolean connect() {
        try {
            if (socket.isClosed()) {
                DebugLog.d(TAG, "连接已关闭..");
                return false;
            }
            if (socket.isConnected()) {
                return true;
            }
            SocketAddress address = new InetSocketAddress(ip, port);
            socket.connect(address);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        super.run();
        boolean isSuccess = false;
        try {
            if (newTask != TASK_NONE) {
                DebugLog.d(TAG, "正在连接服务..");
                // Each early return in this method still passes through finally, which closes the
                // socket and reports onFinish(false).
                if (!connect()) {
                    DebugLog.d(TAG, "连接服务失败..");
                    return;
                }
                if (geophysicalListener != null) {
                    geophysicalListener.onProgress(1);
                }
                DebugLog.d(TAG, "连接服务成功..");
                DebugLog.i(TAG, "认证ID:" + chipId);
                if (!sendData(chipId.getBytes())) {
                    return;
                }
                if (geophysicalListener != null) {
                    geophysicalListener.onProgress(2);
                }
                // The whole single-read reply is compared, ignoring case. A null reply at end of
                // stream gives onIdentification(false, false), and only a BUSY reply sets isBusy.
                String userCertificationResult = readData();
                DebugLog.i(TAG, "认证ID结果:" + userCertificationResult);
                if (!"WELCOME".equalsIgnoreCase(userCertificationResult)) {
                    if (geophysicalListener != null) {
                        geophysicalListener.onIdentification(false, "BUSY".equalsIgnoreCase(userCertificationResult));
                    }
                    return;
                } else {
                    if (geophysicalListener != null) {
                        geophysicalListener.onIdentification(true, false);
                    }
                }
                if (geophysicalListener != null) {
                    geophysicalListener.onProgress(3);
                }
                if (newTask == TASK_UPDATE_FILE) {
                    DebugLog.d("barLeft>>>>>>>>", String.valueOf(barLeft));
                    DebugLog.d("barWidth>>>>>>>>>> ", String.valueOf(barWidth));
                    String surparCmd = null;
                    // Locale.US keeps '.' as the decimal separator. Example: 1080x1920, longitude
                    // 116.4, latitude 39.9, barLeft 10, barHeight "3", barWidth 20.5 gives
                    // SURFER0,1080,1920,116.400000,39.900000,10.000000,0,3,20.500000.
                    if (barHeight.contains(".")) {//判断其是不是一个小数
                        double barHeightValue = Double.valueOf(this.barHeight);
                        surparCmd = String.format(Locale.US, "SURFER0,%d,%d,%f,%f,%f,%d,%f,%f", width, height, gps_longitude, gps_latitude, barLeft, barTop, barHeightValue, barWidth);
                    } else {
                        int barHeightValue = Integer.valueOf(this.barHeight);
                        surparCmd = String.format(Locale.US, "SURFER0,%d,%d,%f,%f,%f,%d,%d,%f", width, height, gps_longitude, gps_latitude, barLeft, barTop, barHeightValue, barWidth);
                    }
                    DebugLog.i(TAG, "width:>>>>>>>>>>>" + width);
                    DebugLog.i(TAG, "height:>>>>>>>>>>" + height);
                    DebugLog.i(TAG, "经度：:" + gps_longitude + "      纬度：" + gps_latitude);

                    DebugLog.i(TAG, "请求绘图服务:" + surparCmd);
                    if (!sendData(surparCmd.getBytes())) {
                        return;
                    }
                    if (geophysicalListener != null) {
                        geophysicalListener.onProgress(4);
                    }
                    String surparCmdResult = readData();
                    DebugLog.i(TAG, "请求绘图服务结果:" + surparCmdResult);
                    // Only a SURFER1 reply lets the upload start; any other reply ends the job
                    // unsuccessfully.
                    if (!"SURFER1".equalsIgnoreCase(surparCmdResult)) {
                        return;
                    }
                    if (geophysicalListener != null) {
                        geophysicalListener.onProgress(5);
                    }
                    if (!sendXYZFile()) {
                        DebugLog.i(TAG, "绘图失败:");
                        return;
                    }
                    if (geophysicalListener != null) {
                        geophysicalListener.onProgress(50);
                    }
                    if (geophysicalListener != null) {
                        geophysicalListener.onUpdateXYZComplete();
                    }
                    // Changing the task here lets the download block below run in the same pass,
                    // on the same connection.
                    newTask = TASK_DOWNLOAD_IMG;
                }
                File image = null;
                if (newTask == TASK_DOWNLOAD_IMG) {
                    if (geophysicalListener != null) {
                        geophysicalListener.onProgress(51);
                    }
                    image = downloadFile();
                }
                // Success means only that downloadFile returned a saved image.
                isSuccess = image != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
            if (geophysicalListener != null) {
                geophysicalListener.onFinish(isSuccess);
            }
        }
    }

    /**
     * Sends the file in chunks of up to 19 KiB, each as "PUT0,offset,length,crc," followed by the
     * raw bytes, and waits for PUT1 before sending the next one. A running CRC then goes out in
     * PUT2 and must be answered by PUT3. Returns false on any other reply or on any exception.
     */
    private boolean sendXYZFile() {
        FileInputStream fis = null;
        try {
            DebugLog.i(TAG, "发送归一化数据文件");
            // Byte offset of the next chunk, which is also the number of bytes acknowledged so
            // far; it is the total length reported in PUT2.
            int seq = 0;
            byte[] buffer = new byte[1024 * 19];
            int crcAll = 0xFFFF;
            int read = 0;
            if (geophysicalListener != null) {
                geophysicalListener.onProgress(6);
            }
            double fileLength = xyzFile.length();
            fis = new FileInputStream(xyzFile);
            do {
                int crc16;
                read = fis.read(buffer);
                if (read > 0) {
                    crc16 = getCRC16(buffer, read);
                    // The per-chunk CRC is byte-swapped, while crcAll keeps building unswapped
                    // across chunks and is swapped only once the loop ends.
                    crcAll = dispersetCRC16(crcAll, buffer, read);
                    String fileHead = String.format("PUT0,%d,%d,%d,", seq, read, crc16);
                    DebugLog.d(TAG, "发送PUT0:" + fileHead);
                    if (!sendData(byteMerger(fileHead.getBytes(), buffer, read))) {
                        return false;
                    }
                    String resultPUT0 = readData();
                    DebugLog.i(TAG, "PUT0结果:" + resultPUT0);
                    if ("PUT1".equalsIgnoreCase(resultPUT0)) {
                        seq += read;
                    } else {
                        return false;
                    }
                }
                // Maps upload progress into 5..50. Example: after 20000 of 40000 bytes, 0.5*45 =
                // 22, so 27 is reported. For an empty file 0/0.0 is NaN, which casts to 0.
                int progress = (int) (seq / fileLength * 45);
                if (progress > 45) progress = 45;
                if (geophysicalListener != null) {
                    geophysicalListener.onProgress(5 + progress);
                }
            } while (read != -1);
            int crcAllCRC16 = getDispersetAllCRC16(crcAll);
            if (geophysicalListener != null) {
                geophysicalListener.onProgress(48);
            }
            String fileHeadPUT2 = String.format("PUT2,%d,%d,%d,", seq, 0, crcAllCRC16);
            DebugLog.d(TAG, "发送PUT2:" + fileHeadPUT2);
            if (!sendData(fileHeadPUT2.getBytes())) {
                return false;
            }
            String resultPUT2 = readData();
            DebugLog.i(TAG, "发送PUT2结果:" + resultPUT2);
            if (!"PUT3".equalsIgnoreCase(resultPUT2)) {
                return false;
            }
            DebugLog.i(TAG, "等待绘图数据..");
            if (geophysicalListener != null) {
                geophysicalListener.onProgress(49);
            }
            return true;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            DebugLog.i(TAG, "归一化数据文件不存在");
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.i(TAG, "发送归一化数据文件异常");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Writes the incoming chunks to a new timestamp-named .jpg and acknowledges each good one with
     * PUT1. On the server's PUT2 it checks the whole-image CRC and answers PUT3. Returns the file,
     * or null on a bad header, bad length, CRC mismatch, unknown action or an early end of stream.
     */
    private File downloadFile() {
        DebugLog.d(TAG, "开始下载图片..");
        FileOutputStream fos = null;
        File file = null;
        boolean isSuccess = false;
        try {
            // Progress starts at 53 and goes up by one per outer read, capped at 98; 99 and 100
            // are kept for the final CRC check and completion.
            int index = 53;
            String fileName = System.currentTimeMillis() + ".jpg";
            file = new File(MeasureItemInfo.getDATFileDIRECTORY(), fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = 0, lengthBuffer = 0, srcLength = 0, crc16 = 0, srcCRC16 = 0, crcAll = 0xFFFF;
            if (geophysicalListener != null) {
                geophysicalListener.onProgress(52);
            }
            while ((read = inputStream.read(buffer)) != -1) {
                int toS = index + 1;
                if (toS > 97) {
                    toS = 98;
                }
                index = toS;
                if (geophysicalListener != null) {
                    geophysicalListener.onProgress(index);
                }
                int beginPos = 0, count = 0;
                // The header is the text up to and including the fourth comma, so count is its
                // length. Example: "PUT0,0,1000,12345," gives count 18. A read that holds fewer
                // than four commas is treated as having no header.
                for (int i = 0; i < read; i++) {
                    if (buffer[i] == ',') {
                        beginPos++;
                    }
                    if (beginPos == 4) {
                        count = i + 1;
                        break;
                    }
                }
                if (count <= 0) {
                    DebugLog.d(TAG, "无法找到数据头");
                    return null;
                }
                String bufferString = new String(buffer, 0, count);
                DebugLog.d(TAG, "接收数据:" + bufferString);
                String datas[] = bufferString.split(",");
                String action = datas[0];
                // The fields are action, offset, payload length and CRC; for PUT2 the CRC field
                // carries the whole-image CRC.
                long len = Long.parseLong(datas[1]);
                srcLength = Integer.parseInt(datas[2]);
                srcCRC16 = Integer.parseInt(datas[3]);
                if (action.equalsIgnoreCase("PUT2")) {
                    if (geophysicalListener != null) {
                        geophysicalListener.onProgress(99);
                    }
                    crcAll = getDispersetAllCRC16(crcAll);
                    if (srcCRC16 == crcAll) {
                        isSuccess = true;
                        break;
                    } else {
                        DebugLog.e(TAG, "所有数据CRC16验证失败!" + crcAll + ":" + srcCRC16);
                        return null;
                    }
                } else if (action.equalsIgnoreCase("PUT0")) {
                    // Payload bytes that arrived in the same read as the header. More bytes than
                    // srcLength are rejected, so a read must not run past its chunk.
                    lengthBuffer = read - count;
                    if (srcLength < lengthBuffer) {
                        DebugLog.e(TAG, "数据长度无效:" + srcLength);
                        return null;
                    }
                    ByteArrayOutputStream chunk = new ByteArrayOutputStream(Math.max(Math.min(srcLength, buffer.length), 1));
                    chunk.write(buffer, count, lengthBuffer);
                    byte[] readBuffer = new byte[1024];
                    // Reads only as much as the chunk still needs, so the next header starts a
                    // fresh outer read. End of stream stops the loop, and the CRC is then checked
                    // on the partial chunk.
                    while (lengthBuffer < srcLength) {
                        int lenCount = inputStream.read(readBuffer, 0, Math.min(readBuffer.length, srcLength - lengthBuffer));
                        if (lenCount == -1) {
                            break;
                        }
                        chunk.write(readBuffer, 0, lenCount);
                        lengthBuffer += lenCount;
                    }
                    byte[] dstBuffer = chunk.toByteArray();
                    // The running CRC includes every chunk received, before the chunk's own check
                    // decides whether it is kept.
                    crcAll = dispersetCRC16(crcAll, dstBuffer, dstBuffer.length);
                    crc16 = getCRC16(dstBuffer, dstBuffer.length);
                    if (crc16 == srcCRC16) {
                        fos.write(dstBuffer);
                        fos.flush();
                        DebugLog.d(TAG, "发送 PUT1");
                        if (!sendData(("PUT1").getBytes())) {
                            return null;
                        }
                    } else {
                        DebugLog.e(TAG, "接收的数据CRC16验证失败!" + crc16 + ":" + srcCRC16);
                        return null;
                    }
                } else {
                    return null;
                }
            }
            // 未收到PUT2数据流就已结束
            if (!isSuccess) {
                return null;
            }
            DebugLog.d(TAG, "发送确定" + "PUT3");
            // The PUT3 reply is sent without checking whether it went through.
            sendData("PUT3".getBytes());
            if (geophysicalListener != null) {
                geophysicalListener.onProgress(100);
                geophysicalListener.onDownloadImageComplete(file);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (!isSuccess) {
                    if (file != null) {
                        // deleteOnExit only marks the partial file for removal when the VM exits;
                        // it remains on disk until then.
                        file.deleteOnExit();
                    }
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //向服务器传数据
    public boolean sendData(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
            DebugLog.d(TAG, "数据发送成功..");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    //读服务器传来的数据
    public String readData() {
        // One read of up to 1024 bytes, so every reply is expected to arrive in a single read.
        // Returns null at end of stream or on an IOException.
        String response = null;
        byte[] buffer = new byte[1024];
        try {
            int len = inputStream.read(buffer);
            if (len != -1) {
                response = new String(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    //客户端断开连接
    public void close() {
        // Closing the socket also closes its input and output streams, so no further sendData or
        // readData can succeed. Errors are ignored.
        try {
            if (socket != null) {
                DebugLog.i(TAG, "关闭连接");
                socket.close();
            }
        } catch (Exception ex) {
        }
    }

    /*
     *计算数据的CRC16校验码，结果高低字节交换
     */
    public int getCRC16(byte[] bufData, int aSize) {
        int CRC = 0xFFFF;
        for (int i = 0; i < aSize; i++) {
            int ch = 0;
            // Turns a signed byte into 0..255, for example -1 into 255.
            if (bufData[i] < 0) {
                ch = bufData[i] + 256;
            } else {
                ch = bufData[i];
            }
            CRC ^= ch & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((CRC & 0x0001) == 0x0001) {
                    CRC = (CRC >> 1) ^ 0xA001;
                } else {
                    CRC >>= 1;
                }
            }
        }
        CRC &= 0xFFFF;
        CRC = ((CRC & 0x00FF) << 8) & 0x0000FF00 | ((CRC >> 8) & 0x000000FF);
        return CRC;
    }

    /*
     *在已有CRC值上继续累加CRC16，不做字节交换
     */
    public int dispersetCRC16(int CRC, byte[] bufData, int aSize) {
        for (int i = 0; i < aSize; i++) {
            int ch = 0;
            if (bufData[i] < 0) {
                ch = bufData[i] + 256;
            } else {
                ch = bufData[i];
            }
            CRC ^= ch & 0xFF;
            for (int j = 0; j < 8; j++) {
                if ((CRC & 0x0001) == 0x0001) {
                    CRC = (CRC >> 1) ^ 0xA001;
                } else {
                    CRC >>= 1;
                }
            }
        }
        return CRC;
    }

    /**
     * Returns all of bt1 followed by the first length bytes of bt2. Example: an 18-byte header and
     * length 100 give 118 bytes; length must not exceed bt2.length.
     */
    public byte[] byteMerger(byte[] bt1, byte[] bt2, int length) {
        byte[] bt3 = new byte[bt1.length + length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, length);
        return bt3;
    }

    /**
     * Masks to 16 bits and swaps the bytes, finishing a CRC built with dispersetCRC16; 0xFFFF, the
     * value for no data, stays 0xFFFF.
     */
    public int getDispersetAllCRC16(int CRC) {
        CRC &= 0xFFFF;
        CRC = ((CRC & 0x00FF) << 8) & 0x0000FF00 | ((CRC >> 8) & 0x000000FF);
        return CRC;
    }
}
