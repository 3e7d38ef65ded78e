/*
 * Robolectric tests of time-zone choice: one saves zone 4 for a widget, follows the configuration
 * screen's request into the picker, checks the highlighted row and scroll position, picks zone 7
 * and hands the result back so Insert saves it; the other checks TimeZoneItem's list titles and
 * zone lookup.
 */
package dg.widgets.beautifulclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import dg.lib.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeZonesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void pickedZoneIsHighlightedReturnedAndInserted() throws Exception {
        new CacheItem(context, 14).save(Clock.getItems(context).get(0).getDefaultTheme(), 4, Hue.getEmpty());
        AnalogClockSkinsActivity screen = ConfigurationTest.open(14);
        ConfigurationTest.tap(screen, "Timezone");
        // The captured request builds the picker and is later the key for delivering the picker's
        // result back.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;

        TimeZonesActivity picker = Robolectric.buildActivity(TimeZonesActivity.class, request).setup().get();
        ListView list = picker.getListView();
        int selected = context.getResources().getColor(R.color.item_selected);
        assertEquals(selected, ((ColorDrawable) list.getAdapter().getView(4, null, list).getBackground()).getColor());
        assertNull(list.getAdapter().getView(3, null, list).getBackground());
        // The list opens a few rows above the current zone and stays where it is scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        // Zone 4 is current, so the list opens at row 1, three rows above it.
        assertEquals(1, list.getFirstVisiblePosition());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // A later looper pass does not scroll back to the current zone.
        assertEquals(0, list.getFirstVisiblePosition());

        list.performItemClick(null, 7, 7);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(7, result.getIntExtra(TimeZoneItem.TIME_ZONE_ID, -1));

        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        ConfigurationTest.tap(screen, "Insert");
        Wait.until(screen::isFinishing);
        // Zone 7 is now the setting's last field, after a 0.
        assertTrue(new Settings(context).getValue("AnalogClock14").endsWith(";0;7"));
    }

    @Test
    public void zoneRules() {
        List<TimeZoneItem> zones = TimeZoneItem.getList();
        // A title without ")" is kept whole; otherwise the text after it.
        assertEquals("Device time zone", zones.get(0).title);
        assertEquals("New Delhi", zones.get(7).title);

        // Row 7 is 330 minutes, five and a half hours, ahead of UTC.
        assertEquals(330 * 60 * 1000, TimeZoneItem.getTimeZone(7).getRawOffset());
        assertEquals(TimeZone.getDefault(), TimeZoneItem.getTimeZone(0));
        // An index one past the list's end falls back to the device zone, as index 0 does.
        assertEquals(TimeZone.getDefault(), TimeZoneItem.getTimeZone(zones.size()));
    }
}
