/*
 * Converts angles between decimal degrees and degree-minute-second strings marked with °, ′ and ″.
 */
package com.evlarix.utils;

import java.math.BigDecimal;

public class GpsUtils {
	// 将十进制转化为60进制
	public String convertToSexagesimal(double phi) {
		// Example -12.5 gives "-12°30′0.0″": the parts are taken from the absolute value and the
		// sign is written once in front.
		int du = (int) Math.floor(Math.abs(phi)); // 取绝对值，向下取整
		int fen = (int) Math.floor(getdPoint(Math.abs(phi)) * 60); // 取小数部分的分
		double miao = getdPoint(getdPoint(Math.abs(phi)) * 60) * 60;
		if (phi < 0) {
			return "-" + du + "°" + fen + "′" + miao + "″";
		} else {
			return du + "°" + fen + "′" + miao + "″";
		}
	}

	// 获取double类型的小数部分
	public double getdPoint(double d) {
		// Going through Double.toString keeps the decimal digits, so 12.3 gives exactly 0.3.
		BigDecimal b11 = new BigDecimal(Double.toString(d));
		BigDecimal b2 = new BigDecimal(Integer.toString((int) d));
		return b11.subtract(b2).doubleValue();
	}

	// 将60进制字符串转化为十进制
	public double convertToDecimalByString(String sexage) {
		double du = Double.parseDouble(sexage.substring(0, sexage.indexOf("°")));
		double fen = Double.parseDouble(sexage.substring(sexage.indexOf("°") + 1, sexage.indexOf("′")));
		double miao = Double.parseDouble(sexage.substring(sexage.indexOf("′") + 1, sexage.indexOf("″")));
		// "-0°30′0″" gives -0.5, because the sign is read from the text.
		if (sexage.trim().startsWith("-")) { // 按符号判断，-0°也是负数
			return -(Math.abs(du) + (miao / 60 + fen) / 60);
		} else {
			return du + (miao / 60 + fen) / 60;
		}
	}
}
