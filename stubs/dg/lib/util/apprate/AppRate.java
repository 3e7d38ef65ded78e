// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of a screen and, once enough launches and days have passed, asks the user
 * to rate the app. Rate and No thanks never ask again; Later asks on a later launch.
 */
public class AppRate {
	private static final String PREFERENCES_NAME = "apprate";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "first_launch";
	private static final String DONT_SHOW_AGAIN = "dont_show_again";
	private static final String APP_CRASHED = "app_crashed";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
	private static boolean watchingCrashes = false;

	private final Activity activity;
	private final SharedPreferences preferences;
	private long minDaysUntilPrompt = 0;
	private long minLaunchesUntilPrompt = 0;
	private boolean showIfAppHasCrashed = true;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDaysUntilPrompt = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunchesUntilPrompt = launches;
		return this;
	}

	public AppRate setShowIfAppHasCrashed(boolean show) {
		showIfAppHasCrashed = show;
		return this;
	}

	/**
	 * Counts this launch and shows the prompt when it is due.
	 */
	public void init() {
		watchCrashes();
		if (preferences.getBoolean(DONT_SHOW_AGAIN, false)) return;
		if (preferences.getBoolean(APP_CRASHED, false) && !showIfAppHasCrashed) return;

		long now = System.currentTimeMillis();
		long launches = preferences.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
		preferences.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).commit();

		if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS) {
			showDialog();
		}
	}

	/**
	 * Remembers an uncaught exception before the previous handler ends the app.
	 */
	private void watchCrashes() {
		if (watchingCrashes) return;
		watchingCrashes = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				preferences.edit().putBoolean(APP_CRASHED, true).commit();
				if (previous != null) previous.uncaughtException(thread, e);
			}
		});
	}

	private void showDialog() {
		new AlertDialog.Builder(activity)
			.setTitle("Rate this app")
			.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
				}
			})
			.show();
	}
}
