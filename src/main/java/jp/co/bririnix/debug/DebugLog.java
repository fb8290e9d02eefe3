package jp.co.bririnix.debug;

import android.util.Log;

/**
 * android.util.Log with String.format arguments. The message is formatted only when arguments are
 * given, because callers pass URLs that hold '%' with none.
 */
public class DebugLog {

	public static void d(String tag, String format, Object... args) {
		Log.d(tag, message(format, args));
	}

	public static void v(String tag, String format, Object... args) {
		Log.v(tag, message(format, args));
	}

	public static void w(String tag, String format, Object... args) {
		Log.w(tag, message(format, args));
	}

	public static void e(String tag, String format, Object... args) {
		Log.e(tag, message(format, args));
	}

	private static String message(String format, Object[] args) {
		if (format == null || args == null || args.length == 0) {
			return String.valueOf(format);
		}
		return String.format(format, args);
	}
}
