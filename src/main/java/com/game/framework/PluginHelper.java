/*
 * Keeps the developer parameters loaded from the classpath resource developer_info.properties,
 * which PluginWrapper.init triggers, and offers helpers for network state, screen orientation, the
 * build's debug flag, logging and a form POST. IAPWrapper and UserWrapper send their server calls
 * through httpPost, taking the URLs from these parameters. getApplicationOrientation reads the
 * Activity that PluginWrapper.init stored, so it needs init to have run first.
 */
package com.game.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.Da.TigerGame.MyTD.BuildConfig;
import com.game.Util.SdkHttpListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class PluginHelper {
	private static final String PARAMS_FILE = "/developer_info.properties";
	/**
	 * Replaced whole on each load rather than cleared, so edits made to the map getParamsInfo
	 * returns (the tests make such edits) change the live parameters until the next load.
	 */
	private static Hashtable<String, String> sParamsInfo = new Hashtable<String, String>();

	// 开发商信息, read again each time the host hands its Activity in
	static void loadParamsInfo() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		try (InputStream in = PluginHelper.class.getResourceAsStream(PARAMS_FILE)) {
			Properties properties = new Properties();
			properties.load(in);
			for (String key : properties.stringPropertyNames()) {
				info.put(key, properties.getProperty(key));
			}
		} catch (Exception e) {
			LogE("PluginHelper", "cannot read " + PARAMS_FILE, e);
		}
		// Set even after a failed read: a missing resource makes getResourceAsStream give null,
		// properties.load then throws, and the map stays empty, so every get returns null.
		sParamsInfo = info;
	}

	public static Hashtable<String, String> getParamsInfo() {
		return sParamsInfo;
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, so the answer is false.
		return info != null && info.isConnected();
	}

	public static String getApplicationOrientation() {
		int orientation = PluginWrapper.sActivity.getResources()
				.getConfiguration().orientation;
		// Anything but landscape, including an undefined orientation, counts as portrait.
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
				: "portrait";
	}

	public static boolean getDebugModeStatus() {
		return BuildConfig.DEBUG;
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	// POSTs the params as a form to url off the main thread; the answer comes on the main thread.
	static void httpPost(final String url, final Hashtable<String, String> params,
			final SdkHttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder form = new StringBuilder();
				String body = null;
				try {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						// Example: {a=1, b=x y} becomes a=1&b=x+y, in the Hashtable's iteration
						// order rather than insertion order.
						form.append(form.length() == 0 ? "" : "&")
								.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form.toString().getBytes("UTF-8"));
					}
					// Any status other than 200 leaves body null, so the listener gets onError
					// even if the server sent a body.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						try (InputStream in = conn.getInputStream()) {
							body = new String(in.readAllBytes(), "UTF-8");
						}
					}
				} catch (Exception e) {
					LogE("PluginHelper", "httpPost " + url + " failed", e);
				}
				final String response = body;
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// A 200 with an empty body gives "" and goes to onResponse, not onError; a
						// null url throws in new URL, is caught above and ends here as onError.
						if (response == null) {
							listener.onError();
						} else {
							listener.onResponse(response);
						}
					}
				});
			}
		}).start();
	}
}
