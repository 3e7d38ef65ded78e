// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

import android.util.Log;

/**
 * Writes formatted lines to Android's log under the tag that the application sets.
 */
public class Logger {
	private static String tag = "Logger";

	public static void setTag(String value) {
		tag = value;
	}

	public static void log(String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public static void printTraceString(Exception e) {
		Log.e(tag, Log.getStackTraceString(e));
	}
}
