/*
 * Shows the time zones as a single-choice list and marks the one whose id came in the launching
 * intent. A tap returns that item's id to the caller and closes the screen. The result stays
 * RESULT_CANCELED unless a row is tapped. Because item ids equal list positions, the incoming id
 * is used directly as the position to highlight and scroll to.
 */
package dg.widgets.beautifulclock;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import dg.lib.util.Logger;

import java.util.List;

public class TimeZonesActivity extends ListActivity {

    private List<TimeZoneItem> _list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, so the title bar is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.timezones_activity_layout);

        _list = TimeZoneItem.getList();
        // Set up front so that leaving with Back reports a cancel.
        setResult(RESULT_CANCELED);

        // The launching intent must carry extras; getInt gives 0 when the key is missing.
        int timeZoneID = getIntent().getExtras().getInt(TimeZoneItem.TIME_ZONE_ID);
        Logger.log("TimeZonesActivity -> timeZoneID: %d", timeZoneID);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setFastScrollEnabled(true);
        lv.setItemsCanFocus(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        TimeZonesListAdapter adapter = new TimeZonesListAdapter(
                this,
                R.id.tbxTitle,
                _list);
        adapter.setSelectedItem(timeZoneID);
        setListAdapter(adapter);

        // Scrolls so the current zone sits about three rows below the top. For id 5, the list
        // starts at position 2.
        lv.setSelection(timeZoneID - 3);
        lv.requestFocus();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Return the chosen time zone to the caller
                Intent result = new Intent();
                // position indexes _list, the same list given to the adapter, so it maps straight
                // to the tapped item.
                result.putExtra(TimeZoneItem.TIME_ZONE_ID, _list.get(position).id);
                setResult(RESULT_OK, result);

                finish();
            }
        });
    }
}
