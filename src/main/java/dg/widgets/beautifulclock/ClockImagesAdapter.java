/*
 * Feeds a Gallery with one preview per clock, each showing its default theme at the current time
 * with no tint. All views are built and scaled in the constructor, so getView hands back the
 * stored view and ignores convertView.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClockImagesAdapter extends BaseAdapter {
	List<View> _listView;
	private float _size = 1;
	private Context _context;
	
	public ClockImagesAdapter(Context c, List<Clock> clocks, float size) {
    	_context = c;
    	_size = size;
    	_listView = new ArrayList<View>();
    	
		for(Clock skin : clocks)
		{           
			Bitmap org = AnalogClockView.getClockBitmap(_context, new Date(), skin.getDefaultTheme(), Hue.getEmpty());
			// Scales to a square whose side is the source width times size; a 300 px source at 0.5
			// gives 150 x 150.
			Bitmap scr = Bitmap.createScaledBitmap(org, (int)(org.getWidth() * _size), (int)(org.getWidth() * _size), true);
			
			// Each preview is wrapped in a centred RelativeLayout with 7 px padding on every side.
			RelativeLayout v = new RelativeLayout(_context);
			v.setGravity(Gravity.CENTER);
			v.setPadding(7, 7, 7, 7);
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
			
			ImageView i = new ImageView(_context);
            i.setImageBitmap(scr);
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
     * Positions double as ids.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	return _listView.get(position);
    }
}
