package com.evlarix.utils;

public class DebugLog {

	public static void d(String tag, String msg) {
		if (true) {
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (true) {
		}
	}

	public static void e(String tag, String msg) {
		if (true) {
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (true) {
		}
	}

	public static void i(String tag, String msg) {
		if (true) {
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (true) {
		}
	}

	public static void v(String tag, String msg) {
		if (true) {
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (true) {
		}
	}

	public static void w(String tag, String msg) {
		if (true) {
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (true) {
		}
	}
}
