/*
 * Lists the .amr files in RecordPaths.RECORD_DIR, sorted with RecordTimeComparator, and lets the
 * user delete them. onCreate creates the adapter and the comparator before loadRecords, which
 * needs both; loading happens only when external storage is mounted, after creating the directory
 * if it is absent. Deleting by swipe or through the adapter's callback goes through
 * onRecordDelete, which removes the file and the list entry at the same position. Stopping the
 * activity also stops the shared RecordManager.
 */
package com.melmevex.antilost.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.fenvara.antilost.R;
import com.melmevex.antilost.BaseActivity;
import com.melmevex.antilost.adapter.RecordListAdapter;
import com.melmevex.antilost.model.RecordFile;
import com.melmevex.antilost.record.RecordManager;
import com.melmevex.antilost.util.RecordPaths;
import com.melmevex.antilost.view.SwipeListView;
import com.melmevex.antilost.view.TopTitleBar;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordViewActivity extends BaseActivity implements RecordListAdapter.OnRecordDeleteListener {
	private TopTitleBar titleBar;
	private List<RecordFile> records = new ArrayList<RecordFile>();
	private RecordListAdapter adapter;
	private SwipeListView listView;
	private File recordDir;
	private RecordTimeComparator comparator;

	/**
	 * Matches by a case-sensitive suffix, so a name ending in ".AMR" is left out.
	 */
	class AmrFileFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String filename)
		{
			return filename.endsWith(".amr");
		}
	}

	public void loadRecords() {
		// listFiles returns null if the directory cannot be read; the list then stays empty.
		File[] amrFiles = recordDir.listFiles( new AmrFileFilter());
		for (int i = 0; amrFiles != null && i < amrFiles.length; i++) {
			File file = amrFiles[i];
			RecordFile rf = new RecordFile();
			// Each file becomes a RecordFile holding its modification time and name, with state 0.
			rf.setModifiedTime(Long.valueOf(file.lastModified()));
			rf.setFileName(file.getName());
			rf.setState(0);
			records.add(rf);
		}

		Collections.sort(records, comparator);

		// The adapter is attached after setRecords; onRecordDelete repeats both steps after each
		// removal.
		adapter.setRecords(records);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_view);

		listView = findViewById(R.id.list);
		listView.setRemoveListener(new SwipeListView.RemoveListener() {
			@Override
			public void onRemove(SwipeListView.SwipeItemView itemView, int position) {
				// Swipe removal reuses the adapter's delete path, so both ways of deleting do the
				// same work.
				onRecordDelete(listView, position);
			}
		});
		adapter = new RecordListAdapter(this, 150);
		adapter.setOnRecordDeleteListener(this);
		comparator = new RecordTimeComparator();

		titleBar = findViewById(R.id.top_title_bar);
		titleBar.setTitle(getResources().getString(R.string.record_history));
		titleBar.setLeftButton(0, null,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						RecordViewActivity.this.finish();
					}

				});

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// recordDir is assigned only on this branch; when storage is not mounted it stays null
			// and no list is loaded.
			recordDir = new File(RecordPaths.RECORD_DIR);
			if (!recordDir.exists()) {
				recordDir.mkdirs();
			}
			loadRecords();
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.sd_card_not_exist),
					Toast.LENGTH_LONG).show();
		}
	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
		RecordManager.getInstance().stop();
	}
	

	@Override
	public void onRecordDelete(View view, int position) {
		RecordFile file = records.get(position);
		File recordFile = new File(RecordPaths.RECORD_DIR + File.separator
				+ file.getFileName());
		// The result of delete is not checked; the list entry is removed whether or not the file
		// could be deleted.
		if (recordFile.exists())
			recordFile.delete();
		
		records.remove(position);
		adapter.setRecords(records);
		listView.setAdapter(adapter);
	}

}
