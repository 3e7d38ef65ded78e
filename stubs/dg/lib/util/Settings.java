// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values kept across runs in the app's shared preferences; every context of the app opens
 * the same store.
 */
public class Settings {
	private static final String PREFERENCES_NAME = "settings";
	private final SharedPreferences preferences;

	public Settings(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null when the key has no value.
	 */
	public String getValue(String key) {
		return preferences.getString(key, null);
	}

	public void setValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void deleteValue(String key) {
		preferences.edit().remove(key).commit();
	}
}
