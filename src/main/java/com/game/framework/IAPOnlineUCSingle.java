/*
 * Connects the plugin framework's in-app purchase interface to the UC game SDK, handing SDK setup
 * and version data to the shared UCSingleWrapper singleton. A purchase runs from payForProduct,
 * which checks init and network on the main thread, to getPayOrderId, which fetches an order id
 * from the server over HTTP, and then to payInSDK, which opens the SDK cashier with that id. Every
 * outcome of init, payment and exit is reported through payResult to IAPWrapper.onPayResult, with
 * this object as the adapter. mOrderId is written by the HTTP callback and read when the SDK
 * parameters are built, so it always holds the latest order.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import com.game.Util.SdkHttpListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineUCSingle implements InterfaceIAP {
	/**
	 * Each payInSDK call passes this value through replaceNotifyURL and stores the result back
	 * here, so every replacement after the first works on the previous output.
	 */
	private String notifyUrl = "http://pay.plugin-vendor.example/v5/UCSinglePayNotice/payNotice/";

	private Context mContext;
	private InterfaceIAP mAdapter;
	/**
	 * Stays empty until a server response carries status "ok", and is overwritten for each new
	 * order; getOrderId returns whatever it holds at that moment.
	 */
	private String mOrderId; // 服务器生成的订单号

	private static final int PAYRESULT_EXIT = 30001;

	private String mChannelProductId; // 渠道产品ID

	private static final String LOG_TAG = "IAPOnlineUCSingle";

	public IAPOnlineUCSingle(Context context) {
		mContext = context;
		mAdapter = this;
		mOrderId = "";
		mChannelProductId = "";
		// Init starts from the constructor on the main thread. Its outcome comes back as payResult
		// 5 or 6, and later exit's as PAYRESULT_EXIT, 30002 when cancelled or 6 when it can't run,
		// even though the listener type is ILoginCallback.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	@Override
	public String getOrderId() {
		return mOrderId;
	}

	/**
	 * 获取插件Id
	 */
	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");

		return UCSingleWrapper.getInstance().getPluginId();
	}

	/**
	 * 获取插件版本号
	 */
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");

		return UCSingleWrapper.getInstance().getPluginVersion();
	}

	/**
	 * 获取插件对应的SDK版本号
	 */
	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");

		return UCSingleWrapper.getInstance().getSDKVersion();
	}

	/**
	 * 支付
	 */
	@Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
		LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Init failure is reported as code 1 and a missing network as code 3, and either
				// one stops the purchase before any order request is sent.
				if (!UCSingleWrapper.getInstance().isInited()) {
					payResult(1, "init fail");
					return;
				}

				if (!PluginHelper.networkReachable(mContext)) {
					payResult(3, "Network not available!");
					return;
				}

				getPayOrderId(curCPInfo);
			}
		});
	}

	/**
	 * 查询功能是否支持
	 */
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		boolean ret = false;
		// getMethods lists every public method, inherited ones from Object included, and only
		// names are compared, so "exit", "payResult" or "toString" also return true, whatever
		// their parameters.
		Method[] methods = IAPOnlineUCSingle.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 设置调试模式
	 */
	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	// Private Method

	// 配置开发商信息
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				ILoginCallback listener = new ILoginCallback() {
					@Override
					public void onFailed(int statusCode, String msg) {
						// The failure path ignores the SDK's statusCode and always reports 6,
						// while the success path passes statusCode through unchanged.
						payResult(6, msg);
					}

					@Override
					public void onSuccessed(int statusCode, String result) {
						payResult(statusCode, result);
					}
				};
				// A false return from initSDK is reported as 6 right away, apart from anything the
				// listener later reports.
				if(!UCSingleWrapper.getInstance().initSDK(mContext, curCPInfo,
						mAdapter, listener)){
					payResult(6, "initSDK false");
				}

			}
		});
	}

	// 获取支付流水号
	private void getPayOrderId(final Hashtable<String, String> productInfo) {
		// The Role_Id entry is passed as the user id exactly as stored, or as null when the key is
		// absent.
		String userID = productInfo.get("Role_Id");
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(
				productInfo, userID);
		if (orderInfo == null) {
			payResult(1, "getOrderInfo error");
			return;
		}
		orderInfo.put("plugin_id", this.getPluginId());
		LogD("orderInfo:" + orderInfo.toString());
		// Copies the amount computed by getOrderInfo into the caller's table, so payInSDK's
		// order_amount uses the server-side figure, not the caller's.
		productInfo.put("money", orderInfo
				.get("money"));
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD(msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					// getString and getJSONObject throw when a key is missing, so a response
					// without status, data or order_id ends in the catch block with code 1; any
					// status other than "ok" also gives 1 and keeps the raw response as the
					// message.
					if (status != null && status.equals("ok")) {
						JSONObject dataJsonObj = jsonObject
								.getJSONObject("data");
						mOrderId = dataJsonObj.getString("order_id");
						payInSDK(productInfo);
					} else {
						payResult(1, msg);
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, "getPayOrderId onResponse error");
				}
			}

			@Override
			public void onError() {
				payResult(3, "onError");
			}
		});
	}

	// 调用sdk的支付
	private void payInSDK(final Hashtable<String, String> productInfo) {
		notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
		LogD("notifyUrl:" + notifyUrl);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SDKParams sdkParams = new SDKParams();

				sdkParams.put("app_name", UCSingleWrapper
						.getInstance().getmAppName());
				sdkParams.put("product_name", productInfo
						.get("Product_Name"));
				sdkParams
						.put("order_amount", productInfo.get("money"));// 商品金额
				sdkParams.put("notify_url", notifyUrl);
				sdkParams.put("attach_info",
						productInfo.get("EXT"));
				sdkParams.put("cp_order_id", mOrderId);

				try {
					// mContext must be an Activity for this cast; each of the three SDK exceptions
					// becomes code 1 with its own message, and success comes back through the SDK,
					// not from this call.
					UCGameSdk.defaultSdk().pay(
							(Activity) mContext, sdkParams);// 拉起SDK收银台
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					payResult(1, "传入参数错误");
				} catch (AliLackActivityException e) {
					e.printStackTrace();
					payResult(1, "activity为空");
				} catch (AliNotInitException e) {
					e.printStackTrace();
					payResult(1, "未初始化或正在初始化");
				}
			}
		});
	}

	protected void LogE(String msg, Exception e) {
		// A null exception falls back to the two-argument log call.
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		// Exceptions thrown while logging are caught here and sent to the error log, so a logging
		// failure never interrupts a payment step.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	public void exit() {
		LogD("exit() invoked!");
		// Hands this class's exit code and the cancel code 30002 to the wrapper, which reports the
		// exit outcome.
		UCSingleWrapper.getInstance().exitTheGame(PAYRESULT_EXIT,
				30002);
	}
}
