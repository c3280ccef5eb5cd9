package com.game.Util;

/**
 * Answer of an HTTP call to the plug-in vendor's server, delivered on the main thread.
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	public void onError();
}
