/*
 * Plays a launcher's part for one widget under Robolectric: binds id 1 to the 4x3 provider, sends
 * it an update broadcast, opens the configuration screen for that id and taps Insert. It then
 * waits for the widget's picture and prints the saved setting, the cached files and the picture's
 * size, asserting nothing, so each print tolerates an absent value.
 */
package dg.widgets.beautifulclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import dg.lib.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The start, not a test: does a launcher's part under Robolectric. It drops a 4x3 widget, lets the
 * configuration screen insert the first clock and prints what the widget then holds.
 * Run with: mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = 1;
        // Binding first gives the manager a widget of this provider under id 1, which getViewFor
        // reads later.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(context, AnalogClock4x3WidgetProvider.class));
        // setComponent makes the broadcast explicit, so it reaches only this provider.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, AnalogClock4x3WidgetProvider.class)));

        AnalogClockSkinsActivity screen = Robolectric.buildActivity(AnalogClockSkinsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        screen.findViewById(R.id.lytMenu).findViewWithTag("Insert").performClick();
        // Wait.until returns false after ten seconds without throwing, so a screen that never
        // finishes still reaches the prints.
        Wait.until(screen::isFinishing);
        ImageView clock = (ImageView) shadowOf(manager).getViewFor(id);
        Wait.until(() -> clock.getDrawable() != null);

        System.out.println("Widget " + id + " setting: " + new Settings(context).getValue("AnalogClock" + id));
        String[] files = new File(new CacheItem(context, id).dirPath).list();
        // File.list gives null when the directory does not exist.
        System.out.println("Widget " + id + " cached files: " + (files == null ? "none" : Arrays.toString(files)));
        Bitmap picture = clock.getDrawable() == null ? null : ((BitmapDrawable) clock.getDrawable()).getBitmap();
        System.out.println("Widget " + id + " imgClock: " + (picture == null ? "no picture" : picture.getWidth() + "x" + picture.getHeight()));
    }
}
