/*
 * Bridges a game-channel SDK to the framework's plugin interfaces. initSDK records settings from
 * cpInfo, then on the main thread registers an event receiver and starts the SDK; after that,
 * login, exit and payment results arrive as SDK events. The event handlers report through the
 * single listener field, which initSDK and userLogin overwrite, so results go to whichever
 * listener was passed last. A login event supplies a token, or a fallback built from the device,
 * which getAccessToken sends to the server; the reply sets isLogined and sUid. initSDK must run
 * first, because the other calls use mContext as the Activity.
 */
package com.game.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.game.Util.SdkHttpListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.json.JSONObject;

public class UCSingleWrapper {

	private static final String LOG_TAG = "UCSingleWrapper";

	private static UCSingleWrapper mInstance = null;

	private static final String PLUGIN_ID = "176";
	private static final String SDK_VERSION = "2.1.5";
	private static final String PLUGIN_VERSION = "4.9.5.4_" + SDK_VERSION;
	private boolean isUCSNeedGuest;
	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;
	private boolean mDebug = false;
	private Context mContext = null;
	private ILoginCallback listener;
	/**
	 * exitTheGame sets these codes, and the exit event handlers read them later; a second
	 * exitTheGame call before the SDK answers changes the codes the first exit reports.
	 */
	private int exitCancelCode;
	private int exitSuccessCode;
	private String ParternName = "";
	private String UCSingleAppID = "";
	// App Name
	private String mAppName = null;

	private boolean isLogined = false;
	private boolean isInited = false;

	private static final String CHANNEL = "UCSingle";

