/*
 * Sets up process-wide state when the app starts. onCreate first stores this instance for
 * getInstance, then installs the logger and builds the shared foreground notification. It then
 * configures toasts and creates the BLE data and sound singletons early. The notification lives in
 * a static field and, when tapped, opens MainActivity in a new task; both it and the instance stay
 * null until onCreate has run.
 */
package com.fenvara.antilost;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.hjq.toast.ToastUtils;
import com.fenvara.antilost.ble.UUID.BleCodeToDataUtil;
import com.fenvara.antilost.ui.activity.MainActivity;
import com.fenvara.antilost.util.SoundPoolMgr;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

public class MyApplication extends Application {
    /**
     * Set by init at the very start of onCreate; getInstance returns null before that.
     */
    private static MyApplication UNIQUE_INSTANCE;
    public static ForegroundNotification foregroundNotification;
    public boolean isFromBackground = true;

    public static MyApplication getInstance() {
        return UNIQUE_INSTANCE;
    }

    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    private void init() {
        UNIQUE_INSTANCE = this;
    }

    private void initForegroundNotification() {
        // The field is static, so this check builds the notification at most once per process.
        if (foregroundNotification == null) {
            foregroundNotification = new ForegroundNotification(getString(R.string.app_name), getString(R.string.running), R.mipmap.icon, new ForegroundNotificationClickListener() {
                @Override
                public void foregroundNotificationClick(Context context, Intent intent) {
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // The click is handled from the application context rather than an activity,
                    // so NEW_TASK is required for startActivity to open MainActivity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        init();
        initLog();
        initForegroundNotification();

        ToastUtils.init(this);
        ToastUtils.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 400);
        // Called only so the singletons are created now; the returned instances are not used here.
        BleCodeToDataUtil.getInstance();
        SoundPoolMgr.getInstance();
    }

    private void initLog() {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .methodCount(2)
                .methodOffset(7)
                .build();
        // Because isLoggable always returns true, every priority is logged in every build type.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });
    }

    @Override
    public void onTerminate() {
        Log.i("MyApplication", "onTerminate");
        super.onTerminate();
    }
}
