/*
 * Defines the entries of the settings menu. Each entry pairs a title with drawable ids for its
 * normal and active icon. getList builds a fresh list of five entries in a fixed order on every
 * call, and getItem scans such a list for a title.
 */
package dg.widgets.beautifulclock;

import java.util.ArrayList;
import java.util.List;

public class SettingsMenuItem {

    public static final String Clock = "Clock";
    public static final String Clock_BG = "Clock BG";
    public static final String Color = "Color";
    public static final String Timezone = "Timezone";
    public static final String Insert = "Insert";

    public final String title;
    public final int normalIcon;
    public final int activeIcon;

    public SettingsMenuItem(String title, int normalIcon, int activeIcon) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.activeIcon = activeIcon;
    }

    /**
     * Entries are added in menu order. A new list and new items are made on each call, so changing
     * the returned list affects no other caller.
     */
    public static List<SettingsMenuItem> getList() {
        List<SettingsMenuItem> list = new ArrayList<SettingsMenuItem>();

        list.add(new SettingsMenuItem(Clock, R.drawable.ic_mnu_clock_normal,
                R.drawable.ic_mnu_clock_active));
        list.add(new SettingsMenuItem(Clock_BG,
                R.drawable.ic_mnu_background_normal,
                R.drawable.ic_mnu_background_active));
        list.add(new SettingsMenuItem(Color, R.drawable.ic_mnu_color_normal,
                R.drawable.ic_mnu_color_active));
        list.add(new SettingsMenuItem(Timezone,
                R.drawable.ic_mnu_timezones_normal,
                R.drawable.ic_mnu_timezones_normal));
        list.add(new SettingsMenuItem(Insert,
                R.drawable.ic_mnu_confirm_normal,
                R.drawable.ic_mnu_confirm_active));

        return list;
    }

    /**
     * Titles are compared with ==, so a tag matches only when it is the same String object as a
     * title, as the constants above are. Returns null when no entry matches.
     */
    public static SettingsMenuItem getItem(String tag) {
        for (SettingsMenuItem item : getList()) {
            if (item.title == tag) {
                return item;
            }
        }

        return null;
    }
}
