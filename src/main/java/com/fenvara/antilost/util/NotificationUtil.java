/*
 * Posts a notification that uses the app name as its title and the given text as its body, built
 * from the application context. On Android O and later it first registers a high-importance
 * channel. Each post takes the next id from a static counter. Tapping the notification starts
 * MainActivity in a new task and dismisses it.
 */
package com.fenvara.antilost.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvara.antilost.MyApplication;
import com.fenvara.antilost.R;
import com.fenvara.antilost.ui.activity.MainActivity;

/**
 * 设备事件通知(连接、断开、查找手机), 点击打开 MainActivity
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "device_event";
    // 每条通知用新的 id, 不互相覆盖
    private static int notificationId = 1;

    public static void sendNotification(String content) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so
            // registering it on every post is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with the same intent makes every notification share one PendingIntent,
        // which FLAG_UPDATE_CURRENT refreshes; an explicit mutability flag is required from
        // Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.mipmap.icon)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Post-increment, so the first call uses id 1, the next uses 2, and so on.
        manager.notify(notificationId++, builder.build());
    }
}
