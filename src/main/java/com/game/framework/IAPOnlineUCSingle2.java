/*
 * Connects the plugin framework's in-app purchase interface to the UC game SDK, doing SDK init
 * itself and keeping its own init flag and version constants. The constructor calls
 * configDeveloperInfo, which reads the partner name and app id, then on the main thread registers
 * eventReceiver, starts initSdk with the game id and orientation, and hooks activity destruction
 * to unregister the receiver. SDK events reach eventReceiver, which sets isInited and turns each
 * event into a payResult code. Purchases go from payForProduct through getPayOrderId (server order
 * id) to payInSDK (SDK cashier), and the final payment result comes back only as receiver events 7
 * or 8.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.game.Util.SdkHttpListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineUCSingle2 implements InterfaceIAP {
	private static final String PLUGIN_ID = "176";
	private static final String CMCC_ID = "95";
	private static final String SDK_VERSION = "4.9.5.4_2.0.8.1";
	private final static String PLUGIN_VERSION = "2.1.5_4.9.5.4_2.0.8.1";

	// 服务器的通知地址
	private String notifyUrl = "http://pay.plugin-vendor.example/v5/UCSinglePayNotice/payNotice/";
	/**
	 * Set from ProtocolParternName and read by getPluginId; it is null when the key is absent,
	 * which the constant-first equals check handles.
	 */
	private String ParternName = "";
	private String mAppName;
	private static final int PAYRESULT_EXIT = 30001;
	private static final String LOG_TAG = "IAPOnlineUCSingle";
	private Context mContext;
	private InterfaceIAP mAdapter;
	private boolean mDebug;
	/**
	 * Only onInitSucc sets this, and nothing clears it; until that event arrives, payForProduct
	 * rejects every purchase with code 1.
	 */
	private boolean isInited = false;
	/**
	 * Stays null until a server response carries status "ok", so getOrderId returns null before
	 * the first order.
	 */
	private String mOrderId = null;
	private String UCSingleAppID = "";

	public IAPOnlineUCSingle2(Context context) {
		mContext = context;
		mDebug = false;
		mAdapter = this;
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	// 配置开发商信息
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
		// These two reads run in the constructor's thread before the runnable is posted, so
		// getPluginId already sees the partner name when the constructor returns.
		ParternName = curCPInfo.get("ProtocolParternName");
		UCSingleAppID = curCPInfo.get("UCSingleAppID");
		LogD("getApplicationOrientation = "
				+ PluginHelper.getApplicationOrientation());

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				boolean isLandscape = "landscape".equals(PluginHelper
						.getApplicationOrientation());
				// Unlike the two fields above, this is only set once the runnable runs; payInSDK
				// sends it as app_name.
				mAppName = curCPInfo.get("UCSingleAppName");

				// A missing app id reports 6 and returns before the receiver is registered, so no
				// init event arrives and isInited stays false. A non-numeric id makes parseInt
				// throw NumberFormatException, which nothing here catches.
				if (UCSingleAppID == null) {
					LogD("UCSingleAppID is null");
					payResult(6, "UCSingleAppID is null");
					return;
				}
				// 注册数据监听
				UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

				// 创建初始化参数信息类
				GameParamInfo gpi = new GameParamInfo();
				gpi.setGameId(Integer.parseInt(UCSingleAppID)); // 游戏的gameId,int类型。
				// 游戏方向：横屏传入UCOrientation.LANDSCAPE，竖屏传入UCOrientation.PORTRAIT。
				gpi.setOrientation(isLandscape ? UCOrientation.LANDSCAPE
						: UCOrientation.PORTRAIT);
				// 设置初始化参数信息,初始化UCSDK
				SDKParams sdkParams = new SDKParams();
				sdkParams.put("gameParams", gpi);// 传入游戏信息

				try {
					// A missing activity is reported as 6, but the method still goes on to install
					// the activity callback below.
					UCGameSdk.defaultSdk().initSdk((Activity) mContext,
							sdkParams);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
					payResult(6, e.getMessage());
				}

				// Activity销毁时注销监听
				PluginWrapper
						.setActivityCallback(new IActivityCallback() {
							@Override
							public void onActivityResult(int requestCode, int resultCode,
									Intent data) {

							}

							@Override
							public void onStop() {

							}

							@Override
							public void onResume() {

							}

							@Override
							public void onRestart() {

							}

							@Override
							public void onPause() {

							}

							@Override
							public void onNewIntent(Intent intent) {

							}

							@Override
							public void onDestroy() {
								UCGameSdk.defaultSdk().unregisterSDKEventReceiver(
										eventReceiver);
							}
						
				});
				}
		});
	}

	// 支付
	@Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
		LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				if (!isInited) {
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

	@Override
	public String getOrderId() {
		LogD("getPluginVersion() invoked!");

		return mOrderId;
	}

	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!");
		boolean ret = false;
		Method[] methods = IAPOnlineUCSingle2.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				ret = true;
				break;
			}
		}
		return ret;

	}

	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	@Override
	public String getPluginId() {
		LogD("getPluginVersion() invoked!");

		// Returns CMCC_ID only when the partner name is exactly "CMCC"; any other value, null
		// included, gives PLUGIN_ID.
		return ("CMCC".equals(ParternName) ? CMCC_ID : PLUGIN_ID);
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return PLUGIN_VERSION;
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return SDK_VERSION;
	}

	// 获取支付流水号
	private void getPayOrderId(final Hashtable<String, String> productInfo) {
		String userID = productInfo.get("Role_Id");
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(
				productInfo, userID);
		if (orderInfo == null) {
			payResult(1, "getOrderInfo error");
			return;
		}
		orderInfo.put("plugin_id", this.getPluginId());
		LogD("orderInfo:" + orderInfo.toString());
		// Copies the amount computed by getOrderInfo into the caller's table, so order_amount in
		// payInSDK uses the server-side figure.
		productInfo.put("money", orderInfo
				.get("money"));
		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD(msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					// A missing status, data or order_id makes the getters throw, which leads to
					// code 1 in the catch block. Any status other than "ok" gives code 1 with the
					// raw response as the message.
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
		// Each call rewrites the stored URL with replaceNotifyURL's result, so later calls start
		// from the value already replaced.
		notifyUrl = IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl);
		LogD("notifyUrl:" + notifyUrl);
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SDKParams sdkParams = new SDKParams();

				sdkParams.put("app_name", mAppName);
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
					// becomes code 1, and success is signalled later through event 7.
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

	public void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		// 业务初始化完成通知
		@Subscribe(event = 1)
		private void onInitSucc() {
			isInited = true;
			payResult(5, "init_success");
		}

		// 业务初始化失败通知
		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			payResult(6, data);
		}

		// 充值成功通知
		@Subscribe(event = 7)
		private void onPaySucc(Bundle data) {
			// Puts "result" = "00" into the SDK's bundle before reporting code 0, so the message
			// is the bundle's string form with that entry added.
			data.putString("result", "00");
			payResult(0, data.toString());
		}

		// 充值失败通知
		@Subscribe(event = 8)
		private void onPayFailed(String data) {
			payResult(1, data);
		}

		// 游戏退出通知
		@Subscribe(event = 15)
		private void onExit(String data) {
			payResult(PAYRESULT_EXIT, data);
		}

		// 取消退出通知
		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
			// A cancelled exit is only logged and sends no payResult, so the framework hears
			// nothing from this path.
			LogD("UCGameSdk.defaultSdk().exit_" + data);
		}

	};
}
