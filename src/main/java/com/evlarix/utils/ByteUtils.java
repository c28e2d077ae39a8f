/*
 * Converts between bytes, hex strings and IEEE-754 single floats, and computes a CRC-16 checksum
 * as a hex string. CRC16_Check and byteMerger need an instance; the rest are static.
 */
package com.evlarix.utils;

public class ByteUtils {

	/**
	 * Skips the first 8 characters, then reads each next 8 hex digits as the raw bits of a float,
	 * with values joined by tabs after name and unit. Example: a 28-char string gives groups at 8
	 * and 16; the loop stops at 24, so the last 4 characters are never read.
	 */
	public static String appendString(String data, String name, String unit) {
		int i = 8;
		String result = name + "\t" + unit + "\t";
		while (i < data.length() - 4) {
			String dataX = data.substring(i, i + 8);
			int arg = Integer.valueOf(dataX.trim(), 16);
			result += Float.intBitsToFloat(arg) + "\t";
			i += 8;
		}
		return result;
	}

	/**
	 * Decodes 4 little-endian bytes as a single-precision float. b[3] holds the sign and top seven
	 * exponent bits, the top bit of b[2] holds the lowest exponent bit, and the rest is the
	 * fraction. Example {0x00, 0x00, 0x80, 0x3F}: exponent 63*2+1 = 127, mantissa 1, result 1.0.
	 */
	public static float bytesToFloat(byte[] b) {
		int s;
		int btIndex;
		int expSymbol, exp;
		float manSymbol, man, newValue;
		if ((b[3] & 0xff) >= 128) {
			s = -1;
		} else {
			s = 1;
		}
		if ((b[2] & 0xff) >= 128) {
			btIndex = 1;
		} else {
			btIndex = 0;
		}
		expSymbol = (b[3] & 0xff) % 128 * 2 + btIndex;
		manSymbol = ((b[2] & 0xff) - btIndex * 128 + 128) / 128;
		int bb2 = (b[1] & 0xff) / 32768;
		int bb1 = (b[0] & 0xff) / 8388608;
		float b2 = b[2] & 0xff;
		float b1 = b[1] & 0xff;
		float b0 = b[0] & 0xff;
		man = (b2 - (btIndex * 128) + 128) / 128 + b1 / 32768 + b0 / 8388608;

		// An exponent field of 0 scales only the fraction, man-1, by 2^-126.
		if (expSymbol == 0 && man != 0) {
			newValue = (float) (s * (man - 1) * Math.pow(2, -126));
			return newValue;
		}
		if (expSymbol == 0 && man == 0) {
			return 0f;
		} else if (s == 0 && expSymbol == 255 && man == 0) {
			return 1111.11f;
		} else if (s == 1 && expSymbol == 255 && man == 0) {
			return -1111.11f;
		}
		exp = expSymbol - 127;
		newValue = (float) (s * man * Math.pow(2, exp));
		return newValue;

	}

	/**
	 * byte[]转16进制字符串
	 * 
	 * @param src
	 *            要转化的byte数组
	 * @return
	 */
	public static String bytesToHexString(byte[] src) {
		// 每个byte用两个字符才能表示出来
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null, not an empty string, for null or empty input. Each byte becomes two
		// lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Reads characters in pairs, so a trailing odd character is dropped: "0aff" gives {0x0A, -1}
	 * and "0af" gives {0x0A}.
	 */
	public static byte[] getHexBytes(String code) {
		int len = code.length() / 2;
		char[] chars = code.toCharArray();
		String[] hexStr = new String[len];
		byte[] bytes = new byte[len];

		for (int i = 0, j = 0; j < len; i += 2, j++) {
			hexStr[j] = "" + chars[i] + chars[i + 1];
			bytes[j] = (byte) Integer.parseInt(hexStr[j], 16);
		}
		return bytes;
	}

	/**
	 * 把16进制字符串格式命令转换成byte[]格式
	 * 
	 * @param hex
	 *            16进制字符串（如：AA BB CC）
	 * @return byte[]
	 */
	public static byte[] HexCommandtoByte(byte[] hex) {
		if (hex == null) {
			return null;
		}
		int command_length = hex.length;
		// Decodes with the platform charset and splits on single spaces. A token that is not
		// exactly two valid hex digits becomes 0, so "AA BB C" gives {0xAA, 0xBB, 0}.
		String string_temp = new String(hex, 0, command_length);
		String[] str_array = string_temp.split(" ");
		byte[] byteArray = new byte[str_array.length];

		for (int i = 0; i < byteArray.length; i++) {
			if (str_array[i].length() == 2) {
				try {
					byteArray[i] = (byte) Integer.parseInt(str_array[i], 16);
				} catch (Exception e) {
					byteArray[i] = 0;
				}
			} else {
				byteArray[i] = 0;
			}
		}
		return byteArray;
	}

	public static String toHexString1(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString1(b[i]));
		}
		return buffer.toString();
	}

	public static String toHexString1(byte b) {
		String s = Integer.toHexString(b & 0xFF);
		if (s.length() == 1) {
			return "0" + s;
		} else {
			return s;
		}
	}

	/**
	 * crc16校验
	 */
	public String CRC16_Check(byte[] bytes, int len) {
		// CRC-16 over the first len bytes, starting at 0xFFFF and using reflected polynomial
		// 0xA001.
		int i = 0;
		int hCRC = 0xffff;
		int lCRC = 0xa001;
		int len1 = len;
		int whatbits = 0;
		int nowpos = 0;
		int nowx = 0;
		while (len1 > 0) {
			if (bytes[nowpos] < 0) {
				nowx = 256 + bytes[nowpos];
			} else {
				nowx = bytes[nowpos];
			}
			hCRC = hCRC ^ (nowx & 0xff);

			for (i = 0; i < 8; i++) {
				whatbits = hCRC;
				hCRC = hCRC >> 1;
				if ((whatbits & 0x0001) == 1) {
					hCRC = hCRC ^ lCRC;
				}
			}
			len1--;
			nowpos++;
		}
		// Swaps the two CRC bytes before formatting, so a CRC of 0x1234 is returned as "3412", low
		// byte first.
		int hCRCtemp = hCRC & 0xffff;
		int highCRC = hCRCtemp >> 8 & 0xff;
		int lowCRC = hCRCtemp << 8 & 0xff00;
		int totalCRC = (highCRC | lowCRC) & 0xffff;
		return String.format("%04x", totalCRC);
	}

	/**
	 * 将两个长度不一的byte[]进行拼接
	 */
	public byte[] byteMerger(byte[] byte_1, byte[] byte_2, int length) {
		// Copies all of byte_1 and then the first length bytes of byte_2. A length larger than
		// byte_2.length throws.
		byte[] byte_3 = new byte[byte_1.length + length];
		System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
		System.arraycopy(byte_2, 0, byte_3, byte_1.length, length);
		return byte_3;
	}



}
