/*
 * Shows a swipeable list of either lost records or locate records loaded from DeviceSettings,
 * chosen by the int extra "state": 1 gives lost history, and any other value gives the locate
 * list. onCreate sets the layout and calls initList, which reads the mode, sets the matching
 * title, loads records into the matching adapter and attaches that mode's remove listener. Both
 * modes share one item click listener.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.adapter.LocateListAdapter;
import com.fenvara.antiloss.adapter.LostHistoryAdapter;
import com.fenvara.antiloss.data.DeviceSettings;
import com.fenvara.antiloss.model.LocateRecord;
import com.fenvara.antiloss.model.LostRecord;
import com.fenvara.antiloss.view.SwipeListView;
import com.fenvara.antiloss.view.TopTitleBar;
import com.fenvara.antilost.R;

import java.util.ArrayList;
import java.util.List;

public class MapResultActivity extends BaseActivity {
    private TopTitleBar titleBar;
    private SwipeListView listView;
    LocateListAdapter locateAdapter;
    List<LocateRecord> locateRecords = new ArrayList<LocateRecord>();
    List<LostRecord> lostRecords = new ArrayList<LostRecord>();
    LostHistoryAdapter lostHistoryAdapter;
    /**
     * Copied from the intent in initList; only 1 selects lost history.
     */
    int mode = 0;

    /**
     * initialize title bar
     */
    private void initTitleBar(String title) {
        titleBar = findViewById(R.id.top_title_bar);
        titleBar.setTitle(title);
        titleBar.setLeftButton(0, null, new MapResultBackListener(this));
    }

    //获取定位的信息
    public List<LocateRecord> getLocateRecords() {
        // Appends the query results to the list already held in locateRecords and returns that
        // same list instance.
        locateRecords.addAll(DeviceSettings.queryLocateRecords());
        return locateRecords;
    }

    //获取失联的信息
    public List<LostRecord> getLostRecords() {
        // Appends the query results to lostRecords and returns that same list instance.
        lostRecords.addAll(DeviceSettings.queryLostRecords());
        return lostRecords;
    }

    // initialize ListView
    public void initList() {
        // A missing extra gives 0, which opens the locate list.
        mode = getIntent().getIntExtra("state", 0);
        listView = findViewById(R.id.map_result_listview);
        if (mode == 1) {
            initTitleBar(getResources().getString(R.string.lost_history));
            // The adapter receives the same list object that the field refers to.
            lostRecords = getLostRecords();
            lostHistoryAdapter = new LostHistoryAdapter(this, lostRecords, 150,
                    new LostHistoryActionListener(this));
            listView.setAdapter(lostHistoryAdapter);
            listView.setRemoveListener(new LostHistoryRemoveListener(this));
        } else {
            initTitleBar(getResources().getString(R.string.locate_list));
            locateRecords = getLocateRecords();
            locateAdapter = new LocateListAdapter(this, locateRecords, 150, new LocateActionListener(this));
            listView.setAdapter(locateAdapter);
            listView.setRemoveListener(new LocateRemoveListener(this));
        }
        // The click listener is attached after either branch, so it is set in both modes.
        listView.setOnItemClickListener(new ResultItemClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.map_result_layout);
        initList();
    }

}
