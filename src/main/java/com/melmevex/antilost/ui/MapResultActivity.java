/*
 * Reads the "state" extra once in onCreate, loads every stored record of the chosen kind from
 * BleConfigStore into a field list and hands that list to a list adapter. Both delete paths, the
 * adapter's delete callback and the swipe-to-remove listener, remove the record from the store by
 * id and then from that same list, so screen and store stay in step. A tap reads the record at the
 * tapped position from the same list, so positions must match the order the adapter shows.
 */
package com.melmevex.antilost.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.adapter.HistoryListAdapter;
import com.melmevex.antilost.adapter.LocateListAdapter;
import com.melmevex.antilost.data.BleConfigStore;
import com.melmevex.antilost.model.HistoryRecord;
import com.melmevex.antilost.model.LocateRecord;
import com.melmevex.antilost.view.SwipeListView;
import com.melmevex.antilost.view.TopTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either saved locate records or lost-history records, chosen by the "state" extra, and
 * returns the tapped record's coordinates, address and name to the caller as the result.
 */
public class MapResultActivity extends BaseActivity {
	private SwipeListView listView;
	private LocateListAdapter locateAdapter;
	private HistoryListAdapter historyAdapter;
	/**
	 * Replaced by getLocateList's result in locate mode; the adapter, the delete callbacks and the
	 * tap handler all index into this one list object.
	 */
	private List<LocateRecord> locateList = new ArrayList<LocateRecord>();
	private List<HistoryRecord> historyList = new ArrayList<HistoryRecord>();
	private TopTitleBar titleBar;
	private int mode = 0; // 0:locate list 1:history list
	
	private void setupTitleBar(String title) {
		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(title);
		titleBar.setLeftButton(0, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MapResultActivity.this.finish();
					}

				});
	}
	
	/**
	 * Appends the stored records to the existing list and returns that same object, so a second
	 * call would add every record again; initList calls it once.
	 */
	public List<LocateRecord> getLocateList() {
		locateList.addAll(BleConfigStore.getLocateRecords());
		return locateList;
	}
	
	public List<HistoryRecord> getHistoryList() {
		historyList.addAll(BleConfigStore.getHistoryRecords());
		return historyList;
	}
	
	public void initList() {
		mode = getIntent().getIntExtra("state", 0);
		listView = findViewById(R.id.map_result_listview);
		// Any value other than 1, including a missing extra (default 0), shows the locate list.
		if(mode == 1) {
			setupTitleBar(getResources().getString(R.string.lost_history));
			historyList = getHistoryList();
			historyAdapter = new HistoryListAdapter(this, historyList, 150, new HistoryListAdapter.OnHistoryDeleteListener() {

				@Override
				public void onHistoryDelete(View view, int index) {
					// The store is updated before the list, because the id is read from the entry
					// while it is still at this index.
					BleConfigStore.deleteHistoryRecord(historyList.get(index).getId());
					historyList.remove(index);
					historyAdapter.notifyDataSetChanged();
				}
				
			});
			listView.setAdapter(historyAdapter);
			listView.setRemoveListener(new SwipeListView.RemoveListener() {

				@Override
				public void onRemove(SwipeListView.SwipeItemView view, int index) {
					// The swipe path repeats the callback's steps, so both ways of deleting leave
					// the store and the list equal.
					BleConfigStore.deleteHistoryRecord(historyList.get(index).getId());
					historyList.remove(index);
					historyAdapter.notifyDataSetChanged();
				}
			});
		} else {
			setupTitleBar(getResources().getString(R.string.locate_list));
			locateList = getLocateList();
			locateAdapter = new LocateListAdapter(this, locateList, 150, new LocateListAdapter.OnLocateDeleteListener() {
				@Override
				public void onLocateDelete(View view, int index) {
					BleConfigStore.deleteLocateRecord(locateList.get(index).getId());
					locateList.remove(index);
					locateAdapter.notifyDataSetChanged();
				}
			});
			listView.setAdapter(locateAdapter);
			listView.setRemoveListener(new SwipeListView.RemoveListener() {

				@Override
				public void onRemove(SwipeListView.SwipeItemView view, int index) {
					BleConfigStore.deleteLocateRecord(locateList.get(index).getId());
					locateList.remove(index);
					locateAdapter.notifyDataSetChanged();
				}
			});
		}
		
		// Set once for both modes; the handler checks mode again at tap time to pick which list to
		// read.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent it = new Intent();
				if(mode == 1) {
					// Guards an empty list; otherwise pos is used directly as the list index.
					if(historyList.size() <= 0) return;
					HistoryRecord record = historyList.get(pos);
					// Coordinates are stored as strings and parsed here, and a non-numeric value
					// makes Double.parseDouble throw NumberFormatException. The caller must read
					// the longitude under the key "lontitude", spelled exactly so.
					it.putExtra("latitude", Double.parseDouble(record.getLatitude()));
					it.putExtra("lontitude", Double.parseDouble(record.getLongitude()));
					it.putExtra("address", record.getAddress());
					it.putExtra("name", record.getName());
				} else {
					if(locateList.size() <= 0) return;
					LocateRecord record = locateList.get(pos);
					it.putExtra("latitude", Double.parseDouble(record.getLatitude()));
					it.putExtra("lontitude", Double.parseDouble(record.getLongitude()));
					it.putExtra("address", record.getAddress());
					it.putExtra("name", record.getName());
				}
				// RESULT_OK with these extras is returned only on a tap; the title bar's left
				// button finishes without setting a result.
				MapResultActivity.this.setResult(RESULT_OK, it);
				MapResultActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_result_layout);
		
		initList();
	}

}
