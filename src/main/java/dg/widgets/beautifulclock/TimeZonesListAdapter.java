/*
 * Renders each time zone as a row showing its title and GMT adjustment. The row at the position
 * set through setSelectedItem gets a highlight background and is checked in the list.
 */
package dg.widgets.beautifulclock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class TimeZonesListAdapter extends ArrayAdapter<TimeZoneItem> {

    private final List<TimeZoneItem> list;
    LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, since positions start at 0.
     */
    private int selectedItem = -1;

    public TimeZonesListAdapter(Context context, int resourceID, List<TimeZoneItem> data) {
        super(context, resourceID, data);

        inflater = LayoutInflater.from(context);
        this.list = data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = inflater.inflate(R.layout.timezone_item_layout, null);

        TextView tbxTitle = (TextView) row.findViewById(R.id.tbxTitle);
        TextView tbxGmt = (TextView) row.findViewById(R.id.tbxGmt);

        tbxTitle.setText(list.get(position).title);
        tbxGmt.setText(list.get(position).gmtAdjustment);

        if (position == selectedItem) {
            // Highlight the selected time zone and check it without scrolling the list to it.
            row.setBackgroundResource(R.color.item_selected);
            ((ListView) parent).setItemChecked(position, true);
        }

        return row;
    }

    /**
     * Takes a list position; callers pass a time zone id, which equals its position. The value is
     * read only in getView, so it must be set before rows are drawn.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
    }
}
