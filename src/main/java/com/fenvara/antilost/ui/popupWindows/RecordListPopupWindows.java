/*
 * Lists the .amr recordings in the recorder folder, sorted by modification time, and lets the user
 * delete them by swiping a row or tapping its right-hand view. The constructor creates the folder
 * when it is missing and loads the list, but only while external storage is mounted; otherwise the
 * list stays empty. A delete removes the file and the list entry together. Closing the window
 * stops playback.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BasePopupWindow;
import com.fenvara.antilost.domain.app.RecordInfo;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.adapter.RecordListViewAdapter;
import com.fenvara.antilost.ui.view.SwipeListView;
import com.fenvara.antilost.util.record.ControlMediaPlay;
import com.fenvara.antilost.util.record.MediaRecorderUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordListPopupWindows extends BasePopupWindow implements RecordListViewAdapter.IOnItemRightClickListener {

    private File mRecAudioPath;

    private List<RecordInfo> mMusicList = new ArrayList<>();

    public SwipeListView mListView;
    private RecordListViewAdapter mAdapter;
    private RecordComparator mc;

    public RecordListPopupWindows(MainActivity context) {
        super(context, R.layout.popup_record_list);
        Log.d("recordlist5555", "我经过了这里");
        // Guarded so that the folder is neither created nor read while external storage is
        // unavailable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mRecAudioPath = new File(MediaRecorderUtil.DIR_AUDIO_RECORDER);// 获取文件夹路径

            if (!mRecAudioPath.exists()) {
                mRecAudioPath.mkdirs();// 创建文件夹
            }
            musicList();
        }
    }

    @Override
    protected void initView() {
        mListView = getRootView().findViewById(R.id.list);
        // The adapter position is turned into an index among the visible child views; position 12
        // with first visible row 10 gives child 2.
        mListView.setRemoveListener(new SwipeListView.RemoveListener() {
            @Override
            public void removeItem(SwipeListView.RemoveDirection direction, int position) {
                // Goes through the row's right-hand view, as a tap on it does, so a recording that
                // is playing is stopped before it is deleted.
                mListView.getChildAt(position - mListView.getFirstVisiblePosition()).findViewById(R.id.item_right).performClick();
            }
        });
        mAdapter = new RecordListViewAdapter(getMainActivity(), 150);
        mAdapter.setOnItemRightClickListener(this);
        mc = new RecordComparator();

        getRootView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Orders by the decimal text of each date, which matches oldest-first numeric order when the
     * dates have the same number of digits.
     */
    static class RecordComparator implements Comparator<RecordInfo> {

        @Override
        public int compare(RecordInfo lhs, RecordInfo rhs) {
            return String.valueOf(lhs.getDate()).compareTo(String.valueOf(rhs.getDate()));
        }
    }

    static class MusicFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".amr"); // 返回后缀名为amr的录音文件
        }
    }

    /**
     * Each recording gets its last-modified time as its date, its bare file name as its path and
     * state 0. The list is then sorted and reattached to the list view.
     */
    public void musicList() {
        File[] files = mRecAudioPath.listFiles(new MusicFilter());
        if (files != null && files.length != 0) {

            for (File f : files) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setDate(f.lastModified());
                recordInfo.setPath(f.getName());
                recordInfo.setState(0);
                mMusicList.add(recordInfo);

            }
        }
        Collections.sort(mMusicList, mc);
        mAdapter.setListData(mMusicList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 删除文件
     */
    @Override
    public void onRightClick(View view, int position) {
        // The stored path is only the file name, so the full path is rebuilt from the recorder
        // folder. The entry is dropped from the list even when the file is already gone.
        File deleteFile = new File(MediaRecorderUtil.DIR_AUDIO_RECORDER + File.separator + mMusicList.get(position).getPath());
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
        mMusicList.remove(position);
        mAdapter.setListData(mMusicList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops playback after the window closes, so a recording started from the list does not
        // keep playing.
        ControlMediaPlay.getInstance().stopMusic();
    }
}
