// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

public class DataTypeUtil {
	/**
	 * Returns the number in the text, or the default when the text is no number.
	 */
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
