/*
 * Widget provider that starts ClockService and asks it to redraw when it receives the enable or
 * update action, and passes every other broadcast to the AppWidgetProvider base class. When
 * widgets are deleted, it starts one background thread for each deleted id to remove that widget's
 * stored CacheItem, then hands the call on to the base class.
 */
package dg.widgets.beautifulclock;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class AnalogClock4x3WidgetProvider extends AppWidgetProvider 
{
    public static final String APPWIDGET_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE";
    public static final String APPWIDGET_ENABLED = "com.sec.android.widgetapp.APPWIDGET_ENABLED";
    public static final String APPWIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";
    
    /** Starts the clock service on enable/update broadcasts */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
        // Matches either the vendor-prefixed enable action or the standard update action.
        // Everything else reaches the base dispatcher, including deletions, and that dispatcher is
        // what calls onDeleted below.
        if (action.equals(APPWIDGET_ENABLED) || action.equals(APPWIDGET_UPDATE))
        {
        	Intent serviceIntent = new Intent (context, ClockService.class);
        	context.startService(serviceIntent);        	
        	ClockService.updateDisplay(context);
        }
        else
        {
        	super.onReceive(context, intent);
        }
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		for (int i = 0; i < appWidgetIds.length; i++)
		{
			final int appWidgetId = appWidgetIds[i];
            // Each id gets its own thread, so the removal runs off the thread that delivers the
            // broadcast; the id is copied into a final local so the Runnable can capture it.
            new Thread(
            	new Runnable()
            	{
            		public void run()
            		{
						CacheItem cacheItem = new CacheItem(context, appWidgetId);
						cacheItem.remove(); 								
            		}
            	}
            ).start();
		}
		super.onDeleted(context, appWidgetIds);
	}
}
