/*
 * Stand-in for the KeepLive library's JobHandlerService, written from this project's caller
 * (BaseBindingActivity.killAppProcess stops it): a plain service that nothing here starts.
 */
package com.fanjun.keeplive.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JobHandlerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
