/*
 * Runs IAPOnlineUCSingle against the TestSdk and vendor server that PluginTestBase sets up,
 * checking codes and messages in the order the listener got them. Codes checked: 5 and 6 for init,
 * 1 for a pay that ends unpaid or is refused, 0 for a paid one, 3 when the server or network is
 * away, 30001 for exit.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class IAPOnlineUCSingleTest extends PluginTestBase {

	private IAPOnlineUCSingle initedPlugin() throws InterruptedException {
		IAPOnlineUCSingle plugin = new IAPOnlineUCSingle(activity);
		waitForResults(1);
		assertEquals(Arrays.asList(5), codes);
		return plugin;
	}

	private void pay(IAPOnlineUCSingle plugin, Hashtable<String, String> product)
			throws InterruptedException {
		// Counted first so each pay waits for exactly its own result.
		int before = codes.size();
		plugin.payForProduct(product);
		waitForResults(before + 1);
	}

	@Test
	public void initFailuresGive6AndARetryInits() throws Exception {
		PluginHelper.getParamsInfo().remove("UCSingleAppID");
		new IAPOnlineUCSingle(activity);
		waitForResults(1);
		// A missing and a zero app id each give 6; the third plug-in with a valid id still gives
		// 5, so a failed init does not stop a later one.
		PluginHelper.getParamsInfo().put("UCSingleAppID", "0");
		new IAPOnlineUCSingle(activity);
		waitForResults(2);
		PluginHelper.getParamsInfo().put("UCSingleAppID", "1000001");
		new IAPOnlineUCSingle(activity);
		waitForResults(3);
		assertEquals(Arrays.asList(6, 6, 5), codes);
	}

	@Test
	public void pluginFacts() throws Exception {
		IAPOnlineUCSingle plugin = initedPlugin();
		assertEquals("176", plugin.getPluginId());
		assertTrue(plugin.isFunctionSupported("payForProduct"));
		assertFalse(plugin.isFunctionSupported("login"));
	}

	@Test
	public void payReachesSdkWithServerOrderAndEndsUnpaid() throws Exception {
		IAPOnlineUCSingle plugin = initedPlugin();
		pay(plugin, product("6.00"));
		assertEquals(1, (int) codes.get(1));
		assertFalse(plugin.getOrderId().isEmpty());
		assertEquals(plugin.getOrderId(), sdk.lastPay.get("cp_order_id"));
		assertEquals("6.00", sdk.lastPay.get("order_amount"));

		// TestSdk now posts event 7 with the cp_order_id, which the plug-in reports as code 0 with
		// the order id in its message.
		sdk.paid = true;
		pay(plugin, product("6.00"));
		assertEquals(0, (int) codes.get(2));
		assertTrue(msgs.get(2).contains(plugin.getOrderId()));
	}

	@Test
	public void payFailures() throws Exception {
		IAPOnlineUCSingle plugin = initedPlugin();
		pay(plugin, product(null));
		pay(plugin, product("0"));
		Hashtable<String, String> unnamed = product("6.00");
		unnamed.remove("Product_Name");
		pay(plugin, unnamed);
		// Index 0 is init, 1 the missing price, 2 price 0, 3 the nameless product, which the
		// server refuses with status fail.
		assertEquals(Arrays.asList(5, 1, 1, 1), codes);
		assertEquals("getOrderInfo error", msgs.get(2));
		assertTrue(msgs.get(3).contains("\"status\":\"fail\""));
		assertNull(sdk.lastPay);

		server.stop(0);
		pay(plugin, product("6.00"));
		// With the server stopped and then no network, both pays give code 3, at indexes 4 and 5.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pay(plugin, product("6.00"));
		assertEquals(Arrays.asList(3, 3), codes.subList(4, 6));
		assertEquals("Network not available!", msgs.get(5));
	}

	@Test
	public void exitGives30001AndDestroyStopsEvents() throws Exception {
		IAPOnlineUCSingle plugin = initedPlugin();
		plugin.exit();
		waitForResults(2);
		assertEquals(30001, (int) codes.get(1));

		PluginWrapper.onDestroy();
		plugin.exit();
		// Runs what exit posted; after onDestroy nothing reaches the listener, so the count stays
		// 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, codes.size());
	}
}
