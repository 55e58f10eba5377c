/*
 * Lets the user pick the alarm ring for the selected device from the names DataConfig supplies.
 * Tapping a row plays that sound and stores its position as the device's ring. It then writes the
 * device back to the activity's list and to the BLE service, and moves the check mark to that row.
 * Closing the window stops the sound first.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BasePopupWindow;
import com.fenvara.antilost.config.DataConfig;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.util.SoundPoolMgr;

import java.util.ArrayList;
import java.util.List;

public class RingListViewPopupWindows extends BasePopupWindow {

    private ListView mRingListView;
    private RingListViewAdapter mAdapter;

    public RingListViewPopupWindows(MainActivity context) {
        super(context, R.layout.popup_ring_list);
    }

    @Override
    public void dismiss() {
        // Stops any preview still playing before the window goes away.
        SoundPoolMgr.getInstance().stop();
        super.dismiss();
    }

    @Override
    protected void initView() {
        getRootView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRingListView = getRootView().findViewById(R.id.ring_listView);
        mAdapter = new RingListViewAdapter(DataConfig.getInstance().getRingNameList());
        // Marks the ring already stored for the device, so the check mark starts on it.
        mAdapter.setSelected(getMainActivity().getSelectDeviceInfo().getAlarm_ling());
        mRingListView.setAdapter(mAdapter);
        mRingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used both as the sound to play and as the stored ring value,
                // so the name list and the sound pool must use the same order.
                SoundPoolMgr.getInstance().play(position, 1, false, null);
                // Stored before the write-back below, which replaces the list entry found by the
                // device's address with this same object.
                getMainActivity().getSelectDeviceInfo().setAlarm_ling(position);
                //替换本地列表数据
                getMainActivity().getDeviceList().set(getMainActivity().getIndexToDeviceList(getMainActivity().getSelectDeviceInfo().getDevice_address()), getMainActivity().getSelectDeviceInfo());
                // The service copy is updated only when the activity holds a service; the local
                // list is updated either way.
                if (getMainActivity().getMService() != null) {
                    getMainActivity().getMService().updateToBleDeviceList(getMainActivity().getSelectDeviceInfo());
                }
                getMainActivity().updateSendDeviceList();

                mAdapter.setSelected(position);
            }
        });
    }


    /**
     * Adapter that marks one selected row; -1 means none, and each change of selection redraws the
     * list.
     */
    class RingListViewAdapter extends BaseAdapter {
        private List<String> listData = new ArrayList<>();

        private int selected = -1;

        RingListViewAdapter(List<String> listData) {
            this.listData = listData;
        }

        public void setSelected(int selected) {
            this.selected = selected;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ring name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled through a ViewHolder kept in the view's tag, so the child views
            // are looked up only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getMainActivity()).inflate(R.layout.adapter_ring_list_item, null);
                viewHolder.mTextView = convertView.findViewById(R.id.title_textView);
                viewHolder.mImageView = convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.mTextView.setText(listData.get(position));
            // Unselected rows get resource 0, which clears the image, so a recycled row does not
            // keep an old check mark.
            if (selected == position)
                viewHolder.mImageView.setImageResource(R.mipmap.select_icon);
            else
                viewHolder.mImageView.setImageResource(0);
            return convertView;
        }

        class ViewHolder {
            private TextView mTextView;
            private ImageView mImageView;
        }
    }
}
