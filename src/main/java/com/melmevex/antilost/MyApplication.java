/*
 * Sets up the process-wide services when the app starts: a Volley request queue, the map SDK and
 * Universal Image Loader with two shared display option sets. It then asks a server for a BLE
 * filter string and keeps it in a field that getBleFilters reads. The fetch is asynchronous and
 * only runs when a network is available, so bleFilters stays empty until a response with a
 * "filters" key arrives. getInstance returns null until onCreate has run initVolley, and
 * fetchBleFilters needs the queue that initVolley creates.
 */
package com.melmevex.antilost;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.b.a.a.b.a.b;
import com.b.a.a.b.c;
import com.baidu.mapapi.SDKInitializer;
import com.fenvara.antilost.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melmevex.antilost.util.NetworkUtils;
import com.melmevex.antilost.util.RecordPaths;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
	/**
	 * Assigned in initVolley, not in a constructor, so any static caller running before onCreate
	 * gets null.
	 */
	private static MyApplication instance = null;

	public boolean connectionEnabled = true;
	public boolean scanEnabled = true;
	/**
	 * Empty until the first successful fetch. A failed request or a response without "filters"
	 * leaves the previous value in place.
	 */
	private String bleFilters = "";

	/**
	 * Created by initVolley. fetchBleFilters adds to it, so the fetch has to run after initVolley.
	 */
	private RequestQueue requestQueue = null;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Both option sets are static and stay null until initImageLoader runs. DeviceInfoActivity
	 * passes displayOptions when it shows a stored icon.
	 */
	public static DisplayImageOptions displayOptions;
	public static DisplayImageOptions roundDisplayOptions;

	// 使用Universal-Image-Loader做内存处理
	private void initImageLoader(Context context) {
		// One fifth of the maximum heap in bytes. For example, a 256 MB limit gives 268435456 / 5
		// = 53687091 bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 5);
		c memoryCache = null;
		// The memory cache class is chosen by API level, with GINGERBREAD (API 9) as the
		// threshold. Both branches get the same size.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new b(cacheSize);
		} else {
			memoryCache = new com.b.a.a.b.a.c(cacheSize);
		}

		// UIL 初始化
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.b(true)
				.c(true)
				.a(true)
				.a(R.mipmap.icon)
				.b(R.mipmap.icon).build();

		// Same base as displayOptions plus a RoundedBitmapDisplayer with a 10-pixel corner radius.
		// This set becomes the loader default below, so displayImage calls without options come
		// out rounded.
		roundDisplayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.b(true)
				.c(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.a(false)
				.a(R.mipmap.icon)
				.b(R.mipmap.icon).build();

		// Disk cache lives in RecordPaths.RECORD_DIR; LIFO order loads the most recently requested
		// images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(roundDisplayOptions).a()
				.diskCache(new UnlimitedDiskCache(new File(RecordPaths.RECORD_DIR)))
				.memoryCache(memoryCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO).b(3).a(3).build();
		// Must complete before any ImageLoader.displayImage call. Activities depend on it having
		// run in onCreate.
		ImageLoader.getInstance().init(config);
	}

	private void initVolley() {
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
	}

	private void initMap() {
		SDKInitializer.initialize(this);
	}

	public String getBleFilters() {
		return bleFilters;
	}

	/**
	 * Does nothing when offline and never retries, so bleFilters can stay empty for the whole
	 * process. Volley delivers the listeners on the main thread after the request finishes, so
	 * getBleFilters called right after this returns still sees the old value.
	 */
	public void fetchBleFilters() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
					"http://127.0.0.1:8080/smartadmin/api/device/getBleFilters?appCode=anti-loss", null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.i("volley", jsonObject.toString());
							try {
								// get throws JSONException when the key is missing, which leaves
								// bleFilters unchanged. toString gives the value's JSON text, so
								// an array arrives as its bracketed string form.
								bleFilters = jsonObject.get("filters").toString();
								Log.d("volley", "filters :" + bleFilters);
							} catch (JSONException e) {
								Log.e("volley", "filter error:" + e.getMessage());
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					volleyError.printStackTrace();
				}
			});
			requestQueue.add(jsonObjectRequest);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs first because it assigns instance and creates the queue that fetchBleFilters uses
		// three lines later.
		initVolley();
		initMap();
		initImageLoader(getApplicationContext());
		fetchBleFilters();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			builder.detectFileUriExposure();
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
}
