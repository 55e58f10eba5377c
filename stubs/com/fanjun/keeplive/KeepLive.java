/*
 * Stand-in for the fanjun KeepLive library's entry class, written from this project's caller
 * (BaseBindingActivity.killAppProcess, which clears the notification spec): it only holds the
 * foreground-notification spec; nothing here starts keep-alive services.
 */
package com.fanjun.keeplive;

import com.fanjun.keeplive.config.ForegroundNotification;

public final class KeepLive {
    public static ForegroundNotification foregroundNotification;

    private KeepLive() {
    }

    public static void setForegroundNotification(ForegroundNotification notification) {
        foregroundNotification = notification;
    }
}
