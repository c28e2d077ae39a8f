/*
 * Maps numeric error codes to string resource ids for user messages. One table covers network and
 * HTTP failures, the other covers status codes in server responses, and each lookup falls back to
 * a default message for unknown codes.
 */
package com.evlarix.utils;

import com.evlarix.R;
import com.evlarix.network.DataResultCall;

import java.util.HashMap;

public class ErrorUtil {
	/**
	 * Keys are the DataResultCall error constants plus HTTP statuses. For example, 404 gives
	 * request_error_404, while 418 is absent and getMsgError returns request_error.
	 */
	private static final HashMap<Integer, Integer> httpStatusMap = new HashMap<Integer, Integer>();

	static {
		httpStatusMap.put(DataResultCall.ERROR, R.string.request_error);
		httpStatusMap.put(DataResultCall.ERROR_DATA_DECODE,
				R.string.request_date_decode);
		httpStatusMap.put(DataResultCall.ERROR_TIME_OUT, R.string.request_time_out);
		httpStatusMap.put(DataResultCall.ERROR_CONNECT, R.string.request_connect_error);
		httpStatusMap.put(DataResultCall.ERROR_DATA_RECEIVE,
				R.string.request_date_receive_error);
		httpStatusMap.put(DataResultCall.ERROR_URL_INVALID,
				R.string.request_url_invalid);
		httpStatusMap.put(400, R.string.request_error_400);
		httpStatusMap.put(401, R.string.request_error_401);
		httpStatusMap.put(403, R.string.request_error_403);
		httpStatusMap.put(404, R.string.request_error_404);
		httpStatusMap.put(408,
				R.string.request_error_408);
		httpStatusMap.put(413,
				R.string.request_error_413);
		httpStatusMap.put(421,
				R.string.request_error_421);
		httpStatusMap.put(500,
				R.string.request_error_500);
		httpStatusMap.put(503,
				R.string.request_error_503);
		httpStatusMap.put(505,
				R.string.request_error_505);
		httpStatusMap.put(509,
				R.string.request_error_509);


	}


	public static int getMsgError(int status) {
		if (httpStatusMap.containsKey(status)) {
			return httpStatusMap.get(status);
		}
		return R.string.request_error;
	}


	/**
	 * 401 is also in httpStatusMap with a different message, so which text the user sees depends
	 * on which getter the caller uses.
	 */
	private static final HashMap<Integer, Integer> responseStatusMap = new HashMap<Integer, Integer>();

	static {
		responseStatusMap.put(401, R.string.error_un_authorization);
		responseStatusMap.put(1001, R.string.error_incorrect_password);
		responseStatusMap.put(5000, R.string.error_sys);
	}

	public static int getBaseMsgError(int status) {
		if (responseStatusMap.containsKey(status)) {
			return responseStatusMap.get(status);
		}
		return R.string.error_1000;
	}

	/**
	 * Same lookup as the overload above, but the caller supplies the fallback resource id.
	 */
	public static int getBaseMsgError(int status, int errorMsg) {
		if (responseStatusMap.containsKey(status)) {
			return responseStatusMap.get(status);
		}
		return errorMsg;
	}
}
