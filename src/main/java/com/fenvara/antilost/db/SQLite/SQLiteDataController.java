/*
 * Stores and reads lost-device records in the lost_tb table through the SQLiteOperator singleton.
 * addLost writes one row from a LostInfo, deleteLostInID removes a row by its key, and getAllLost
 * turns every row back into LostInfo objects, newest first.
 */
package com.fenvara.antilost.db.SQLite;

import android.database.Cursor;

import com.fenvara.antilost.domain.device.LostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the lost_tb table. All storage goes through the shared SQLiteOperator
 * instance.
 */
public class SQLiteDataController {

    public static void addLost(LostInfo info) {
        String sql = "insert into lost_tb(device_address,device_name,device_icon,latitude,longitude,location,time) values(?,?,?,?,?,?,?)";
        // execSQL binds the array to the ? placeholders by position, so its order must match the
        // column list in the statement; insertBySql prints any error instead of throwing it.
        SQLiteOperator.getInstance().insertBySql(sql, new String[]{info.getDevice_address(), info.getDevice_name(), info.getDevice_icon(), info.getLatitude(), info.getLongitude(), info.getLocation(), info.getTime()});
    }

    public static void deleteLostInID(int id) {
        String sql = "delete from lost_tb where id=?";
        SQLiteOperator.getInstance().deleteBySql(sql,new String[]{String.valueOf(id)});
    }

    public static List<LostInfo> getAllLost() {
        List<LostInfo> lostInfos=new ArrayList<>();
        // id is autoincrement, so descending id order lists the most recently added records first.
        Cursor cursor = SQLiteOperator.getInstance().queryBySql("select id,device_address,device_name,device_icon,latitude,longitude,location,time from lost_tb order by id DESC", null);
        // queryBySql returns null when the query throws; that case yields an empty list, as does a
        // table with no rows.
        if (cursor == null) {
            return lostInfos;
        }
        while (cursor.moveToNext()){
            LostInfo lostInfo=new LostInfo();
            // Columns are looked up by name, so their order in the select does not matter, but
            // each name read here must appear in the select.
            lostInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
            lostInfo.setDevice_address(cursor.getString(cursor.getColumnIndex("device_address")));
            lostInfo.setDevice_name(cursor.getString(cursor.getColumnIndex("device_name")));
            lostInfo.setDevice_icon(cursor.getString(cursor.getColumnIndex("device_icon")));
            lostInfo.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            lostInfo.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            lostInfo.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            lostInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
            lostInfos.add(lostInfo);
        }
        // The cursor is owned by this method and is closed only after every row has been copied
        // out.
        cursor.close();
        return lostInfos;
    }
}
