// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtil {
	/**
	 * Returns a new bitmap whose every pixel's hue is turned by hue degrees, its saturation and
	 * lightness moved by the given percentages (0 leaves them); alpha is kept.
	 */
	public static Bitmap colorize(Bitmap source, int hue, int saturation, int lightness) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = shift(pixels[i], hue, saturation, lightness);
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	/**
	 * Turns one colour's hue by hue degrees, whatever the sign or size of the turn.
	 */
	public static int changeHue(int color, int hue) {
		return shift(color, hue, 0, 0);
	}

	private static int shift(int color, int hue, int saturation, int lightness) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[0] = ((hsv[0] + hue) % 360 + 360) % 360;
		hsv[1] = Math.max(0, Math.min(1, hsv[1] + saturation / 100f));
		hsv[2] = Math.max(0, Math.min(1, hsv[2] + lightness / 100f));
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
