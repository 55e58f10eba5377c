/*
 * Shows a list of PermissionInfo entries as rows, each with an icon, a title, a description and
 * two tappable images. Taps are passed to a PermissionAdapterOnClick callback along with the row's
 * position. Callers supply new data through updateData, which swaps the list and asks the attached
 * list view to redraw. getCount, getItem and getView all read that same list, so a position handed
 * to the callback indexes into whichever list was supplied last.
 */
package com.fenvara.antilost.util.permission;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvara.antilost.R;
import com.fenvara.antilost.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before the first updateData call.
     */
    private List<PermissionInfo> permissionInfoList = new ArrayList<>();
    /**
     * May be null; each click handler checks it first, and a tap then does nothing.
     */
    private PermissionAdapterOnClick permissionAdapterOnClick;
    private Context context;

    public PermissionAdapter(Context context, PermissionAdapterOnClick permissionAdapterOnClick) {
        this.permissionAdapterOnClick = permissionAdapterOnClick;
        this.context = context;
    }

    public void updateData(List<PermissionInfo> permissionInfos) {
        // Keeps the caller's list object itself, so later changes to that list reach the screen
        // only after another notifyDataSetChanged.
        this.permissionInfoList = permissionInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return permissionInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return permissionInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same entry only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered; the holder kept in the tag
            // spares findViewById lookups on reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_permission, null);
            holder = new ViewHolder();
            holder.iv_permission_icon = convertView.findViewById(R.id.iv_permission_icon);
            holder.tv_permission_title = convertView.findViewById(R.id.tv_permission_title);
            holder.tv_permission_content = convertView.findViewById(R.id.tv_permission_content);
            holder.iv_permission_details = convertView.findViewById(R.id.iv_permission_details);
            holder.tv_permission_open = convertView.findViewById(R.id.tv_permission_open);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PermissionInfo permissionInfo = permissionInfoList.get(position);
        // The icon field holds a name, which ImageUtil.getImages turns into the drawable resource
        // id given to the image view.
        holder.iv_permission_icon.setImageResource(ImageUtil.getImages(permissionInfo.getPermission_icon()));
        holder.tv_permission_title.setText(permissionInfo.getPermission_title());
        holder.tv_permission_content.setText(permissionInfo.getPermission_content());

        // Listeners are set again on every bind and replace those from an earlier position, so a
        // recycled row reports its current position.
        holder.iv_permission_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionAdapterOnClick != null) {
                    permissionAdapterOnClick.permissionDetailsOnclick(position);
                }
            }
        });

        holder.tv_permission_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionAdapterOnClick != null) {
                    permissionAdapterOnClick.permissionOpenOnclick(position);
                }
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        ImageView iv_permission_icon;
        TextView tv_permission_title;
        TextView tv_permission_content;
        ImageView iv_permission_details;
        ImageView tv_permission_open;
    }

    /**
     * permissionOpenOnclick fires from the open image and permissionDetailsOnclick from the
     * details image, each with the tapped row's position.
     */
    public static abstract class PermissionAdapterOnClick {
        public abstract void permissionOpenOnclick(int position);

        public abstract void permissionDetailsOnclick(int position);
    }
}
