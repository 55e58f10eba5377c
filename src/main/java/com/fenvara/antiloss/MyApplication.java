/*
 * Sets up process-wide services when the application starts. onCreate runs four steps in a fixed
 * order: it stores the singleton and builds the Volley request queue, initializes the Baidu map
 * SDK, configures the shared ImageLoader, and then requests BLE filters. The last step depends on
 * the first, because fetchBleFilters adds its request to requestQueue. The two static display
 * option sets are built during image loader setup and stay null until then.
 */
package com.fenvara.antiloss;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.a.a.a.m;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.c.a.a.b.a.b;
import com.c.a.a.b.c;
import com.fenvara.antiloss.util.NetworkUtils;
import com.fenvara.antiloss.util.StorageConfig;
import com.fenvara.antilost.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class MyApplication extends Application {
	public boolean initialized = true;
	/**
	 * Assigned in initRequestQueue during onCreate, so getInstance returns null if it is called
	 * before the application has been created.
	 */
	private static MyApplication instance = null;

	public static MyApplication getInstance() {
		return instance;
	}

	public static DisplayImageOptions displayOptions;
	public static DisplayImageOptions roundedDisplayOptions;
	public boolean active = true;

	private void initImageLoader(Context context) {
		// The memory cache gets one fifth of the maximum heap. For example, a 256 MB maximum
		// (268435456 bytes) gives 53687091 bytes after the int cast.
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		c memoryCache = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new b(memCacheSize);
		} else {
			memoryCache = new com.c.a.a.b.a.c(memCacheSize);
		}
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).b(true).c(true).a(true).a(R.mipmap.icon)
				.b(R.mipmap.icon).build();
		// These options round corners with a radius of 10 and use the same icon as the other
		// option set. The configuration below makes them the loader's default.
		roundedDisplayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).b(true).c(true).displayer(new RoundedBitmapDisplayer(10)).a(false).a(R.mipmap.icon).b(R.mipmap.icon).build();
		// With LIFO processing, the most recently queued image loads run first. The disk cache
		// lives in StorageConfig.imageCacheDir and has no size limit.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(roundedDisplayOptions).a().a(new UnlimitedDiskCache(new File(StorageConfig.imageCacheDir))).memoryCache(memoryCache).tasksProcessingOrder(QueueProcessingType.LIFO).b(3).a(3).build();
		ImageLoader.getInstance().init(configuration);
	}

	private RequestQueue requestQueue = null;

	@Override
	public void onCreate() {
		super.onCreate();
		initRequestQueue();
		initBaiduMap();
		initImageLoader(getApplicationContext());
		// This must run after initRequestQueue, since it adds a request to requestQueue.
		fetchBleFilters();
	}

	private void initRequestQueue() {
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
	}

	private void initBaiduMap()
	{
		SDKInitializer.initialize(this);
	}
	
	public void fetchBleFilters() {
		// Without a network nothing is queued. The method is public, so callers can run it again
		// later.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			m request = new m(Request.Method.GET, "http://www.vendor.example:8080/backend/api/device/getBleFilters?appCode=anti-loss", null, new BleFilterResponseListener(this), new BleFilterErrorListener(this));
			requestQueue.add(request);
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
