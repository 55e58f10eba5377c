/*
 * Stand-in for the ToastUtils of the hjq toast library, written from this project's callers
 * (MyApplication, MyToast): it hands each message on to android.widget.Toast on the main thread,
 * at the gravity and offsets last set.
 */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;
    private static Handler handler;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset;
    private static int yOffset;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void show(final CharSequence text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        });
    }
}
