/*
 * Lists saved audio recordings by date and lets the user play or stop them from each row's state
 * button; a fixed-width right-hand view reports taps to an IOnItemRightClickListener. Each
 * RecordInfo holds its own state, 0 idle or 1 playing, and mPlayIndex holds the playing row, or -1
 * when none is playing. The click handlers update both together and call notifyDataSetChanged so
 * getView redraws the icons. Call setListData before the list is shown, because getCount reads the
 * list without a check. Call setOnItemRightClickListener before any right view is tapped.
 */
package com.fenvara.antilost.ui.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.domain.app.RecordInfo;
import com.fenvara.antilost.util.record.ControlMediaPlay;
import com.fenvara.antilost.util.record.MediaRecorderUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class RecordListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecordInfo> mMusicList;
    private IOnItemRightClickListener mListener = null;

    /**
     * getPlayIndex exposes this value to callers.
     */
    private int mPlayIndex = -1;
    /**
     * Width in pixels for each row's right view, fixed by the constructor.
     */
    private int mRightWidth = 0;
    public interface IOnItemRightClickListener {
        void onRightClick(View v, int position);
    }

    public RecordListViewAdapter(Context context, int rightWidth) {
        this.mContext = context;
        this.mRightWidth = rightWidth;
    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public int getPlayIndex() {
        return mPlayIndex;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_record_item, null);
            vh.mTextView = convertView.findViewById(R.id.date_title);
            vh.state_tv = convertView.findViewById(R.id.state_tv);
            vh.itemLeft = convertView.findViewById(R.id.left_view);
            vh.itemRight = convertView.findViewById(R.id.item_right);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final RecordInfo rec = mMusicList.get(position);

        Date date = new Date(rec.getDate());
        // The stored date is read as milliseconds since the epoch and formatted in the default
        // time zone.
        String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        vh.mTextView.setText(dateString);
        // The left view fills the row and the right view gets exactly mRightWidth pixels. These
        // are set on every bind so recycled rows keep the same layout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vh.itemLeft.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(mRightWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        vh.itemRight.setLayoutParams(rightLayoutParams);

        // The play icon is set first, so a state other than 0 or 1 still shows play.
        vh.state_tv.setBackgroundResource(R.mipmap.record_play);

        switch (rec.getState()){
            case 0:
                vh.state_tv.setBackgroundResource(R.mipmap.record_play);
                break;
            case 1:
                vh.state_tv.setBackgroundResource(R.mipmap.record_pause);
                break;

        }

        vh.state_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a different row was playing, it is marked idle first, so only this row can
                // show the pause icon after the redraw.
                if (mPlayIndex != position && mPlayIndex != -1) {
                    mMusicList.get(mPlayIndex).setState(0);
                }
                switch (rec.getState()){
                    case 0:
                        // The file path is the recorder directory joined to the record's stored
                        // name. When playback ends on its own, the completion callback marks the
                        // record idle and clears mPlayIndex.
                        ControlMediaPlay.getInstance().playMusic(MediaRecorderUtil.DIR_AUDIO_RECORDER + File.separator + rec.getPath(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                rec.setState(0);
                                mPlayIndex = -1;
                                notifyDataSetChanged();
                            }
                        });
                        mMusicList.get(position).setState(1);
                        mPlayIndex = position;
                        notifyDataSetChanged();
                        break;
                    case 1:
                        ControlMediaPlay.getInstance().stopMusic();
                        mMusicList.get(position).setState(0);
                        mPlayIndex = -1;
                        notifyDataSetChanged();
                        break;
                }

            }
        });

        vh.itemRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped only when the tapped row is the one currently playing, and
                // nothing counts as playing then; a row above it moves the playing index up.
                if (mPlayIndex != -1) {
                    if (position == mPlayIndex) {
                        ControlMediaPlay.getInstance().stopMusic();
                        rec.setState(0);
                        mPlayIndex = -1;
                    } else if (position < mPlayIndex) {
                        mPlayIndex--;
                    }
                }
                // The listener runs after mPlayIndex is adjusted, so a getPlayIndex call from it
                // sees the new value. For example, with row 3 playing, tapping row 1 leaves
                // mPlayIndex at 2.
                mListener.onRightClick(v, position);
            }
        });
        return convertView;
    }
    public void setListData(List<RecordInfo> list) {
        this.mMusicList = list;
    }

    public void setOnItemRightClickListener(IOnItemRightClickListener listener) {
        mListener = listener;
    }

    class ViewHolder {
        private TextView mTextView;
        private TextView state_tv;
        private View itemLeft;
        private View itemRight;

    }
}
