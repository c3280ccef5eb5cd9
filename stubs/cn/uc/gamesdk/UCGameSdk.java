// Stand-in for the UC game SDK, a sign-in and billing service that can't be had here: it keeps
// the SDK's calls and events, signs nobody in for real and takes no money (every payment is unpaid).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Apart from the exceptions they throw, initSdk, login, pay and exit report back only through
 * numbered events, which are queued on the main looper, so receivers hear of a call only after it
 * has returned. login, pay and exit throw AliNotInitException until initSdk has accepted a
 * positive game id.
 */
public class UCGameSdk {
	static UCGameSdk sInstance = new UCGameSdk();
	private final CopyOnWriteArrayList<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
	private boolean inited = false;

	public static UCGameSdk defaultSdk() {
		return sInstance;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.addIfAbsent(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		GameParamInfo info = (GameParamInfo) params.get("gameParams");
		if (info == null || info.getGameId() <= 0) {
			post(2, "invalid game id");
			return;
		}
		inited = true;
		post(1, null);
	}

	public void login(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		check(activity);
		boolean offline = Boolean.TRUE.equals(params.get("offline_login"));
		post(4, offline ? "" : UUID.randomUUID().toString());
	}

	public void pay(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		check(activity);
		if (params.get("order_amount") == null || params.get("cp_order_id") == null) {
			throw new IllegalArgumentException("order_amount and cp_order_id are required");
		}
		charge(params);
	}

	public void exit(Activity activity, SDKParams params)
			throws AliLackActivityException, AliNotInitException {
		check(activity);
		post(15, "exit");
	}

	/** Takes the payment; this stand-in has no billing, so it always answers unpaid. */
	protected void charge(SDKParams params) {
		post(8, "unpaid: no billing service");
	}

	private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (!inited) {
			throw new AliNotInitException();
		}
	}

	/** Calls each receiver's @Subscribe(event) methods on the main thread. */
	protected void post(final int event, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : receivers) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe == null || subscribe.event() != event) {
							continue;
						}
						try {
							method.setAccessible(true);
							if (method.getParameterCount() == 0) {
								method.invoke(receiver);
							} else {
								method.invoke(receiver, data);
							}
						} catch (ReflectiveOperationException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}
}
