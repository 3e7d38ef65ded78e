/*
 * Keeps every placed analog clock widget redrawn. On creation the service registers for the
 * per-minute tick and clock-change broadcasts and draws once; each broadcast then runs
 * updateDisplay again until onDestroy unregisters. updateDisplay gathers the widget ids of the
 * three widget sizes and, on a background thread, builds each widget's image from its CacheItem.
 * It pushes that image together with a tap action that opens the skins screen for the widget.
 */
package dg.widgets.beautifulclock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.RemoteViews;

import dg.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ClockService extends Service {
	private Context _context;
	
	/**
	 * Uses the _context captured in onCreate rather than the context passed to onReceive.
	 */
	private final BroadcastReceiver _timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)) {
				Logger.log("ClockService -> TICK");
				updateDisplay(_context);
			}
		}
	};
	
	private void initClockService() {
		Logger.log("ClockService -> Init");
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		_context.registerReceiver(_timeChangedReceiver, filter);
		// Draws right away, because the tick broadcast only arrives once a minute.
		updateDisplay(_context);
	}
	
	public static void updateDisplay(Context context) {		
		Logger.log("ClockService -> Update display");
		
		ArrayList<Integer> resizedList = new ArrayList<Integer>();
		List<Integer> appWidgetIds = new ArrayList<Integer>();
		
		// Ids are looked up per provider class; 4x3 and 3x3 widgets are drawn at full size.
		int[] ids4x3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), AnalogClock4x3WidgetProvider.class.getName()));
		int[] ids3x3 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), AnalogClock3x3WidgetProvider.class.getName()));
		int[] ids2x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), AnalogClock2x2WidgetProvider.class.getName()));
		
		for (int id : ids4x3) appWidgetIds.add(id);
		for (int id : ids3x3) appWidgetIds.add(id);
		for (int id : ids2x2) {
			appWidgetIds.add(id);
			
            // Only 2x2 ids go into resizedList, which later selects the scaled branch.
            resizedList.add(id); // mark as resized
		}

		// Rendering reads files and composites bitmaps, so it runs off the calling thread; each
		// call starts a new thread.
		new Thread(new Runnable() {
			public void run() {
				for (int i=0 ; i < appWidgetIds.size(); i++) {	
					try {
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.analog_clock_layout);
						int appWidgetId = appWidgetIds.get(i);
						
						Intent clickIntent = new Intent(context, AnalogClockSkinsActivity.class);
						clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						// The widget id as request code keeps one distinct PendingIntent per
						// widget, and FLAG_CANCEL_CURRENT replaces the previous one so the extra
						// holds the current id.
						PendingIntent clickIntentPending = PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
						views.setOnClickPendingIntent(R.id.imgClock, clickIntentPending);

						CacheItem cacheItem = new CacheItem(context, appWidgetId);
						Bitmap orgClock = cacheItem.getClockBitmap();
						
						if (resizedList.contains(appWidgetId)) {
					        Logger.log("ClockService -> scaled");
							
							// resize "2 x 2" widget
					        Bitmap scrResized = Bitmap.createScaledBitmap(orgClock, (int)(orgClock.getWidth() * 0.65), (int)(orgClock.getWidth() * 0.65), true);
							views.setImageViewBitmap(R.id.imgClock, scrResized);					
						}
						else
						{
							Logger.log("ClockService -> normal");
							
							views.setImageViewBitmap(R.id.imgClock, orgClock);	
						}
						
						AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
					}
					
					catch (Exception e) {
						// A failure on one widget, such as a null bitmap reaching the scaled
						// branch, is logged and the loop moves on to the next widget.
						Logger.log("ClockService -> Exception: %s", e.getMessage());
					}
				}
			}
	    }
	    ).start();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		_context = getBaseContext();
		initClockService();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(_timeChangedReceiver);
    }

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}
}
