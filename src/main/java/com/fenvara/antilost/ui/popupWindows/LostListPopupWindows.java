/*
 * Lists lost records from the SQLite store in a swipe list whose rows each reveal one delete
 * button. A row tap and a delete are both reported to an optional LostItemOnClick listener set by
 * the caller. A delete also removes the record from the database and from the list held here. The
 * list is filled only by updateLost, which does nothing until initView has created the adapter, so
 * it must be called after the views are built.
 */
package com.fenvara.antilost.ui.popupWindows;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.base.BasePopupWindow;
import com.fenvara.antilost.db.SQLite.SQLiteDataController;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.ui.adapter.LostAdapter;

import java.util.ArrayList;
import java.util.List;

public class LostListPopupWindows extends BasePopupWindow{
    /**
     * Must stay in the same order as the adapter's rows, since tap and swipe positions index
     * straight into it.
     */
    private List<LostInfo> lostInfoList = new ArrayList<>();
    private LostAdapter lostAdapter;
    private SwipeMenuListView swipe_listView;

    public LostListPopupWindows(MainActivity context) {
        super(context, R.layout.popup_lost_list);
    }



    /**
     * Optional; while it is null, taps do nothing and deletes are handled here only.
     */
    private LostItemOnClick lostItemOnClick;

    public void setLostItemOnClick(LostItemOnClick lostItemOnClick) {
        this.lostItemOnClick = lostItemOnClick;
    }

    @Override
    protected void initView() {
        getRootView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        lostAdapter = new LostAdapter(getMainActivity());

        swipe_listView = getRootView().findViewById(R.id.swipe_listView);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Red delete button 70 dp wide, converted to pixels with the display metrics; at
                // density 2.0 that is 140 px.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getMainActivity());
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(0xEA, 0x4E, 0x3D)));
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                        MyApplication.getInstance().getResources().getDisplayMetrics()));
                String title = MyApplication.getInstance().getString(R.string.del_device);
                // Titles longer than five characters are cut to the first five plus "..."; a
                // 13-character "Delete device" would show as "Delet...".
                if (title.length() > 5)
                    title = title.substring(0, 5) + "...";
                deleteItem.setTitle(title);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(16);
                menu.addMenuItem(deleteItem);
            }
        };
        swipe_listView.setMenuCreator(creator);
        swipe_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The listener hears of the removal before the database row is deleted. The record
                // then leaves the local list and the adapter is refreshed from that list.
                LostInfo deleteInfo = lostInfoList.get(position);
                if (lostItemOnClick != null)
                    lostItemOnClick.removeItem(deleteInfo.getId());
                SQLiteDataController.deleteLostInID(deleteInfo.getId());

                lostInfoList.remove(position);
                lostAdapter.setData(lostInfoList);
                return false;
            }
        });
        swipe_listView.setAdapter(lostAdapter);
        swipe_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (lostItemOnClick != null)
                    lostItemOnClick.onItemClick(lostInfoList.get(position));
            }
        });
    }

    /**
     * Before initView has run there is no adapter and the call does nothing; otherwise the list
     * and the adapter are each filled from a separate query of all lost records.
     */
    public void updateLost() {
        if (lostAdapter != null) {
            lostInfoList = new ArrayList<>();
            lostInfoList = SQLiteDataController.getAllLost();
            lostAdapter.setData(SQLiteDataController.getAllLost());
        }
    }

    /**
     * Callbacks for a row tap, which gets the whole record, and for a delete, which gets the
     * record's id.
     */
    public abstract static class LostItemOnClick {
        public abstract void onItemClick(LostInfo lostInfo);

        public abstract void removeItem(int id);
    }
}
