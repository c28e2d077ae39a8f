/*
 * Runs one firmware-server session on its own thread. Depending on which start method was called,
 * it either fetches the server's version list and picks the highest version for a given mode, or
 * downloads a package in CRC16-checked frames into a file. A start method stores the task fields,
 * creates a fresh socket and starts the thread. run then connects, sends the chip ID, requires a
 * WELCOME reply, performs the task, and finally closes the socket. Progress and results go to the
 * listener, so set it before starting. Because the class is a Thread, each instance can be started
 * only once.
 */
package com.evlarix.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evlarix.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class AppHardwareUpdateManager extends Thread{
    private AppHardwareUpdateListener mListener;

    private String TAG = AppHardwareUpdateManager.class.toString();

    /**
     * Task codes chosen by the start methods. run branches on newTask, and TASK_NONE makes it
     * return at once, which happens if start() is called directly.
     */
    private final int TASK_CHECK_VERSION = 1000;//检查版本
    private final int TASK_DOWNLOAD_VERSION = 10001;//下载版本
    private final int TASK_NONE = 0;//无任务
    private int newTask = TASK_NONE;//需要执行的任务
    /**
     * Filled in by the start methods before the thread starts. chipId is the authentication token,
     * mode filters the version list, version selects the package and saveName names the output
     * file.
     */
    private String ip,chipId=null,version=null,mode=null,saveName=null;
    private int port;
    /**
     * A new unconnected socket is created in each start method. connect refuses a socket that has
     * already been closed.
     */
    private Socket socket=null;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    private Context mContext;

    /**
     * Only stores the endpoint; nothing touches the network until run.
     */
    public AppHardwareUpdateManager(Context mContext,String ip, int port){
        this.ip = ip;
        this.port = port;
        this.mContext = mContext;
    }

    public void setAppHardwareUpdateListener(AppHardwareUpdateListener listener){
        this.mListener = listener;
    }

    /**
     * 启动检查固件是否有新版的服务
     */
    public void startCheckVersionTask(String chipId,String mode){
        if(TextUtils.isEmpty(chipId)){
            DebugLog.i(TAG,"未指定仪器ID");
            return;
        }
        this.chipId = chipId;
        this.mode= mode;
        newTask = TASK_CHECK_VERSION;
        if(mListener != null){
            mListener.onSrarted();
        }
        socket = new Socket();
        start();
    }

    /**
     * 启动当前版本升级包的下载
     */
    public void startDownloadVersionTask(String chipId,String version,String saveName){
        if(TextUtils.isEmpty(chipId)){
            DebugLog.i(TAG,"未指定仪器ID");
            return;
        }
        this.chipId = chipId;
        this.version = version;
        this.saveName = saveName;
        newTask = TASK_DOWNLOAD_VERSION;
        if(mListener != null){
            mListener.onSrarted();
        }
        socket = new Socket();
        start();
    }

    /**
     * Connects only if not already connected, using Socket.connect without a timeout, so it blocks
     * until the connection succeeds or fails. It stores the streams that sendData, readData and
     * downloadFile use.
     */
    private boolean connect(){
        try {
            if(socket.isClosed()){
                DebugLog.d(TAG,"连接已关闭..");
                return false;
            }
            if(!socket.isConnected()) {
                socket.connect(new InetSocketAddress(ip, port));
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            }
            return true;
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        super.run();
        File tmpFile = null;
        String verString = null;
        try{
            if(newTask == TASK_NONE){
                return;
            }
            DebugLog.d(TAG,"正在连接服务..");
            if(!connect()){
                DebugLog.d(TAG,"连接服务失败..");
                if(mListener != null){
                    mListener.onConnected(false);
                }
                return;
            }
            if(mListener != null){
                mListener.onConnected(true);
            }
            DebugLog.d(TAG,"连接服务成功..");
            //认证
            DebugLog.i(TAG,"认证ID:"+chipId);
            // The chip ID goes out as raw bytes in the default charset with no delimiter. The
            // reply is whatever a single read returns.
            if(!sendData(chipId.getBytes())){
                return;
            }
            String response = readData();
            DebugLog.i(TAG,"认证ID结果:"+response);
            // Any reply other than WELCOME is a failure, including null at end of stream. Only
            // BUSY sets the busy flag.
            if(!"WELCOME".equalsIgnoreCase(response)){
                if(mListener != null){
                    mListener.onIdentification(false,"BUSY".equalsIgnoreCase(response));
                }
                return;
            } else {
                if(mListener != null){
                    mListener.onIdentification(true,false);
                }
            }

            if(newTask == TASK_CHECK_VERSION){
                //获取所有版本
                String request = "APP0";
                DebugLog.i(TAG,"获取所有版本:"+request);
                if(!sendData(request.getBytes())){
                    return;
                }
                String verStr = readVersionsData();
                DebugLog.i(TAG,"获取所有版本:"+verStr);
                if(TextUtils.isEmpty(verStr)){
                    if(mListener != null){
                        mListener.onVersions(null);
                    }
                    return;
                }
                String[] versions = verStr.split(",");
                // A reply made only of commas, such as ",,", splits to an empty array because
                // trailing empty strings are dropped.
                if(versions.length == 0){
                    if(mListener != null){
                        mListener.onVersions(null);
                    }
                    return;
                }
                // The list must begin with the APP1 marker, e.g. "APP1,V1.2A,V1.10A".
                if(!"APP1".equalsIgnoreCase(versions[0])){
                    if(mListener != null){
                        mListener.onVersions(null);
                    }
                    return;
                } else {
                    verString = getModeVersion(versions,mode);
                    if(mListener != null){
                        mListener.onVersions(verString);
                    }
                }
            } else if(newTask == TASK_DOWNLOAD_VERSION){
                // The response content is not inspected; any non-empty reply starts the frame
                // transfer in downloadFile.
                if(mListener != null){
                    mListener.onProgress(0);
                }
                //请求下载固件包
                String request = "APP2,"+version;
                if(TextUtils.isEmpty(version)){
                    request = "APP2";
                }
                DebugLog.i(TAG,"请求下载版本:"+request);
                if(!sendData(request.getBytes())){
                    return;
                }
                response = readData();
                DebugLog.i(TAG,"响应:"+response);
                if(TextUtils.isEmpty(response)){
                    return;
                }
                //服务准备完毕，等待下载固件包
                tmpFile = downloadFile();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // The finally block also runs after the early returns in the try, so a download task
            // reports onDownloadComplete(null) after a failed connect, a failed authentication or
            // an empty response.
            close();
            if(mListener != null){
                // The version check reports from the try block only: a second onVersions here
                // would overwrite the connect / authorisation tip with an empty one.
                if(newTask == TASK_DOWNLOAD_VERSION){
                    mListener.onDownloadComplete(tmpFile);
                }
            }
        }
    }

    /**
     * Keeps entries that contain mode as a case-sensitive substring, skipping the exact APP1
     * marker. It then keeps the greatest according to checkVersion, and on ties the earlier entry
     * stays. Example: ["APP1","V1.2A","V1.10A","V2.0B"] with mode "A" gives [V1.2A, V1.10A]; 10 >
     * 2 in the second field, so V1.10A is returned.
     */
    private String getModeVersion(String[] versions,String mode){
        if(TextUtils.isEmpty(mode) || versions == null){
            return null;
        }
        List<String> list = new ArrayList<>();
        for(String v:versions){
            if("APP1".equals(v)){
                continue;
            }
            if(v.indexOf(mode)!=-1){
                list.add(v);
            }
        }
        if(list.size() == 0){
            return null;
        }
        String ver = list.get(0);
        if(list.size()==1){
            return ver;
        }
        for(int i=1;i<list.size();i++){
            if(checkVersion(ver,list.get(i))){
                ver = list.get(i);
            }
        }
        return ver;

    }

    /**
     * 对比oldv是否能升级到newv
     * @return 能升级--真，不能升级--假
     */
    private boolean checkVersion(String oldv,String newv){
        if(TextUtils.isEmpty(oldv) || TextUtils.isEmpty(newv)){
            return false;
        }
        oldv = versionSubstring(oldv.toUpperCase());
        newv = versionSubstring(newv.toUpperCase());
        oldv = oldv.replace("V","");
        newv = newv.replace("V","");
        String [] oldarray = oldv.split("\\.");
        String [] newarray = newv.split("\\.");
        for(int i=0;i<newarray.length;i++){
            int newver = Integer.parseInt(newarray[i]);
            int oldver = oldarray.length>i?Integer.parseInt(oldarray[i]):0;
            if(newver > oldver){
                return true;
            }
            if(newver < oldver){
                return false;
            }

        }
        return false;
    }

    /**
     * Cuts the string at the first letter found in the fixed order A, B, C, D, E, M, N, O, P, Q.
     * The letter tested first wins, not the earliest position. For example, "V2.3.1C" becomes
     * "V2.3.1"; with no such letter the string is returned whole.
     */
    private String versionSubstring(String str){
        int end = str.indexOf("A");
        if(end == -1){
            end = str.indexOf("B");
        }
        if(end == -1){
            end = str.indexOf("C");
        }
        if(end == -1){
            end = str.indexOf("D");
        }
        if(end == -1){
            end = str.indexOf("E");
        }
        if(end == -1){
            end = str.indexOf("M");
        }
        if(end == -1){
            end = str.indexOf("N");
        }
        if(end == -1){
            end = str.indexOf("O");
        }
        if(end == -1){
            end = str.indexOf("P");
        }
        if(end == -1){
            end = str.indexOf("Q");
        }
        if(end == -1){
            return str;
        }
        return str.substring(0,end);
    }

    /**
     * Each frame is a text header "ACTION,n,len,crc," followed by len payload bytes. PUT0 frames
     * are checked against their own CRC, appended to the file and acknowledged with PUT1. A PUT2
     * frame ends the transfer and carries the CRC over all payloads. The method returns null on
     * any failure.
     */
    private File downloadFile(){
        OutputStream os = null;
        File tmpFile = null;
        int progress = 0;
        boolean isCompleted = false;
        try{
            DebugLog.d(TAG,"开始下载固件升级包..");
            String fileName = saveName;
            if(TextUtils.isEmpty(fileName)){
                fileName = System.currentTimeMillis()+".bin";
            }
            tmpFile = new File(Common.DAT_DIRECTORY,fileName);
            tmpFile.getParentFile().mkdirs();
            // An existing file with the same name is replaced.
            if(tmpFile.exists()){
                tmpFile.delete();
            }
            tmpFile.createNewFile();
            os = new FileOutputStream(tmpFile);
            //接收数据
            if(mListener != null){
                mListener.onProgress(progress);
            }
            int crc16 = 65535;
            byte buf[] = new byte[2048];
            int len = 0;
            while((len = inputStream.read(buf)) != -1){
                int messageLength = 0;
                // Progress rises by 2 per frame and holds at 98, so the 49th frame reaches 98. It
                // moves to 99 on PUT2 and to 100 after PUT3.
                progress += 2;
                if(progress > 98){
                    progress = 98;
                }
                if(mListener != null){
                    mListener.onProgress(progress);
                }
                //截取头部,寻找第四个逗号
                int commaCount = 0;
                // The four-comma header must lie inside the bytes of this one read; otherwise
                // messageLength stays 0 and the download aborts.
                for(int i=0;i<len;i++){
                    if(buf[i] == ','){
                        commaCount++;
                    }
                    if(commaCount == 4){
                        messageLength = i+1;
                        break;
                    }
                }
                if(messageLength <= 0){
                    DebugLog.d(TAG,"无法找到数据头");
                    return null;
                }
                String message = new String(buf,0,messageLength);
                DebugLog.d(TAG,"接收数据:"+message);
                String datas[] = message.split(",");
                String action = datas[0];
                Long.parseLong(datas[1]);
                int currentLen = Integer.parseInt(datas[2]);
                // The frame CRC arrives as decimal text and is compared with the byte-swapped
                // value from getCRC16.
                int msgCrc16 = Integer.parseInt(datas[3]);
                if(action.equalsIgnoreCase("PUT2")){
                    if(mListener != null){
                        mListener.onProgress(99);
                    }
                    //校验全部数据
                    int dispersetAllCrc16 = getDispersetAllCRC16(crc16);
                    DebugLog.e(TAG,"下载数据CRC16验证"+dispersetAllCrc16);
                    if(msgCrc16 != dispersetAllCrc16){
                        DebugLog.e(TAG,"所有数据CRC16验证失败!"+dispersetAllCrc16+":"+msgCrc16);
                        return null;
                    }
                    isCompleted = true;
                    break;
                }
                if(!action.equalsIgnoreCase("PUT0")){
                    return null;
                }
                // The code relies on each read holding at most one frame. If the tail after the
                // header is longer than currentLen, arraycopy throws, and the catch returns null.
                byte currentData[] = new byte[currentLen];
                //截取当前数据出来
                int currentBegin = messageLength;
                int currentEnd = len;
                System.arraycopy(buf,currentBegin,currentData,0,(currentEnd-currentBegin));
                if(currentLen > currentEnd - currentBegin){//没接收完整
                    //继续接收剩下的部分
                    int needReadLen = currentLen-(currentEnd-currentBegin);
                    // Fills the rest of the payload at the current offset. Example: currentLen
                    // 2000 with a 20-byte header in a 1024-byte read copies 1004 bytes, leaving
                    // 996. A later read of 500 leaves 496 and moves the offset to 1504. End of
                    // stream aborts.
                    while(true){
                        len = inputStream.read(currentData,currentEnd-currentBegin,needReadLen);
                        if(len == -1){
                            return null;
                        }
                        if(len != needReadLen){
                            needReadLen = needReadLen-len;
                            currentEnd += len;
                        } else {
                            break;
                        }
                    }
                }
                // The running CRC is updated before the frame check, which is harmless because a
                // failed check returns null.
                crc16 = dispersetCRC16(crc16,currentData,currentData.length);
                int crc = getCRC16(currentData,currentData.length);
                if(crc != msgCrc16){
                    //数据校验失败
                    DebugLog.e(TAG,"接收的数据CRC16验证失败!"+crc+":"+msgCrc16);
                    return null;
                }
                os.write(currentData);
                os.flush();
                //数据校验通过
                //发送数据接收成功
                DebugLog.d(TAG,"发送 PUT1");
                // PUT1 is sent only after the payload has been written and flushed.
                if(!sendData("PUT1".getBytes())){
                    return null;
                }
            }
            //连接结束而未收到结束指令
            if(!isCompleted){
                return null;
            }
            //最后收通知，确认
            sendData("PUT3".getBytes());

            if(mListener != null){
                mListener.onProgress(100);
            }
            return tmpFile;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }finally {
            try {
                // On every path that did not reach PUT2 with a matching CRC, the partial file is
                // only marked for deletion at VM exit, not removed now.
                if(!isCompleted){
                    if(tmpFile != null){
                        tmpFile.deleteOnExit();
                    }
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes raw bytes with no framing. It needs connect to have set outputStream first. An
     * IOException returns false, and run then just closes the socket.
     */
    public boolean sendData(byte data[]){
        try {
            outputStream.write(data);
            outputStream.flush();
            DebugLog.d(TAG,"数据发送成功..");
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns an empty string if the server closes without sending anything, and null on an
     * IOException.
     */
    public String readVersionsData(){
        byte buf[] = new byte[2048];
        int len = 0;
        StringBuffer stringBuffer = new StringBuffer();
        try{
            while((len = inputStream.read(buf)) != -1){
                stringBuffer.append(new String(buf,0,len));
            }
            return stringBuffer.toString();
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns the text from one read of up to 1024 bytes, or null at end of stream or on error.
     */
    public String readData(){
        byte buf[] = new byte[1024];
        int len = 0;
        String response = null;
        try{
            len = inputStream.read(buf);
            if(len != -1){
                response = new String(buf,0,len);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Closing the socket also closes the streams obtained from it. Errors are swallowed so the
     * finally block in run always reaches the listener.
     */
    public void close(){
        try {
            if(socket != null) {
                DebugLog.i(TAG, "关闭连接");
                socket.close();
            }
        }catch (Exception e){
        }
    }

    /**
     * CRC-16 with reflected polynomial 0xA001 and initial value 0xFFFF, followed by a byte swap,
     * so a register of 0x1234 is returned as 0x3412.
     */
    public int getCRC16(byte[] bytes,int length) {
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < length; i++) {
            int value = bytes[i];
            // Turns a signed byte into 0 to 255; the mask on the next line gives the same result.
            if(value < 0){
                value += 256;
            }
            CRC ^= (value & 0x000000ff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) == 1) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        CRC &= 0xffff;
        int high = (CRC << 8) & 0x0000ff00;
        int low = (CRC >> 8) & 0x000000ff;
        CRC = high | low;
        return CRC;
    }

    /**
     * The same loop as getCRC16 without the initial value or the final swap, so the register can
     * be carried across calls. Feeding chunks in order and then calling getDispersetAllCRC16 gives
     * the same result as getCRC16 over the joined bytes.
     */
    public int dispersetCRC16(int CRC,byte[] bytes,int length){
        int POLYNOMIAL = 0x0000a001;
        int i, j;
        for (i = 0; i < length; i++) {
            int value = bytes[i];
            if(value < 0){
                value += 256;
            }
            CRC ^= (value & 0x000000ff);
            for (j = 0; j < 8; j++) {
                if ((CRC & 0x00000001) == 1) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        return CRC;
    }

    /**
     * Applies getCRC16's final 16-bit mask and byte swap to a register built by dispersetCRC16.
     */
    public int getDispersetAllCRC16(int CRC){
        CRC &= 0xffff;
        int high = (CRC << 8) & 0x0000ff00;
        int low = (CRC >> 8) & 0x000000ff;
        CRC = high | low;
        return CRC;
    }

    /**
     * onSrarted runs on the thread that called a start method. Every other callback runs on the
     * worker thread, so UI work must be handed to the main thread.
     */
    public interface AppHardwareUpdateListener{
        void onSrarted();
        void onConnected(boolean isSuccess);
        void onIdentification(boolean isSuccess,boolean isBusy);
        void onVersions(String version);
        void onProgress(int progress);
        void onDownloadComplete(File file);
    }
}
