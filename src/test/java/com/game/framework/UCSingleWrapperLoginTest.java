/*
 * Checks UCSingleWrapper's login against TestSdk and the vendor server's /access_token endpoint,
 * recording each callback as status:text in logins. A normal login ends in "2:" with a uid
 * starting with uc; with UCSNeedGuest the uid comes from an MD5 of the device serial and
 * ANDROID_ID; a refused or unreachable server gives status 5.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import vendorserver.VendorServer;

public class UCSingleWrapperLoginTest extends PluginTestBase {
	private final List<String> logins = new ArrayList<String>();
	private final ILoginCallback loginListener = new ILoginCallback() {
		@Override
		public void onSuccessed(int statusCode, String result) {
			logins.add(statusCode + ":" + result);
		}

		@Override
		public void onFailed(int statusCode, String msg) {
			logins.add(statusCode + ":" + msg);
		}
	};

	private UCSingleWrapper loginAfterInit() throws InterruptedException {
		// The plug-in is built first and its init result awaited, since login needs the SDK
		// inited.
		new IAPOnlineUCSingle(activity);
		waitForResults(1);
		UCSingleWrapper wrapper = UCSingleWrapper.getInstance();
		int before = logins.size();
		wrapper.userLogin(loginListener);
		// before is captured so the wait ends on this login's own callback.
		waitFor(() -> logins.size() > before);
		return wrapper;
	}

	@Test
	public void loginGetsServerUid() throws Exception {
		UCSingleWrapper wrapper = loginAfterInit();
		assertEquals("2:", logins.get(0));
		assertTrue(wrapper.isLogined());
		assertTrue(wrapper.getUserID().startsWith("uc"));
	}

	@Test
	public void guestLoginSendsDeviceMd5() throws Exception {
		PluginHelper.getParamsInfo().put("UCSNeedGuest", "true");
		UCSingleWrapper wrapper = loginAfterInit();
		String device = Build.SERIAL + Settings.System.getString(
				activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// %032x keeps leading zeros, giving the 32 hex digits that the assert below shows the
		// wrapper sends as its token.
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(device.getBytes())));
		assertEquals("2:", logins.get(0));
		assertEquals(VendorServer.uidFor(md5), wrapper.getUserID());
	}

	@Test
	public void serverRefusalOrFailureGives5() throws Exception {
		UCSingleWrapper wrapper = UCSingleWrapper.getInstance();
		wrapper.getAccessToken(loginListener);
		waitFor(() -> !logins.isEmpty());
		// With no login before, the token is empty and the server refuses with 2001; the message
		// joins error_no and error with no separator.
		assertEquals("5:error_no=2001error=token is empty", logins.get(0));

		server.stop(0);
		loginAfterInit();
		// A stopped server makes httpPost call onError, which reaches the login listener as status
		// 5.
		assertEquals("5:getAccessToken onError", logins.get(1));
		assertFalse(wrapper.isLogined());
	}
}
