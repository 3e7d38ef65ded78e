/*
 * Holds the Application instance and its context in static fields set in onCreate, so other code
 * can reach them without a Context, and sets the log tag. Both getters throw IllegalStateException
 * if called before onCreate has run.
 */
package dg.widgets.beautifulclock;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import dg.lib.util.Logger;

public class Global extends Application {
	public static final String LOG_TAG = "Analog Clock";

	private static Context context;
    private static Global instance = null;      
    
	public static Global getInstance() {
	        if (instance == null) throw new IllegalStateException("Application not created yet!");
	        return instance;
	    }
	     
    public static Context getContext(){
    	if (instance == null) throw new IllegalStateException("Application not created yet!");
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Logger.setTag(LOG_TAG);
    }
	    
	/**
	 * Returns true only when the package named below is installed and its api_key metadata equals
	 * the fixed string, ignoring case. A missing package or missing metadata raises an exception,
	 * which is logged, and the result stays false.
	 */
	public static boolean isProVersion() {	
		boolean isPro = false;
		
		try {
			ApplicationInfo info = getContext().getPackageManager().getApplicationInfo("dg.widgets.beautifulclock.unlocker", PackageManager.GET_META_DATA);
			if (info != null) {
				Logger.log("Pro exists");
				Bundle bundle = info.metaData;
				Logger.log("bundle exists");
				String apiKey = bundle.getString("api_key");
				isPro = "YOUR_UNLOCKER_API_KEY".equalsIgnoreCase(apiKey);
			}
		} catch (Exception e) {
			Logger.printTraceString(e);
		}

		return isPro;
	}
	
}
