/*
 * Shows BleDevice rows, each with an icon, name, status text and signal-strength image, and tints
 * a row red in two alarm states. setData swaps in the list and triggers a redraw. getView then
 * binds each row and reuses inflated views through a ViewHolder kept as the view's tag. Taps on a
 * row's setting and status texts are passed by position to the DeviceAdapterOnClick given to the
 * constructor; if that is null, taps do nothing.
 */
package com.fenvara.antilost.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvara.antilost.R;
import com.fenvara.antilost.domain.device.BleDevice;
import com.fenvara.antilost.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before setData is called. setData keeps the caller's
     * list object itself, so later edits to it show only after another notifyDataSetChanged.
     */
    private List<BleDevice> bleDeviceList = new ArrayList<>();
    private Context context;
    private DeviceAdapterOnClick deviceAdapterOnClick;

    public DeviceAdapter(Context context, DeviceAdapterOnClick deviceAdapterOnClick) {
        this.deviceAdapterOnClick = deviceAdapterOnClick;
        this.context = context;
    }

    public void setData(List<BleDevice> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow a device across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only new rows inflate the layout and look up their child views. Recycled rows read the
        // cached holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_device, null);
            holder = new ViewHolder();
            holder.rel = convertView.findViewById(R.id.rel);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_setting = convertView.findViewById(R.id.tv_setting);
            holder.tv_status = convertView.findViewById(R.id.tv_status);
            holder.iv_rssi = convertView.findViewById(R.id.iv_rssi);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BleDevice bleDevice = bleDeviceList.get(position);
        // The device's default icon resource is shown both while loading and on failure. Each
        // image is center-cropped, then given 24-pixel rounded corners, and both source and result
        // are cached on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(ImageUtil.getImages(bleDevice.getDefault_icon()))
                .error(ImageUtil.getImages(bleDevice.getDefault_icon()))
                .transform(new MultiTransformation<Bitmap>(
                        new CenterCrop(),
                        new RoundedCorners(24)
                ))
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // 图标
        if (!TextUtils.isEmpty(bleDevice.getCustomize_icon())) {
            // 自定义图标
            Glide.with(context)
                    .load(bleDevice.getCustomize_icon())
                    .apply(options)
                    .into(holder.iv_icon);

        } else {
            // With no custom icon, the default resource is loaded directly, so the placeholder,
            // the error image and the result are the same picture.
            Glide.with(context)
                    .load(ImageUtil.getImages(bleDevice.getDefault_icon()))
                    .apply(options)
                    .into(holder.iv_icon);
        }

        // 名称
        holder.tv_name.setText(bleDevice.getDevice_finally_name());

        // 蓝牙状态
        holder.tv_status.setText(bleDevice.getStaticText());

        // 信号强度
        holder.iv_rssi.setImageResource(ImageUtil.getImages(bleDevice.getRssiImg()));

        // 状态为 4 或 5 时 red bg
        if (bleDevice.getStatus() == BleDevice.DEVICE_DOUBLE_ALARM
                || bleDevice.getStatus() == BleDevice.DEVICE_DISCONNECT_ALARM) {
            holder.rel.setBackgroundColor(Color.argb(0xFF, 0xFF, 0x00, 0x00));
        } else {
            // Rows are recycled, so the background must be reset to transparent here. Without
            // this, a view last used for an alarming device would stay red for a device in any
            // other state.
            holder.rel.setBackgroundColor(Color.argb(0x00, 0, 0, 0));
        }


        // 设置事件
        holder.tv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each getView call installs a fresh listener that captures the position just
                // bound, so a recycled view reports its current row.
                if (deviceAdapterOnClick != null) {
                    deviceAdapterOnClick.deviceAdapterSettingOnclick(position);
                }
            }
        });

        holder.tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceAdapterOnClick != null) {
                    deviceAdapterOnClick.deviceAdapterStatusOnclick(position);
                }
            }
        });

        return convertView;
    }


    public static class ViewHolder {
        RelativeLayout rel;
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_setting;
        TextView tv_status;
        ImageView iv_rssi;
    }

    /**
     * Callers subclass this and pass it to the constructor; both callbacks receive the tapped
     * row's adapter position.
     */
    public abstract static class DeviceAdapterOnClick {
        abstract public void deviceAdapterSettingOnclick(int position);

        abstract public void deviceAdapterStatusOnclick(int position);
    }


}
