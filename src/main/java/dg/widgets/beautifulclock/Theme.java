/*
 * Builds one clock theme from an XML element: an optional color, a pro flag, a list of hue shifts,
 * and drawable ids for the dial, glass, hour hand and minute hand, looked up by name. The hues are
 * either listed explicitly as comma-separated numbers or generated from a single step value. Each
 * hue gets a running id from 0, which getHue uses later to find it.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import dg.lib.util.DataTypeUtil;
import dg.lib.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Theme {
    public final int clockID;
    public final int id;
    public int color;

    public boolean isPro = false;
    public List<Hue> hues = new ArrayList<>();
    public final int dial;
    public final int glass;
    public final int hour;
    public final int min;

    public Theme(Context context, int id, int clockID, Element node) {
        Resources rs = context.getResources();

        this.clockID = clockID;
        this.id = id;

        // color stays 0 when the attribute is missing or empty, and Color.parseColor throws
        // IllegalArgumentException on text it can't parse.
        if(!DataTypeUtil.isNullOrEmpty(node.getAttribute("color")))
            this.color = Color.parseColor(node.getAttribute("color"));

        String strHues = node.getAttribute("hues");
        // Only the text true, in any letter case, marks the theme as pro.
        if(!DataTypeUtil.isNullOrEmpty(node.getAttribute("pro")) &&
                node.getAttribute("pro").equalsIgnoreCase("true"))
            this.isPro = true;

        if(!DataTypeUtil.isNullOrEmpty(strHues)){
            int index = 0;
            String[] values = strHues.split(",");

            // Auto Hues
            if(values.length == 1){
                // A single value is a step. Starting from 0, one hue is added per step downward
                // until the value passes -180, then upward until it passes 180. With a step of 60
                // the hues are 0, -60, -120, -180, -240, 60, 120, 180, 240, with ids 0 to 8.
                int h = 0;

                hues.add(new Hue(index++, h)); // Original Color
                int diff = Integer.parseInt(values[0]);

                // 0 - ( -180 )
                while(h >= -180) {
                    h -= diff;
                    hues.add(new Hue(index++, h));
                }

                // 0 + ( 180 )
                h = 0;
                while(h <= 180) {
                    h += diff;
                    hues.add(new Hue(index++, h));
                }
            }
            else{
                // Several values are kept as given, in order, with ids from 0. A non-numeric value
                // throws NumberFormatException.
                for (String hue : values) {
                    hues.add(new Hue(index++, Integer.parseInt(hue)));
                }
            }
        }

        // getIdentifier looks up each child tag's text as a drawable name in this package and
        // gives 0 when no such drawable exists.
        this.dial = rs.getIdentifier(XmlUtil.getTagValue("dial", node), "drawable", context.getPackageName());
        this.glass = rs.getIdentifier(XmlUtil.getTagValue("glass", node), "drawable", context.getPackageName());
        this.hour = rs.getIdentifier(XmlUtil.getTagValue("hourhand", node), "drawable", context.getPackageName());
        this.min = rs.getIdentifier(XmlUtil.getTagValue("minhand", node), "drawable", context.getPackageName());
    }

    /**
     * Linear search by hue id. Since ids run from 0 in list order, an id at or past the list size
     * gives the empty hue.
     */
    public Hue getHue(int id){
        for (Hue h : hues) {
            if(h.id == id)
                return h;
        }

        return Hue.getEmpty();
    }
}
