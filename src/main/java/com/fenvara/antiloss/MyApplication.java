package com.fenvara.antiloss;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.a.a.a.m;
import com.a.a.a.p;
import com.a.a.s;
import com.baidu.mapapi.SDKInitializer;
import com.c.a.a.b.a.b;
import com.c.a.a.b.c;
import com.c.a.b.f_2;
import com.c.a.b.g_2;
import com.c.a.b.h;
import com.c.a.b.j;
import com.fenvara.antiloss.util.NetworkUtils;
import com.fenvara.antiloss.util.StorageConfig;
import com.fenvara.antilost.R;

import java.io.File;

public class MyApplication extends Application {
	public boolean initialized = true;
	private static MyApplication instance = null;

	public static MyApplication getInstance() {
		return instance;
	}

	public static com.c.a.b.d_2 displayOptions;
	public static com.c.a.b.d_2 roundedDisplayOptions;
	public boolean active = true;

	private void initImageLoader(Context context) {
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		c mMemoryCache = null;
		if (Build.VERSION.SDK_INT >= 9) {
			mMemoryCache = new b(memCacheSize);
		} else {
			mMemoryCache = new com.c.a.a.b.a.c(memCacheSize);
		}
		displayOptions = new f_2().a(Bitmap.Config.RGB_565).b(true).c(true).a(true).a(R.mipmap.icon)
				.b(R.mipmap.icon).a();
		roundedDisplayOptions = new f_2().a(Bitmap.Config.RGB_565).b(true).c(true).a(new com.c.a.b.c.b(10)).a(false).a(R.mipmap.icon).b(R.mipmap.icon).a();
		h configuration = new j(context).a(roundedDisplayOptions).a().a(new com.c.a.a.a.a.b(new File(StorageConfig.imageCacheDir))).a(mMemoryCache).a(com.c.a.b.a.h.LIFO).b(3).a(3).b();
		g_2.a().a(configuration);
	}

	private s requestQueue = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initRequestQueue();
		initBaiduMap();
		initImageLoader(getApplicationContext());
		fetchBleFilters();
	}

	private void initRequestQueue() {
		instance = this;
		requestQueue = p.a(this);
	}

	private void initBaiduMap()
	{
		SDKInitializer.initialize(this);
	}
	
	public void fetchBleFilters() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			// request method 0 (GET)
			m request = new m(0, "http://www.vendor.example:8080/backend/api/device/getBleFilters?appCode=anti-loss", null, new BleFilterResponseListener(this), new BleFilterErrorListener(this));
			requestQueue.a(request);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (requestQueue != null) {
			requestQueue = null;
		}

	}

	String text = "";
}
