/*
 * Feeds a Gallery with one colour swatch per hue of a theme, in the order of theme.hues. Each
 * swatch is a 150 x 80 rounded rectangle in the theme's base colour shifted by that hue. Swatches
 * are built once in the constructor; getView returns the stored view and ignores convertView.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dg.lib.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class ColorsAdapter extends BaseAdapter {
	List<View> _listView;
	private Context _context;
	
	public ColorsAdapter(Context c, Theme theme) {
    	_context = c;
      	_listView = new ArrayList<View>();
    	
		for(Hue hue : theme.hues)
		{           
			Bitmap big = Bitmap.createBitmap(150, 80, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(big);
	    	Paint paint = new Paint();
	    	paint.setAntiAlias(true);
	    	paint.setFilterBitmap(true);
	    	// A hue value of 0 shows the theme colour unchanged, just as CacheItem skips tinting
	    	// for 0; other values go through changeHue.
	    	paint.setColor(hue.value == 0 ? theme.color : BitmapUtil.changeHue(theme.color, hue.value));
	    	paint.setStyle(Paint.Style.FILL);
	   
	    	RectF rectF = new RectF(0, 0, big.getWidth(), big.getHeight());  
		    // Fills the whole bitmap with corners of radius 6 px; the area outside the corners
		    // stays transparent because a new ARGB_8888 bitmap starts fully transparent.
		    canvas.drawRoundRect(rectF, 6, 6, paint);  
	    		  	    			
			RelativeLayout v = new RelativeLayout(_context);
			v.setGravity(Gravity.CENTER);
			v.setPadding(7, 7, 7, 7);
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			ImageView i = new ImageView(_context);
            i.setImageBitmap(big);
            i.setAdjustViewBounds(true);
            i.setDrawingCacheEnabled(true);  
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			v.addView(i);
			
            _listView.add(v);
		}
    }

    public int getCount() {
        return _listView.size();
    }

    public Object getItem(int position) {
        return _listView.get(position);
    }

    /**
     * Positions double as ids, so an id maps straight back into theme.hues.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	return _listView.get(position);
    }


}
