package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.util.Hashtable;

public class IAPWrapper {
	/** The host's listener for every IAP plug-in's results. */
	public interface PayResultListener {
		public void onPayResult(InterfaceIAP plugin, int code, String msg);
	}

	private static PayResultListener sResultListener = null;

	public static void setResultListener(PayResultListener listener) {
		sResultListener = listener;
	}

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		if (sResultListener != null) {
			sResultListener.onPayResult(plugin, code, msg);
		}
	}

	/**
	 * The order for the order server: the product's fields, the user id and "money", the product's
	 * price; null when Product_Price is missing or not a positive number.
	 */
	public static Hashtable<String, String> getOrderInfo(
			Hashtable<String, String> productInfo, String userID) {
		String price = productInfo.get("Product_Price");
		try {
			if (price == null || !(Double.parseDouble(price) > 0)) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		if (userID != null) {
			orderInfo.put("user_id", userID);
		}
		orderInfo.put("money", price);
		return orderInfo;
	}

	public static void getPayOrderId(Context context,
			Hashtable<String, String> orderInfo, SdkHttpListener listener) {
		PluginHelper.httpPost(PluginHelper.getParamsInfo().get("OrderServerURL"),
				orderInfo, listener);
	}

	public static String replaceNotifyURL(Class<?> pluginClass, String url) {
		String notifyUrl = PluginHelper.getParamsInfo().get("NotifyURL");
		return notifyUrl == null ? url : notifyUrl;
	}
}