	/**
	 * Set from common.uid of a successful server reply and empty until then.
	 */
	private String sUid = "";
	/**
	 * Holds the SDK login token or the device-derived fallback, and is sent to the server under
	 * the key mToken.
	 */
	private String mToken = "";

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static UCSingleWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new UCSingleWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(final Context context,
			final Hashtable<String, String> cpInfo, Object adapter,
			final ILoginCallback listener) {
		// The adapter is stored even when init has already run, so the user and IAP adapters can
		// come from separate calls; an object implementing both is kept only as the user adapter.
		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser) adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP) adapter;
		}
		if (isInited) {
			return isInited;
		}
		this.listener = listener;
		// Only the exact string true turns on guest login, and a missing key gives false; missing
		// ProtocolParternName or UCSingleAppID keys leave those fields null.
		isUCSNeedGuest = "true".equals(cpInfo.get("UCSNeedGuest"));
		ParternName = cpInfo.get("ProtocolParternName");
		UCSingleAppID = cpInfo.get("UCSingleAppID");
		LogD("getApplicationOrientation = "
				+ PluginHelper.getApplicationOrientation());

		// Set before the SDK reports back, so this flag means init was started, not that it
		// succeeded; each init failure clears it again, so a later initSDK call retries.
		isInited = true;
		mContext = context;
		mDebug = PluginHelper.getDebugModeStatus();
		setActivityCallback();

		// 执行异步操作
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 执行其他初始化操作
				boolean isLandscape = "landscape".equals(PluginHelper
						.getApplicationOrientation());
				mAppName = cpInfo.get("UCSingleAppName");
				// A missing app ID fails init with code 6 and clears isInited, so initSDK can be
				// called again.
				if (UCSingleAppID == null) {
					LogD("UCSingleAppID is null");
					isInited = false;
					listener.onFailed(6,
							"UCSingleAppID is null");
				} else {
					// The receiver is registered before initSdk is called, so its handlers are in
					// place for the events that follow; onDestroy unregisters it.
					UCGameSdk.defaultSdk().registerSDKEventReceiver(
							eventReceiver);
					GameParamInfo gpi = new GameParamInfo();
					// The app ID must be a decimal integer string; for example "1234" becomes game
					// ID 1234.
					gpi.setGameId(Integer.parseInt(UCSingleAppID));
					gpi.setOrientation(isLandscape ? UCOrientation.LANDSCAPE
							: UCOrientation.PORTRAIT);
					SDKParams sdkParams = new SDKParams();
					sdkParams.put("gameParams", gpi);
					try {
						// mContext is cast to Activity, so initSDK must be given an Activity
						// context.
						UCGameSdk.defaultSdk().initSdk((Activity) mContext,
								sdkParams);
					} catch (AliLackActivityException e) {
						e.printStackTrace();
						isInited = false;
						listener.onFailed(6,
								e.getMessage());
					}
				}
			}
		});

		// Returns the flag as it stands after the runnable is posted; whether the runnable has
		// already run depends on runOnMainThread.
		return isInited;
	}

	public void userLogin(final ILoginCallback listener) {
		this.listener = listener;
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				SDKParams params = new SDKParams();
				// The guest setting from cpInfo is passed as the offline_login parameter.
				params.put("offline_login", isUCSNeedGuest);
				try {
					UCGameSdk.defaultSdk()
							.login((Activity) mContext, params);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
					// Failures go with code 5 to the listener just stored in the field, the same
					// code that login failure events use.
					UCSingleWrapper.this.listener.onFailed(
							5,
							"activity is null");
				} catch (AliNotInitException e) {
					e.printStackTrace();
					UCSingleWrapper.this.listener.onFailed(
							5, "未初始化或正在初始化时");
				}
			}
		});
	}

	/**
	 * Sends mToken to the server through UserWrapper and reports to the given listener: code 2
	 * with the reply's ext on success, code 5 on any failure; every path also sets isLogined.
	 */
	public void getAccessToken(final ILoginCallback listener) {

		Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		codeInfo.put("plugin_id", getPluginId());
		codeInfo.put("channel", CHANNEL);
		codeInfo.put("mToken", mToken);
		LogD("getAccessTokenParams:" + codeInfo.toString());

		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					String status = jsonObj.optString("status");
					// Only status "ok" counts as logged in; any other status reads error_no and
					// error from data, so 12 and bad give "error_no=12error=bad".
					if (status != null && status.equals("ok")) {
						isLogined = true;
						sUid = jsonObj.getJSONObject("common").optString("uid");
						String ext = jsonObj.optString("ext");
						if (ext == null) {
							ext = "";
						}
						listener.onSuccessed(2, ext);

					} else {
						isLogined = false;
						String errorCode = jsonObj.getJSONObject("data")
								.optString("error_no");
						String error = jsonObj.getJSONObject("data").optString(
								"error");
						listener.onFailed(5,
								"error_no=" + errorCode + "error=" + error);
					}
				} catch (Exception e) {
					// A reply that is not JSON, or lacks the common or data object its branch
					// reads, ends here with code 5 and the login flag cleared.
					LogE("getAccessToken response error", e);
					isLogined = false;
					listener.onFailed(5,
							"getAccessToken error");
				}
			}

			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5,
						"getAccessToken onError");
			}
		});
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}

	public String getUserID() {
		return sUid;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Only onDestroy does anything here: it unregisters the receiver that initSDK registered.
	 */
	protected void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {

			}

			@Override
			public void onPause() {

			}

			@Override
			public void onResume() {

			}

			@Override
			public void onDestroy() {
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(
						eventReceiver);
			}

			@Override
			public void onNewIntent(Intent intent) {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onRestart() {
			}
		});

	}

	/** 退出游戏 */
	public void exitTheGame(int successCode, int cancelCode) {
		exitCancelCode = cancelCode;
		exitSuccessCode = successCode;
		LogD("exitTheGame() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					UCGameSdk.defaultSdk().exit((Activity) mContext, null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
					LogD("activity is null");
					// Exit errors are reported as failures with the cancel code, while the SDK's
					// cancel event is reported as a success with that same code.
					listener.onFailed(exitCancelCode, "activity is null");
				} catch (AliNotInitException e) {
					e.printStackTrace();
					LogD("SDK is not init");
					listener.onFailed(exitCancelCode, "SDK is not init");
				}
				
			}
		});
	}

	/**
	 * Uses the two-argument log call when no exception is given.
	 */
	protected void LogE(String msg, Exception e) {
		if (null == e)
			PluginHelper.LogE(LOG_TAG, msg);
		else
			PluginHelper.LogE(LOG_TAG, msg, e);
	}

	/**
	 * A logging failure goes to LogE instead of being thrown to the caller.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
	
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		
		@Subscribe(event = 1)
		private void onInitSucc() {
			// Confirms the flag set in initSDK and reports success with code 5 and the message
			// init_success.
			isInited = true;
			listener.onSuccessed(5, "init_success");
		}
		
		@Subscribe(event = 2)
		private void onInitFailed(final String data) {
			// Clears the flag so a later initSDK call starts init again.
			isInited = false;
			listener.onFailed(6, data);
		}
		
		// Success adds result "00" to the SDK bundle and passes its string form with code 0, and
		// failure passes the SDK message with code 1; both cast mIAPAdapter, so initSDK must have
		// received an IAPOnlineUCSingle adapter.
		@Subscribe(event = 7)
		private void onPaySucc(Bundle bundle) {
			bundle.putString("result", "00");
			((IAPOnlineUCSingle) mIAPAdapter).payResult(0, bundle.toString());
		}
		
		@Subscribe(event = 8)
		private void onPayFailed(String msg) {
			((IAPOnlineUCSingle) mIAPAdapter).payResult(1, msg);
		}
		
		@Subscribe(event = 15)
		private void onExit(String data) {
			// Exit is reported with the success code given to exitTheGame, a cancel with the
			// cancel code.
			listener.onSuccessed(exitSuccessCode, data);
		}
		
		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
			LogD("UCGameSdk.defaultSdk().exit_"+data);
			listener.onSuccessed(exitCancelCode, data);
		}
		
		@Subscribe(event = 4)
		private void onLoginSucc(String data) {
			mToken = data;
			// A null or empty token is replaced with the MD5 hex of the device serial followed by
			// the Android ID string; if MD5 is unavailable, the serial alone is used.
			if (mToken == null || mToken.isEmpty()) {
				try {
					mToken = toMD5(Build.SERIAL
							+ Settings.System.getString(
									mContext.getContentResolver(),
									Settings.Secure.ANDROID_ID));
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					mToken = Build.SERIAL;
				}
			}
			// Each login success, with either kind of token, goes on to the server check, which
			// gives the caller code 2 or 5.
			getAccessToken(listener);
		}
		
		@Subscribe(event = 5)
		private void onLoginFailed(String data) {
			listener.onFailed(5, data);
		}
	};

	public String getParternName() {
		return ParternName;
	}

	public void setParternName(String parternName) {
		ParternName = parternName;
	}

	public String getUCSingleAppID() {
		return UCSingleAppID;
	}

	public void setUCSingleAppID(String uCSingleAppID) {
		UCSingleAppID = uCSingleAppID;
	}

	public String getmAppName() {
		return mAppName;
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	/**
	 * Returns the digest as lowercase hex with two digits per byte, so 32 characters for MD5's 16
	 * bytes; text is encoded with the platform default charset.
	 */
	private String toMD5(String text) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		byte[] digest = messageDigest.digest(text.getBytes());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xff maps a negative byte into 0-255, so -1 becomes 255 and "ff"; a
			// byte of 10 gives "a", which the check below pads to "0a".
			String hexString = Integer.toHexString(digest[i] & 0xff);
			if (hexString.length() < 2) {
				sb.append(0);
			}
			sb.append(hexString);
		}
		return sb.toString();
	}
}
