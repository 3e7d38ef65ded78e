// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.TimeZone;

public class BasicHelper {
	/**
	 * Returns the asset's whole text, or null when it cannot be read.
	 */
	public static String getContentFromAsset(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			Logger.printTraceString(e);
			return null;
		}
	}

	/**
	 * Returns a Date whose getHours() and getMinutes(), which read the device's own zone, show the
	 * current time in the given zone.
	 */
	public static Date getDateFromTimeZone(TimeZone zone) {
		long now = System.currentTimeMillis();
		return new Date(now + zone.getOffset(now) - TimeZone.getDefault().getOffset(now));
	}
}
