/*
 * Robolectric tests of the widget configuration screen, driven as a user would: each opens the
 * screen with a configure intent for a widget id, taps menu entries by tag, clicks gallery
 * thumbnails, then checks the preview, dialogs, started intents and the saved setting. The app
 * reports from its own threads through the main looper, so the helpers run it via Wait.until
 * between steps. Several tests seed a setting through CacheItem before opening, to see the screen
 * resume from it.
 */
package dg.widgets.beautifulclock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dg.lib.util.Settings;
import dg.lib.util.XmlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Opens the configuration screen as the widget host does. */
    static AnalogClockSkinsActivity open(int widgetId) {
        // setup() runs create, start and resume, so the menu and first gallery exist on return;
        // the extra names the widget being configured.
        return Robolectric.buildActivity(AnalogClockSkinsActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
                .setup().get();
    }

    static void tap(Activity screen, String menu) {
        // Entries are found by tag, so the strings passed must match exactly; an unknown tag
        // yields null and the click throws.
        screen.findViewById(R.id.lytMenu).findViewWithTag(menu).performClick();
    }

    private static Gallery gallery(Activity screen) {
        return screen.findViewById(R.id.glyThumbs);
    }

    /** Taps a thumbnail, once the gallery shows the wanted kind (themes fill it on a thread). */
    private static void pick(Activity screen, Class<?> adapter, int position) throws InterruptedException {
        Gallery gallery = gallery(screen);
        Wait.until(() -> adapter.isInstance(gallery.getAdapter()));
        // The item view comes from the adapter, not the gallery's children, and the position
        // doubles as the id handed to the item listener.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    private static Drawable preview(Activity screen) {
        return ((ImageView) ((ImageSwitcher) screen.findViewById(R.id.imgPreview)).getCurrentView()).getDrawable();
    }

    /** Runs the step and waits for the preview that it renders. */
    private static void changesPreview(Activity screen, Step step) throws Exception {
        // Waiting for a first preview keeps before non-null, so only a change caused by the step
        // can pass the check.
        Wait.until(() -> preview(screen) != null);
        Drawable before = preview(screen);
        step.run();
        // Compared by reference: the step must lead to a different drawable object within
        // Wait.until's ten seconds.
        assertTrue(Wait.until(() -> preview(screen) != before));
    }

    interface Step {
        /**
         * Like Runnable but allowed to throw, so pick's InterruptedException passes through.
         */
        void run() throws Exception;
    }

    /** A dialog button's listener runs through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the queued click handler, so a started activity or saved value is visible to
        // the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean proBadgeShown(Activity screen) {
        return screen.findViewById(R.id.imgAppPro).getVisibility() == View.VISIBLE;
    }

    private String savedSetting(int widgetId) {
        return new Settings(context).getValue("AnalogClock" + widgetId);
    }

    @Test
    public void newWidgetIsConfiguredAndInserted() throws Exception {
        AnalogClockSkinsActivity screen = open(5);

        assertEquals("Beautiful Clock Widgets Free", ((TextView) screen.findViewById(R.id.tbxTitle)).getText().toString());
        assertEquals(5, ((LinearLayout) screen.findViewById(R.id.lytMenu)).getChildCount());
        assertTrue(gallery(screen).getAdapter() instanceof ClockImagesAdapter);
        // A fresh widget opens on the clock images, three clocks in all.
        assertEquals(3, gallery(screen).getCount());

        changesPreview(screen, () -> pick(screen, ClockImagesAdapter.class, 1));
        tap(screen, "Insert");
        Wait.until(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        int dial = context.getResources().getIdentifier("c2t1_back", "drawable", context.getPackageName());
        // Eight semicolon-separated fields: the first two must be 1 and 0, the third the resource
        // id of drawable c2t1_back, and the last two 0.
        assertTrue(savedSetting(5).matches("1;0;" + dial + ";\\d+;\\d+;\\d+;0;0"));
        // Each layer is cached as c<id>_<layer>.png, here c5_dial.png and so on; a missing file
        // has length 0, so absence fails too.
        String dir = new CacheItem(context, 5).dirPath;
        for (String layer : new String[] {"dial", "glass", "hourhand", "minhand"}) {
            assertTrue(layer, new File(dir, "c5_" + layer + ".png").length() > 0);
        }
    }

    @Test
    public void configuredWidgetReopensOnItsSettingInTheMostSpecificGallery() throws Exception {
        List<Clock> clocks = Clock.getItems(context);
        Theme coloured = clocks.get(2).getTheme(1);
        // Widget 8 gets clock 2, its theme 1, hue position 3 and time zone 4, the zone being what
        // Timezone later passes on.
        new CacheItem(context, 8).save(coloured, 4, coloured.getHue(3));
        AnalogClockSkinsActivity screen = open(8);

        // A setting with a hue reopens on the colours, listing every hue of the theme with the
        // saved one selected.
        assertTrue(gallery(screen).getAdapter() instanceof ColorsAdapter);
        assertEquals(coloured.hues.size(), gallery(screen).getCount());
        assertEquals(3, gallery(screen).getSelectedItemPosition());
        tap(screen, "Timezone");
        assertEquals(4, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra(TimeZoneItem.TIME_ZONE_ID, -1));
        tap(screen, "Clock BG");
        // Themes fill on a thread, hence the wait; the saved theme 1 is then selected, and Clock
        // selects clock 2.
        assertTrue(Wait.until(() -> gallery(screen).getAdapter() instanceof ClockThemesAdapter));
        assertEquals(1, gallery(screen).getSelectedItemPosition());
        tap(screen, "Clock");
        assertEquals(2, gallery(screen).getSelectedItemPosition());

        // A theme other than the first and without hues opens on the themes.
        new CacheItem(context, 9).save(clocks.get(1).getTheme(1), 0, Hue.getEmpty());
        AnalogClockSkinsActivity themes = open(9);
        assertTrue(Wait.until(() -> gallery(themes).getAdapter() instanceof ClockThemesAdapter));
        assertEquals(1, gallery(themes).getSelectedItemPosition());
    }

    @Test
    public void themeHuesBecomeSwatchesAndAThemeWithoutThemShowsTheError() throws Exception {
        AnalogClockSkinsActivity screen = open(6);
        TextView error = screen.findViewById(R.id.txtError);

        tap(screen, "Clock BG");
        changesPreview(screen, () -> pick(screen, ClockThemesAdapter.class, 1));
        tap(screen, "Color");
        assertEquals(9, gallery(screen).getCount());
        assertEquals(View.GONE, error.getVisibility());
        changesPreview(screen, () -> pick(screen, ColorsAdapter.class, 5));

        tap(screen, "Clock BG");
        pick(screen, ClockThemesAdapter.class, 0);
        tap(screen, "Color");
        // Theme 0 offers no hues, so the gallery is empty and the error shows instead.
        assertEquals(0, gallery(screen).getCount());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void freeVersionGatesProThemesAndShiftedColours() throws Exception {
        AnalogClockSkinsActivity screen = open(7);
        pick(screen, ClockImagesAdapter.class, 1);
        tap(screen, "Clock BG");
        // Theme 1 of clock 1 is pro, as clockRules checks, so the badge shows.
        pick(screen, ClockThemesAdapter.class, 1);
        assertTrue(Wait.until(() -> proBadgeShown(screen)));
        // In the free version Insert is refused with an unlock dialog.
        tap(screen, "Insert");

        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock Pro", shadowOf(unlock).getTitle().toString());
        assertTrue(shadowOf(unlock).getMessage().toString().startsWith("This clock"));
        press(unlock, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=dg.widgets.beautifulclock.unlocker",
                shadowOf(screen).getNextStartedActivity().getDataString());

        pick(screen, ClockThemesAdapter.class, 0);
        assertTrue(Wait.until(() -> !proBadgeShown(screen)));
        tap(screen, "Color");
        pick(screen, ColorsAdapter.class, 1);
        // The colour at position 1 counts as pro too, so Insert is refused again, this time with
        // the colour message.
        assertTrue(Wait.until(() -> proBadgeShown(screen)));
        tap(screen, "Insert");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Color transformation"));
        assertFalse(screen.isFinishing());
        assertNull(savedSetting(7));
    }

    @Test
    public void optionsMenuOpensStorePages() {
        AnalogClockSkinsActivity screen = open(10);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());

        shadowOf(screen).clickMenuItem(R.id.mnuRateUs);
        assertEquals("market://details?id=dg.widgets.beautifulclock", shadowOf(screen).getNextStartedActivity().getDataString());
        shadowOf(screen).clickMenuItem(R.id.mnuBuyPro);
        assertEquals("market://details?id=dg.widgets.beautifulclock.unlocker", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptAppearsOnceItsLaunchesAreReached() {
        // AppRate counts launches in its own preferences, not per widget, so widgets 1 to 3 make
        // three launches with no prompt yet.
        for (int launch = 1; launch < 4; launch++) open(launch);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AnalogClockSkinsActivity fourth = open(4);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=dg.widgets.beautifulclock", shadowOf(fourth).getNextStartedActivity().getDataString());

        open(5);
        // Rate set dont_show_again, so init returns early and makes no dialog, and the latest
        // stays the same object.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void clockRules() {
        List<Clock> clocks = Clock.getItems(context);
        Clock first = clocks.get(0);

        // Hues from a step, from a list, and none.
        int[] stepped = first.getTheme(1).hues.stream().mapToInt(h -> h.value).toArray();
        // Zero first, then steps of 60 down to -240, then up to 240.
        assertArrayEquals(new int[] {0, -60, -120, -180, -240, 60, 120, 180, 240}, stepped);
        assertArrayEquals(new int[] {-90, 45, 120}, clocks.get(1).getDefaultTheme().hues.stream().mapToInt(h -> h.value).toArray());
        assertTrue(first.getDefaultTheme().hues.isEmpty());
        assertTrue(clocks.get(1).getTheme(1).isPro);
        // Empty colour and hues, as a parser may give them: equal to "" but not the same string.
        Element empty = XmlUtil.getXmlFromString("<theme><dial>x</dial><glass>x</glass>"
                + "<hourhand>x</hourhand><minhand>x</minhand></theme>").getDocumentElement();
        empty.setAttribute("color", new String());
        empty.setAttribute("hues", new String());
        // The theme must still come out with no hues though the attributes are distinct empty
        // strings.
        assertTrue(new Theme(context, 0, 0, empty).hues.isEmpty());

        // Next and previous themes wrap around.
        assertSame(first.getTheme(0), first.getNextTheme(first.getTheme(1)));
        assertSame(first.getTheme(1), first.getPrevTheme(first.getTheme(0)));

        // A saved setting with too few fields reads as the defaults.
        new Settings(context).setValue("AnalogClock40", "2;1;3;4;5;6;7");
        // Seven fields are one short of the eight Insert writes, so the setting is rejected as a
        // whole: no array, and ids summing to zero.
        CacheItem broken = new CacheItem(context, 40);
        assertNull(broken.getSettingsArray());
        assertEquals(0, broken.getClockID() + broken.getThemeID() + broken.getHueID() + broken.getTimeZoneID());
    }
}
