/*
 * Renders lost-device records as rows with an icon, device name, time and a location line. setData
 * replaces the backing list and requests a redraw, and getView binds each row, reusing views
 * through a ViewHolder kept as the tag. The icon comes from a bundled resource when ImageUtil
 * recognises the stored value and from the raw value otherwise. It falls back to the default
 * device icon when the value is empty or the request throws. The location falls back to a
 * latitude/longitude text when no place name is stored.
 */
package com.fenvara.antilost.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.domain.device.LostInfo;
import com.fenvara.antilost.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class LostAdapter extends BaseAdapter {
    /**
     * Empty until setData is called, so no rows show before then.
     */
    private List<LostInfo> lostInfoArrayList = new ArrayList<>();
    private Context context;

    public LostAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LostInfo> lostInfoArrayList) {

        this.lostInfoArrayList = lostInfoArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lostInfoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return lostInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_lost, null);
            holder = new ViewHolder();
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.iv_time = convertView.findViewById(R.id.iv_time);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LostInfo lostInfo = lostInfoArrayList.get(position);
        // The default device icon serves as both placeholder and error image, with the same
        // center-crop and 24-pixel rounded corners as DeviceAdapter.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.device_icon)
                .error(R.mipmap.device_icon)
                .transform(new MultiTransformation<Bitmap>(
                        new CenterCrop(),
                        new RoundedCorners(24)
                ))
                .diskCacheStrategy(DiskCacheStrategy.ALL);


        // iconRequested is true only if an icon request was issued without throwing;
        // otherwise the default icon is loaded below.
        boolean iconRequested = false;
        if (!TextUtils.isEmpty(lostInfo.getDevice_icon())) {
            try {
                // A result of 0 is taken to mean the value names no bundled image. In that case
                // the string itself goes to Glide, which treats it as a path or URL; any non-zero
                // result is loaded as a resource id.
                if (ImageUtil.getImages(lostInfo.getDevice_icon()) == 0) {
                    Glide.with(context)
                            .load(lostInfo.getDevice_icon())
                            .apply(options)
                            .into(holder.iv_icon);
                } else {
                    Glide.with(context)
                            .load(ImageUtil.getImages(lostInfo.getDevice_icon()))
                            .apply(options)
                            .into(holder.iv_icon);
                }

                 iconRequested = true;
            } catch (Exception e) {
                iconRequested = false;
            }
        }

        if (!iconRequested) {
            Glide.with(context)
                    .load(R.mipmap.device_icon)
                    .apply(options)
                    .into(holder.iv_icon);
        }

        holder.tv_name.setText(lostInfo.getDevice_name());
        holder.iv_time.setText(lostInfo.getTime());

        String address = lostInfo.getLocation();
        if (TextUtils.isEmpty(address)) {
            // Example: with no stored location, latitude 22.5 and longitude 113.9 give "<latitude
            // label>:22.5 <longitude label>:113.9". The labels are string resources read through
            // the application instance.
            address = MyApplication.getInstance().getString(R.string.latitude)
                    + ":"
                    + lostInfo.getLatitude()
                    + " "
                    + MyApplication.getInstance().getString(R.string.longitude)
                    + ":"
                    + lostInfo.getLongitude();
        }

        holder.tv_address.setText(address);

        return convertView;
    }


    public static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
        /**
         * Despite its prefix, iv_time is a TextView and shows the record's time text.
         */
        TextView iv_time;
        TextView tv_address;
    }
}
