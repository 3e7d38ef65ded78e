/*
 * Keeps each widget's clock setup in two places: a semicolon-separated settings entry keyed by the
 * widget id, and four PNG layers (dial, glass, hour hand, minute hand) in a cache folder on
 * external storage. save stores the entry and writes the layers, tinted when a hue is set.
 * getClockBitmap loads those files back and composites them for the current time in the stored
 * time zone, and remove deletes both. The getters read fields by position from the stored entry,
 * so save's field order and the getters' indexes must stay in step.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import dg.lib.util.BasicHelper;
import dg.lib.util.BitmapUtil;
import dg.lib.util.DataTypeUtil;
import dg.lib.util.Logger;
import dg.lib.util.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class CacheItem {
	/**
	 * File name patterns appended to dirPath; for widget id 42 the dial layer is /c42_dial.png,
	 * and the leading slash is what joins the name to dirPath.
	 */
	private static final String DIAL_FORMAT = "/c%d_dial.png";
	private static final String GLASS_FORMAT = "/c%d_glass.png";	
	private static final String HOURHAND_FORMAT = "/c%d_hourhand.png";
	private static final String MINHAND_FORMAT = "/c%d_minhand.png";
	
	/**
	 * Widget id; it keys both the settings entry and the layer file names.
	 */
	public int id;
	Context _context;
	String dirPath;
	
	public CacheItem(Context context, int appWidgetId) {
		id = appWidgetId;
		_context = context;
		// Folder named after the package under external storage, e.g.
		// <storage>/android/data/<package>/cache, computed once per instance.
		dirPath = String.format("%s/android/data/%s/cache", Environment.getExternalStorageDirectory(), _context.getPackageName());
	}
	
	/**
	 * Composites the cached layers into a new bitmap, or returns null if any step throws, for
	 * example when a layer file is missing.
	 */
	public Bitmap getClockBitmap()  {		
		Bitmap bitmap;
			
		try {
			// The time zone index comes from field 7 of the stored entry, or is 0 when nothing is
			// stored.
			TimeZone tz = TimeZoneItem.getTimeZone(getTimeZoneID());
			Date date = BasicHelper.getDateFromTimeZone(tz);
			
			// skins
			Bitmap imgBack = MediaStore.Images.Media.getBitmap(_context.getContentResolver(), Uri.parse(String.format("file:///%s" + DIAL_FORMAT, dirPath, id)));
			Bitmap imgGlass = MediaStore.Images.Media.getBitmap(_context.getContentResolver(), Uri.parse(String.format("file:///%s" + GLASS_FORMAT, dirPath, id)));
			Bitmap imgMinHand = MediaStore.Images.Media.getBitmap(_context.getContentResolver(), Uri.parse(String.format("file:///%s" + MINHAND_FORMAT, dirPath, id)));
			Bitmap imgHourHand = MediaStore.Images.Media.getBitmap(_context.getContentResolver(), Uri.parse(String.format("file:///%s" + HOURHAND_FORMAT, dirPath, id)));
		
			// The output takes the dial's size; hands and glass are drawn at origin 0,0, so they
			// are expected to match it.
			bitmap = Bitmap.createBitmap(imgBack.getWidth(), imgBack.getHeight(), Bitmap.Config.ARGB_8888);

	    	int xpoint = imgBack.getWidth() / 2;
			int ypoint = imgBack.getHeight() / 2;
	    	
			Canvas canvas = new Canvas(bitmap);
			
			float hours, mins, hourDegree, minDegree;
		
		    hours = date.getHours();
			mins = date.getMinutes();
			// At 15:30, hourDegree = (0.5 + 15) / 12 * 360 = 465, which rotates the same as 105,
			// and minDegree = 0.5 * 360 = 180; the minute fraction moves the hour hand between
			// hour marks.
			hourDegree =  (mins/60+hours)/12*360;
			minDegree = (mins/60)*360;
	    	
	    	Paint bitmapPaint = new Paint();
	    	bitmapPaint.setAntiAlias(true);
	    	bitmapPaint.setFilterBitmap(true);

	    	// Each hand sits inside its own save/restore, so a rotation about the dial centre
	    	// applies only to that layer; the dial is drawn before the first rotation and stays
	    	// upright.
	    	canvas.save();
	    	canvas.drawBitmap(imgBack, 0, 0, bitmapPaint);
	    	canvas.rotate(hourDegree, xpoint, ypoint);
	    	canvas.drawBitmap(imgHourHand, 0, 0, bitmapPaint);
	    	canvas.restore();
	    	
	    	canvas.save();
	    	canvas.rotate(minDegree, xpoint, ypoint);
	    	canvas.drawBitmap(imgMinHand, 0, 0, bitmapPaint);
	    	canvas.restore();

	    	canvas.save();
	    	canvas.rotate(0, xpoint, ypoint);
			// Glass is drawn last with no rotation, so it sits over both hands.
			canvas.drawBitmap(imgGlass, 0, 0, bitmapPaint);
			
		}
		
		catch (Exception e) {
			Logger.log("CacheItem -> Exception: %s", e.getMessage());
			return null;
		}

		return bitmap;		
	}
	
	public int getThemeID() {		
		// Field 1 holds the theme id; each getter goes through getSettingsArray and yields 0 when
		// it returns null.
		return (getSettingsArray() != null ? DataTypeUtil.parseInt(getSettingsArray()[1], 0) : 0);
	}
	
	public int getClockID() {		
		// Field 0 holds the clock id.
		return (getSettingsArray() != null ? DataTypeUtil.parseInt(getSettingsArray()[0], 0) : 0);
	}
	
	public int getTimeZoneID() {
		// Field 7 holds the time zone id.
		return (getSettingsArray() != null ? DataTypeUtil.parseInt(getSettingsArray()[7], 0) : 0);
 	}
	
	public int getHueID() {
		// Field 6 holds the hue id.
		return (getSettingsArray() != null ? DataTypeUtil.parseInt(getSettingsArray()[6], 0) : 0);
	}

	
	/**
	 * Stores the entry first, then renders and writes the four layers. Only the directory and file
	 * steps are inside the try, so a decode or colorize failure reaches the caller after the entry
	 * is already saved.
	 */
	public void save(Theme theme, int timezoneID, Hue hue) {
		Settings set = new Settings(_context);
		// Field order is clockID, theme id, dial, glass, hour, min, hue id, time zone id, which
		// gives the indexes 0, 1, 6 and 7 used by the getters.
		String value = String.format("%d;%d;%d;%d;%d;%d;%d;%s", theme.clockID, theme.id, theme.dial, theme.glass, theme.hour, theme.min, hue.id, timezoneID);
		set.setValue("AnalogClock" + id, value);
		
		
		// skins
		final Resources res = _context.getResources();
		
		Bitmap imgBack, imgGlass, imgMinHand, imgHourHand;
		
		// colorize
		imgBack = BitmapFactory.decodeResource(res, theme.dial);
		// A hue value of 0 leaves all four layers untinted; any other value tints each of them.
		if (hue.value != 0)
			imgBack = BitmapUtil.colorize(imgBack, hue.value, 0, 0);
		
		imgGlass = BitmapFactory.decodeResource(res, theme.glass);
		if (hue.value != 0)
			imgGlass = BitmapUtil.colorize(imgGlass, hue.value, 0, 0);
		
		imgHourHand = BitmapFactory.decodeResource(res, theme.hour);
		if (hue.value != 0)
			imgHourHand = BitmapUtil.colorize(imgHourHand, hue.value, 0, 0);
		
		imgMinHand = BitmapFactory.decodeResource(res, theme.min);
		if (hue.value != 0)
			imgMinHand = BitmapUtil.colorize(imgMinHand, hue.value, 0, 0);
		
		// save to external storage
		try {
			File directory = new File(dirPath);
			boolean exist = false;
   
			// Images are written only when the folder already exists or mkdirs succeeds; otherwise
			// nothing is written and nothing is logged.
			if(!directory.exists()) {
	        	if(directory.mkdirs()) {
	        		exist = true;
	        		Logger.log("CacheItem -> Directory created");
	        	}
	        }
	        else exist = true;
	        
	        if (exist) {
	        	saveImage(imgBack, String.format(DIAL_FORMAT, id));
	    		saveImage(imgGlass, String.format(GLASS_FORMAT, id));
	    		saveImage(imgMinHand, String.format(MINHAND_FORMAT, id));
	    		saveImage(imgHourHand, String.format(HOURHAND_FORMAT, id));
	    				    							
	    		Logger.log("AnalogClock -> Clock created, id: %d", id);
	        }
		}
		catch (Exception e) {
			Logger.log("CacheItem -> Exception: %s", e.getMessage());
		}			
	}
	
	/**
	 * Returns the stored entry split on ';', or null when there is no entry or it has fewer than 8
	 * fields, so indexes 0 to 7 always exist in a non-null result.
	 */
	public String[] getSettingsArray() {
		String arr[] = null;
		Settings set = new Settings(_context);
		
		if (set.getValue("AnalogClock" + id) != null) {
			if (set.getValue("AnalogClock" + id).split(";").length >= 8) {
				Logger.log("CacheItem -> SavedValue: %s ", set.getValue("AnalogClock" + id));
				arr = set.getValue("AnalogClock" + id).split(";");
			}
		}
		
		return arr;
	}
	
	/**
	 * Deletes the settings entry, then the four layer files; any exception is logged, not
	 * rethrown.
	 */
	public void remove() {
		try {
			Settings set = new Settings(_context);
			set.deleteValue("AnalogClock" + id);			
			
			deleteImage(String.format(DIAL_FORMAT, id));
			deleteImage(String.format(GLASS_FORMAT, id));
			deleteImage(String.format(MINHAND_FORMAT, id));
			deleteImage(String.format(HOURHAND_FORMAT, id));
			
			Logger.log("AnalogClock -> Clock removed, id: %d", id);
		}
		catch (Exception e) {
			Logger.log("CacheItem -> Exception: %s", e.getMessage());
		}			
	}
	
	/**
	 * Encodes the bitmap to PNG in memory, then writes those bytes to dirPath + fileName,
	 * replacing earlier content; the stream is closed in finally even when the write throws.
	 */
	private void saveImage(Bitmap image, String fileName) throws IOException, FileNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	    
	    File f = new File(dirPath + fileName);
	    f.createNewFile();
				
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(bytes.toByteArray());
		}
		finally {
			fo.close();
		}
	}
	
	/**
	 * Missing files are skipped, and the result of delete is ignored.
	 */
	private void deleteImage(String fileName) throws IOException, FileNotFoundException {
		File f = new File(dirPath + fileName);
	    if(f.exists())f.delete();
	}
}
