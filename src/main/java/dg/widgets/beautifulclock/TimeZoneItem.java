/*
 * Loads the selectable time zones from the timezones.xml asset, one item per option element, and
 * resolves an item id to a java.util.TimeZone. Every call to getList, and so every call to get and
 * getTimeZone, reads and parses the asset again. An item's id is its index among the option
 * elements, which lets the list screen use ids as list positions.
 */
package dg.widgets.beautifulclock;

import dg.lib.util.BasicHelper;
import dg.lib.util.Logger;
import dg.lib.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TimeZoneItem {

    /**
     * Intent extra key under which the chosen item id is passed.
     */
    public static final String TIME_ZONE_ID = "TIME_ZONE_ID";

    public final int id;
    public final float value;
    public final String title;
    public final String gmtAdjustment;
    public final boolean useDaylightTime;

    public TimeZoneItem(int id, float value, String title, String gmtAdjustment, boolean useDaylightTime) {
        this.id = id;
        this.value = value;
        this.title = title;
        this.gmtAdjustment = gmtAdjustment;
        this.useDaylightTime = useDaylightTime;
    }

    public static List<TimeZoneItem> getList(){
        List<TimeZoneItem> items = new ArrayList<TimeZoneItem>();

        String xmlContent = BasicHelper.getContentFromAsset(Global.getContext(), "timezones.xml");
        Document xml = XmlUtil.getXmlFromString(xmlContent);

        int i = 0;
        NodeList listTime = xml.getElementsByTagName("option");
        for (; i < listTime.getLength(); i++) {
            Element el = (Element) listTime.item(i);
            // The title is the option's first child text, with everything up to the first ')'
            // removed, so "(GMT+01:00) Paris" becomes "Paris". Text with no ')' is kept whole,
            // because indexOf gives -1 and substring then starts at 0.
            String title = el.getChildNodes().item(0).getNodeValue();
            title = title.substring(title.indexOf(")") + 1).trim();

            String gmtAdjustment = el.getAttribute("gmtAdjustment");
            // Daylight time counts as on only for the exact text 1.
            boolean useDaylightTime = "1".equals(el.getAttribute("useDaylightTime"));
            // A missing or non-numeric value attribute makes parseFloat throw.
            float value = Float.parseFloat(el.getAttribute("value"));

            TimeZoneItem item = new TimeZoneItem(i, value, title, gmtAdjustment, useDaylightTime);
            items.add(item);
        }

        Logger.log("TimeZone -> Start filling list, count: %d", items.size());
        return items;
    }

    /**
     * Returns null when no option has this index.
     */
    public static TimeZoneItem get(int id) {
        for (TimeZoneItem item : getList()) {
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    public static TimeZone getTimeZone(int id){
        TimeZone zone;

        // Ids below 1, including id 0 of the first option, use the device's default zone. So does
        // an id with no matching item.
        if(id < 1){
            zone = TimeZone.getDefault();
        }
        else{
            TimeZoneItem tzi = TimeZoneItem.get(id);

            if(tzi == null){
                zone = TimeZone.getDefault();
            }
            else{
                // TimeZone.getTimeZone gives GMT for an id it does not recognise.
                zone = TimeZone.getTimeZone(tzi.gmtAdjustment);
            }
        }

        return zone;
    }
}
