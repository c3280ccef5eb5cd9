/*
 * Posts info as a form to the AccessTokenURL parameter; the listener gets the answer on the main
 * thread.
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class UserWrapper {
	public static void getAccessToken(Context context,
			Hashtable<String, String> info, SdkHttpListener listener) {
		PluginHelper.httpPost(PluginHelper.getParamsInfo().get("AccessTokenURL"),
				info, listener);
	}
}
