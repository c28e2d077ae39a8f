/*
 * Builds and parses the framed byte commands exchanged with the Bluetooth device. Outgoing frames
 * start with 0xFA, then a function code, a big-endian 16-bit command register and a
 * function-specific body, and end with a CRC-16 over all preceding bytes. The static factories
 * build these frames through pinBleCmd, except the firmware chunk frame, which is assembled
 * directly. Incoming bytes go through getDataAllSize for the expected frame length and through
 * decodeBCommand to check the CRC and cut out the payload. The byte-order and CRC helpers serve
 * both directions, so the CRC byte order the builders write must match the order decodeBCommand
 * reads back.
 */
package com.evlarix.service;

import com.evlarix.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 蓝牙数据通信类
 */
public class BLECommand {
    /**
     * Holds the complete frame, header through CRC, for commands built by the factories, but only
     * the extracted payload for commands returned by decodeBCommand.
     */
    private byte[] data;
    /**
     * Decoded GET and input-read responses carry 0 here, because in those frames bytes 2-3 hold a
     * length rather than a register.
     */
    private short cmd = CMD_NONE;
    private byte func = 0;
    /**
     * Function codes, written as the second byte of each frame and checked in that position when
     * parsing.
     */
    public static final byte FUNC_GET = 0x03;
    public static final byte FUNC_AUTH = 0x10;
    public static final byte FUNC_SET = 0x06;
    public static final byte FUNC_INPOUT = 0x04;
    /**
     * Command registers, written big-endian into bytes 2-3 of an outgoing frame.
     */
    public static final short CMD_CHARDATA1 = 0x20;
    public static final short CMD_CHARDATA2 = 0x22;
    public static final short CMD_CHARDATA3 = 0x24;
    public static final short CMD_CHARDATA4 = 0x26;
    public static final short CMD_CHARDATA = 0x16;
    public static final short CMD_AUTH_PWD = 0x02;
    public static final short CMD_NONE = 0x0000;
    public static final short CMD_DEVICE_INFO = 0x1000;
    public static final short CMD_DEVICE_PARAM = 0x1010;
    public static final short CMD_DEVICE_ID = 0x0030;
    public static final short CMD_AD_BASE = 0x1020;
    public static final short CMD_AD_BASE_VALUE = 0x1022;



    public static final short CMD_CHIP_ID = 0x1024;
    public static final short CMD_PROGRESS = 0x1030;
    public static final short CMD_SET_UPDATE_STATUS = 0x1100;
    public static final short CMD_UPDATE_DATA = 0x1102;
    public static final short CMD_UPDATE_DATA_CRC = 0x1104;


