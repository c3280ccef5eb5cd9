package cn.uc.gamesdk;

import android.os.Bundle;

import cn.uc.gamesdk.param.SDKParams;

/** The SDK stand-in as the tests use it: it keeps the last payment, and pays when told to. */
public class TestSdk extends UCGameSdk {
	public boolean paid = false;
	public SDKParams lastPay;

	public static TestSdk install() {
		TestSdk sdk = new TestSdk();
		sInstance = sdk;
		return sdk;
	}

	@Override
	protected void charge(SDKParams params) {
		lastPay = params;
		if (!paid) {
			super.charge(params);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("cp_order_id", (String) params.get("cp_order_id"));
		post(7, bundle);
	}
}
