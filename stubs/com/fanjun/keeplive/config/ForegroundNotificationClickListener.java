/*
 * Stand-in for the KeepLive library's notification click callback, written from this project's
 * caller (MyApplication implements it).
 */
package com.fanjun.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);
}
