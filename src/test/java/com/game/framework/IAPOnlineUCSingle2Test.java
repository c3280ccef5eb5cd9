/*
 * Checks that IAPOnlineUCSingle2 refuses a pay made before the SDK's init result, with code 1 and
 * "init fail", pays once code 5 has come, and takes plugin id 95 instead of 176 when
 * ProtocolParternName is CMCC.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class IAPOnlineUCSingle2Test extends PluginTestBase {

	@Test
	public void refusesPayUntilSdkReportsInitThenPays() throws Exception {
		IAPOnlineUCSingle2 plugin = new IAPOnlineUCSingle2(activity);
		plugin.payForProduct(product("6.00"));
		waitForResults(2);
		assertEquals(Arrays.asList(1, 5), codes);
		assertEquals("init fail", msgs.get(0));

		plugin.payForProduct(product("6.00"));
		waitForResults(3);
		assertEquals(1, (int) codes.get(2));
		assertEquals(plugin.getOrderId(), sdk.lastPay.get("cp_order_id"));
		assertEquals("176", plugin.getPluginId());
	}

	@Test
	public void cmccPartnerHasPluginId95() {
		PluginHelper.getParamsInfo().put("ProtocolParternName", "CMCC");
		assertEquals("95", new IAPOnlineUCSingle2(activity).getPluginId());
	}
}
