/*
 * Robolectric tests of the home-screen widgets: each binds widgets to a provider through the
 * shadow AppWidgetManager and seeds a setting, then triggers an update broadcast, time broadcasts
 * or a deletion and reads back what each widget shows. Pictures arrive through the app's threads
 * and the main looper, so checks go through Wait.until on drawnWidth, which is -1 until a bitmap
 * is set.
 */
package dg.widgets.beautifulclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the manager: binds ids and returns the view each widget displays.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

    /** Binds a widget to the provider and configures it with the clock's first theme. */
    private int addWidget(int id, Class<?> provider) {
        widgets.bindAppWidgetId(id, new ComponentName(context, provider));
        // A saved first-clock theme with zone 0 and no hue lets the widget be drawn without the
        // configuration screen.
        new CacheItem(context, id).save(Clock.getItems(context).get(0).getDefaultTheme(), 0, Hue.getEmpty());
        return id;
    }

    private ImageView clockOf(int id) {
        return (ImageView) widgets.getViewFor(id);
    }

    /** The width of the picture on the widget, or -1 while it has none. */
    private int drawnWidth(int id) {
        ImageView view = clockOf(id);
        // The bitmap's width, since the view is an ImageView showing a BitmapDrawable once drawn.
        return view == null || view.getDrawable() == null ? -1 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void updateBroadcastStartsServiceAndDrawsEachWidget() throws Exception {
        int big = addWidget(11, AnalogClock4x3WidgetProvider.class);
        int small = addWidget(12, AnalogClock2x2WidgetProvider.class);

        // Sent only to the 4x3 provider, yet the 2x2 widget must be drawn as well.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, AnalogClock4x3WidgetProvider.class)));
        Wait.until(() -> drawnWidth(big) > 0 && drawnWidth(small) > 0);

        assertEquals(ClockService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        // Under Robolectric the cached picture decodes as a blank 100x100 bitmap.
        assertEquals(100, drawnWidth(big));
        // The 2x2 widget's picture is drawn narrower, 65 wide.
        assertEquals(65, drawnWidth(small));
    }

    @Test
    public void runningServiceRedrawsOnTimeBroadcastsUntilDestroyed() throws Exception {
        // The service is created before the widgets exist, so each broadcast must find widgets
        // added since.
        ServiceController<ClockService> service = Robolectric.buildService(ClockService.class).create();

        int ticked = addWidget(21, AnalogClock4x3WidgetProvider.class);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(Wait.until(() -> drawnWidth(ticked) > 0));

        int changed = addWidget(22, AnalogClock3x3WidgetProvider.class);
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(Wait.until(() -> drawnWidth(changed) > 0));

        // The tap opens the configuration screen for that widget.
        clockOf(changed).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(AnalogClockSkinsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(changed, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        service.destroy();
        // After destroy no registered receiver listens for time ticks, so redraws stop.
        assertTrue(shadowOf(context).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(Intent.ACTION_TIME_TICK)));
    }

    @Test
    public void deletingWidgetsDropsTheirSettingsAndPicturesOnly() throws Exception {
        int kept = addWidget(31, AnalogClock4x3WidgetProvider.class);
        int gone = addWidget(32, AnalogClock4x3WidgetProvider.class);
        File keptDial = new File(new CacheItem(context, kept).dirPath, "c31_dial.png");
        String[] goneFiles = {"c32_dial.png", "c32_glass.png", "c32_hourhand.png", "c32_minhand.png"};

        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, AnalogClock4x3WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        String dir = new CacheItem(context, gone).dirPath;
        // Removal is waited for, as it may finish after the broadcast returns; all four of widget
        // 32's layers must go.
        assertTrue(Wait.until(() -> Arrays.stream(goneFiles).noneMatch(f -> new File(dir, f).exists())));

        assertNull(new CacheItem(context, gone).getSettingsArray());
        assertNotNull(new CacheItem(context, kept).getSettingsArray());
        // Widget 31's setting and dial stay, so deletion touches only the named id.
        assertTrue(keptDial.exists());
    }
}