    /**
     * Private, so instances come only from the factories and decodeBCommand.
     */
    private BLECommand(short cmd, byte func, byte[] data) {
        this.data = data;
        this.cmd = cmd;
        this.func = func;

    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public short getCmd() {
        return cmd;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public byte getFunc() {
        return func;
    }

    public void setFunc(byte func) {
        this.func = func;
    }

    public static BLECommand getDeviceId() throws IOException {
        // Produces FA 03 00 30 00 01 followed by two CRC bytes, eight bytes in all.
        return pinBleCmd(CMD_DEVICE_ID, FUNC_GET, (short) 1, null);
    }

    public static BLECommand setDeviceId(byte[] data) throws IOException {
        return pinBleCmd(CMD_DEVICE_ID, FUNC_SET, data);
    }

    public static BLECommand authDevicePwd(byte[] data) throws IOException {
        // The body is the length field 0x0002, one byte holding data.length, then data itself.
        return pinBleCmd(CMD_AUTH_PWD, FUNC_AUTH, (short)0x0002, data);
    }

    public static BLECommand readCharData() throws IOException {
        return pinBleCmd(CMD_CHARDATA, FUNC_INPOUT, (short)2, null);
    }

    // the returned command reports CMD_CHARDATA regardless of the channel that was read
    public static BLECommand readCharData1() throws IOException {
        BLECommand command = pinBleCmd(CMD_CHARDATA1, FUNC_INPOUT, (short)2, null);
        command.setCmd(CMD_CHARDATA);
        return command;
    }

    public static BLECommand readCharData2() throws IOException {
        BLECommand command = pinBleCmd(CMD_CHARDATA2, FUNC_INPOUT, (short)2, null);
        command.setCmd(CMD_CHARDATA);
        return command;
    }

    public static BLECommand readCharData3() throws IOException {
        BLECommand command = pinBleCmd(CMD_CHARDATA3, FUNC_INPOUT, (short)2, null);
        command.setCmd(CMD_CHARDATA);
        return command;
    }

    public static BLECommand readCharData4() throws IOException {
        BLECommand command = pinBleCmd(CMD_CHARDATA4, FUNC_INPOUT, (short)2, null);
        command.setCmd(CMD_CHARDATA);
        return command;
    }

    public static BLECommand getDrviceInfo() throws IOException {
        return pinBleCmd(CMD_DEVICE_INFO, FUNC_GET, (short)0x05, null);
    }

    public static BLECommand startDrviceUpdate() throws IOException {
        return pinBleCmd(CMD_SET_UPDATE_STATUS, FUNC_SET, (short)0x01, null);
    }

    /**
     * Frame: FA 06 11 02, a 4-byte big-endian chunk index, a 2-byte big-endian chunk length, the
     * chunk and its CRC; a 16-byte chunk yields 28 bytes, and null or empty data returns null.
     */
    public static BLECommand sendDrviceUpdataData(int index, byte[] data) throws IOException {
        if (data == null || data.length == 0) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(0xFA);
        baos.write(FUNC_SET);
        baos.write(shortToBytes(CMD_UPDATE_DATA));
        baos.write(intToByte(index));
        baos.write(shortToBytes((short) data.length));
        baos.write(data);
        baos.write(getCRC16(baos.toByteArray()));
        return new BLECommand(CMD_UPDATE_DATA, FUNC_SET, baos.toByteArray());
    }

    public static BLECommand sendDrviceUpdataDataCRC(byte[] crc) throws IOException {
        return pinBleCmd(CMD_UPDATE_DATA_CRC, FUNC_SET, crc);
    }

    public static BLECommand getDrviceUpdataStatus() throws IOException {
        return pinBleCmd(CMD_SET_UPDATE_STATUS, FUNC_GET, (short)0x01, null);
    }

    public static BLECommand getDrviceParam() throws IOException {
        return pinBleCmd(CMD_DEVICE_PARAM, FUNC_GET, (short)5, null);
    }

    public static BLECommand setDrviceParam(byte[] data) throws IOException {
        return pinBleCmd(CMD_DEVICE_PARAM, FUNC_SET, data);
    }

    public static BLECommand getDrviceAdBase() throws IOException {
        return pinBleCmd(CMD_AD_BASE, FUNC_GET, (short)2, null);
    }

    public static BLECommand setDrviceAdBase(byte[] data) throws IOException {
        return pinBleCmd(CMD_AD_BASE, FUNC_SET, data);
    }

    public static BLECommand getDrviceAdBaseValue() throws IOException {
        return pinBleCmd(CMD_AD_BASE_VALUE, FUNC_GET,(short)2, null);
    }

    public static BLECommand getDrviceChipId() throws IOException {
        return pinBleCmd(CMD_CHIP_ID, FUNC_GET,(short)2, null);
    }

    //采用GET命令，data为null 采用 SET 命令，不允许为null，data的长度不包括命令长度
    private static BLECommand pinBleCmd(short cmd, byte func, byte[] data) throws IOException {
        // Passing -1 as getLen means a SET frame from this overload passes validation only when it
        // carries data.
        return pinBleCmd(cmd, func, (short) -1, data);
    }

    /**
     * Validation returns null instead of throwing: GET and input reads need a getLen of at least
     * 1, SET needs data or such a getLen, AUTH needs data, and any other function code is refused.
     */
    private static BLECommand pinBleCmd(short cmd, byte func, short getLen, byte[] data) throws IOException {

        if (func == FUNC_GET) {
            if (getLen < 1) return null;
        } else if (func == FUNC_INPOUT) {
            if (getLen < 1) return null;
        } else if (func == FUNC_SET) {
            if (getLen < 1 && (data == null || data.length == 0)) return null;
        } else if (func == FUNC_AUTH) {
            if (data == null || data.length == 0) return null;
        }
        else {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(0xFA);
        baos.write(func);
        baos.write(shortToBytes(cmd));
        // The body depends on the function: GET and input reads send just the 2-byte getLen, AUTH
        // sends getLen, a one-byte length and data, and SET sends data raw when present, otherwise
        // getLen.
        if (func == FUNC_GET) {
            baos.write(shortToBytes(getLen));
        } else if (func == FUNC_INPOUT) {
            baos.write(shortToBytes(getLen));
        }
        else if (func == FUNC_AUTH) {
            baos.write(shortToBytes(getLen));
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so this byte is
            // data.length modulo 256.
            baos.write(data.length);
            baos.write(data);
        } else if (data != null && data.length > 0) {
            baos.write(data);
        } else {
            baos.write(shortToBytes(getLen));
        }
        // The CRC covers every byte written so far, the header included.
        baos.write(getCRC16(baos.toByteArray()));
        return new BLECommand(cmd, func, baos.toByteArray());
    }

    /**
     * Predicts a response frame's total length from its first four bytes, returning 0 when there
     * are fewer than four or they don't look like a frame start.
     */
    public static int getDataAllSize(byte[] data) {
        if (data == null || data.length < 4) return 0;
        // The first byte must be 1 to 127 when read as a signed byte, and the second must be a
        // known function code.
        if (data[0] < 1) {
            DebugLog.i("BoottleCommand", "无效命令串，可能是剩余数据" + data[0]);
            return 0;
        }
        if (data[1] != FUNC_GET && data[1] != FUNC_SET && data[1] != FUNC_AUTH && data[1] != FUNC_INPOUT) {
            DebugLog.i("BoottleCommand", "无效命令串，可能是剩余数据" + data[1]);
            return 0;
        }
        if (data[1] == FUNC_GET) {
            if (data[2] < 1) return 0;
            // GET responses carry a one-byte count: data[2] = 10 gives 10 + 3 header bytes + 2 CRC
            // bytes = 15, and counts above 127 read as negative and give 0.
            return data[2] + 3 + 2;
        }
        else if (data[1] == FUNC_INPOUT) {
            int len = bytesToShort(new byte[]{data[2], data[3]});

            if (len < 1) return 0;
            // Input reads carry a 2-byte big-endian length, so the header is 4 bytes: a length of
            // 4 gives 10.
            return len + 4 + 2;
        }
        else if (data[1] == FUNC_SET) {
            short cmd = (short) bytesToShort(new byte[]{data[2], data[3]});
            int len = 4;
            // SET responses echo a fixed-size body chosen by register: 7 bytes for CMD_UPDATE_DATA
            // (13 in total), 4 for CMD_AD_BASE (10) and 2 for the rest (8).
            if (cmd == CMD_UPDATE_DATA) {
                len = 7;
            } else if (cmd == CMD_AD_BASE) {
                len = 4;
            } else {
                len = 2;
            }
            return len + 4 + 2;
        }else if (data[1] == FUNC_AUTH) {
            return 8 ;
        }
        else {
            return 0;
        }
    }

    /**
     * Applies the same layout rules as getDataAllSize, then checks the trailing CRC against the
     * bytes before it and returns a command whose data is the payload alone; a short frame, an
     * unknown function code and a CRC mismatch all yield null.
     */
    public static BLECommand decodeBCommand(byte[] data) {
        if (data == null || data.length < 4) return null;

        if (data[0] < 1) {
            DebugLog.i("BoottleCommand", "无效命令串，命令头错误" + data[0]);
            return null;
        }

        if (data[1] != FUNC_GET && data[1] != FUNC_SET && data[1] != FUNC_AUTH && data[1] != FUNC_INPOUT) {
            DebugLog.i("BoottleCommand", "无效命令串，功能码错误" + data[1]);
            return null;
        }

        byte fun = data[1];
        int payloadLen = 0;

        if (fun == FUNC_GET) {
            payloadLen = data[2];
            if (payloadLen < 1) return null;
            if (data.length < payloadLen + 5) return null;
            // 验证CRC
            byte[] crc1 = new byte[]{data[payloadLen + 3], data[payloadLen + 4]};
            // The CRC bytes follow the payload and are read big-endian, which matches getCRC16's
            // byte-swapped result and so the low-byte-first order the builders send.
            int crc = bytesToShort(crc1);
            int crc2 = getCRC16(data, payloadLen + 3);
            if (crc2 != crc) return null;
            byte[] payloadData = Arrays.copyOfRange(data, 3, payloadLen + 3);

            return new BLECommand((short) 0, fun, payloadData);
        }
        else if (fun == FUNC_INPOUT) {
            payloadLen = bytesToShort(new byte[] {data[2], data[3]});
            if (payloadLen < 1) return null;
            if (data.length < payloadLen + 6) return null;
            // 验证CRC
            byte[] crc1 = new byte[]{data[payloadLen + 4], data[payloadLen + 5]};
            int crc = bytesToShort(crc1);
            int crc2 = getCRC16(data, payloadLen + 4);
            if (crc2 != crc) return null;
            byte[] payloadData = Arrays.copyOfRange(data, 4, payloadLen + 4);

            return new BLECommand((short) 0, fun, payloadData);
        }

        else if (fun == FUNC_SET ) {
            // The register in bytes 2-3 picks the fixed payload size, as in getDataAllSize.
            short cmd = (short) bytesToShort(new byte[]{data[2], data[3]});
            int len = 4;
            if (cmd == CMD_UPDATE_DATA) {
                len = 7;
            } else if (cmd == CMD_AD_BASE) {
                len = 4;
            } else {
                len = 2;
            }
            if (data.length < len + 6) return null;
            byte[] crc1 = new byte[]{data[len + 4], data[len + 5]};
            int crc = bytesToShort(crc1);
            int crc2 = getCRC16(data, len + 4);
            if (crc2 != crc) return null;
            byte[] payloadData = Arrays.copyOfRange(data, 4, len + 4);
            return new BLECommand(cmd, fun, payloadData);

        } else if (fun == FUNC_AUTH) {
            // Authentication replies are fixed at 8 bytes: header, register, two payload bytes at
            // offsets 4-5 and the CRC at 6-7.
            if (data.length < 8) return null;
            short cmd = (short) bytesToShort(new byte[]{data[2], data[3]});
            // 验证CRC
            byte[] crc1 = new byte[]{data[6], data[7]};
            int crc = bytesToShort(crc1);
            int crc2 = getCRC16(data, 6);
            if (crc2 != crc) return null;
            byte[] payloadData = Arrays.copyOfRange(data, 4, 6);

            return new BLECommand(cmd, fun, payloadData);
        }

        return null;
    }


    @Override
    public String toString() {
        if (this.data == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        String hex = "";
        try {

            for (int i = 0; i < data.length; i++) {
                // Each byte is printed as unpadded lowercase hex followed by a space, so 0x0A
                // appears as "a ".
                hex = Integer.toHexString(data[i] & 0xFF);
                sb.append(hex + " ");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //将int转为高字节在前，低字节在后的byte数组
    public static byte[] intToByte(int n) {
        byte[] b = new byte[4];
        b[3] = (byte) (n & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[0] = (byte) (n >> 24 & 0xff);
        return b;
    }

    // reads two bytes as an unsigned big-endian value
    public static int bytesToShort(byte[] bArr) {
        int result = 0;
        result=bArr[0]&0xff;
        result|=((bArr[1]<<8)&0xff00);
        // Example: {0x12, 0x34} becomes 0x3412 before the swap and is returned as 0x1234.
        return ((result >> 8) & 0xff) | ((result << 8) & 0xff00);
    }

    /**
     * High byte first: 0x1030 gives {0x10, 0x30}.
     */
    public static byte[] shortToBytes(short s) {
        byte[] shortBuf = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (shortBuf.length - 1 - i) * 8;
            shortBuf[i] = (byte) ((s >>> offset) & 0xff);
        }
        return shortBuf;
    }

    /**
     * Low byte first: 0x1030 gives {0x30, 0x10}.
     */
    public static byte[] shortToBytesL(short value)
    {
        byte[] src = new byte[2];
        src[1] =  (byte) ((value>>8) & 0xFF);
        src[0] =  (byte) (value & 0xFF);
        return src;
    }

    /**
     * Reads buf[pos] to buf[pos + 3] big-endian as an unsigned value, so FF FF FF FF gives
     * 4294967295; buf needs at least pos + 4 bytes.
     */
    public static long unsigned4BytesToInt(byte[] buf, int pos) {
        int firstByte = 0;
        int secondByte = 0;
        int thirdByte = 0;
        int fourthByte = 0;
        int index = pos;
        firstByte = (0x000000FF & buf[index]);
        secondByte = (0x000000FF & buf[index + 1]);
        thirdByte = (0x000000FF & buf[index + 2]);
        fourthByte = (0x000000FF & buf[index + 3]);
        return ((long) (firstByte << 24 | secondByte << 16 | thirdByte << 8 | fourthByte)) & 0xFFFFFFFFL;
    }

    //采用big-endian
    public static byte[] getCRC16(byte[] data) {
        return shortToBytes((short) getCRC16(data, data.length));
    }

    /**
     * Reflected CRC-16 with start value 0xFFFF and polynomial 0xA001 over the first len bytes,
     * returned with its two bytes swapped: a register value of 0x1234 comes back as 0x3412, which
     * shortToBytes writes as 0x34, 0x12, low byte first.
     */
    public static int getCRC16(byte[] data, int len) {
        int CRC16 = 0xFFFF;
        for (int index = 0; index < len; index++) {
            int d = data[index];
            // Restores the unsigned byte value; the & 0xFF below gives the same result on its own.
            if (d < 0) d += 256;
            CRC16 ^= (d & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((CRC16 & 1) == 1) {
                    CRC16 = CRC16 >> 1 ^ 0xA001;
                } else {
                    CRC16 = CRC16 >> 1;
                }
            }
        }
        CRC16 = CRC16 & 0x0000FFFF;

        return ((CRC16 << 8) & 0x0000FF00) | ((CRC16 >> 8) & 0xFF);
    }

    /**
     * Incremental form of getCRC16 for data fed in chunks: start with 0xFFFF, pass each result
     * into the next call, then finish with getDispersetAllCRC16, and the outcome equals getCRC16
     * over all chunks joined; the value returned here is neither masked nor swapped.
     */
    public static int dispersetCRC16(int CRC16, byte[] data, int len) {
        for (int index = 0; index < len; index++) {
            int d = data[index];
            if (d < 0) d += 256;
            CRC16 ^= (d & 0xFF);
            for (int i = 0; i < 8; i++) {
                if ((CRC16 & 1) == 1) {
                    CRC16 = CRC16 >> 1 ^ 0xA001;
                } else {
                    CRC16 = CRC16 >> 1;
                }
            }
        }

        return CRC16;
    }

    /**
     * Applies the same masking and byte swap that end getCRC16.
     */
    public static int getDispersetAllCRC16(int CRC16) {
        CRC16 = CRC16 & 0x0000FFFF;

        return ((CRC16 << 8) & 0x0000FF00) | ((CRC16 >> 8) & 0xFF);
    }

}
