/*
 * Logging entry points at levels d, e, i, v and w, each with and without a Throwable. Every method
 * body is empty, so calls such as the download progress logs produce no output.
 */
package com.evlarix.utils;

public class DebugLog {

	public static void d(String tag, String msg) {
	}

	public static void d(String tag, String msg, Throwable tr) {
	}

	public static void e(String tag, String msg) {
	}

	public static void e(String tag, String msg, Throwable tr) {
	}

	public static void i(String tag, String msg) {
	}

	public static void i(String tag, String msg, Throwable tr) {
	}

	public static void v(String tag, String msg) {
	}

	public static void v(String tag, String msg, Throwable tr) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String tag, String msg, Throwable tr) {
	}
}
