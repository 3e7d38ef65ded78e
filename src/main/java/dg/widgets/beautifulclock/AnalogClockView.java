/*
 * Builds a clock-face bitmap. It decodes the theme's dial, hour hand, minute hand and glass images
 * and draws them in that order onto a new ARGB bitmap the size of the dial. Each hand is rotated
 * about the dial's centre, and the result is colorized only when the hue is set. Every image is
 * drawn at 0,0, so the hands line up only when they share the dial's size.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import dg.lib.util.BitmapUtil;

import java.util.Date;

public class AnalogClockView
{	 	
	public static Bitmap getClockBitmap(Context context, Date date, Theme theme, Hue hue)
	{
		Bitmap imgBack = BitmapFactory.decodeResource(context.getResources(), theme.dial);
		Bitmap imgHourHand = BitmapFactory.decodeResource(context.getResources(), theme.hour);
		Bitmap imgMinHand = BitmapFactory.decodeResource(context.getResources(), theme.min);
		Bitmap imgGlass = BitmapFactory.decodeResource(context.getResources(), theme.glass);
		
		Bitmap big = Bitmap.createBitmap(imgBack.getWidth(), imgBack.getHeight(), Bitmap.Config.ARGB_8888);
		
		int xpoint = imgBack.getWidth() / 2;
		int ypoint = imgBack.getHeight()  / 2;
		Canvas canvas = new Canvas(big);

		float hours = date.getHours();
		float mins = date.getMinutes();

		// The hour hand moves with the minutes: at 3:30 this gives (3 + 0.5) / 12 * 360 = 105
		// degrees, and at 15:30 it gives 465, the same position one full turn later.
		float hourDegree = (hours + (mins / 60.0f)) / 12 * 360;
		// For example, 30 minutes gives 30 / 60 * 360 = 180 degrees.
		float minDegree = mins / 60.0f * 360;
		
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		
		// Each save/restore pair confines a rotation to one hand, so the minute hand is not turned
		// by the hour angle.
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
		canvas.drawBitmap(imgGlass, 0, 0, bitmapPaint);
		
		// A hue value of 0 leaves the composed bitmap uncoloured.
		if (hue.value != 0)
		{
			big = BitmapUtil.colorize(big, hue.value, 0, 0);					
		}
		
		return big;
	}	
}
