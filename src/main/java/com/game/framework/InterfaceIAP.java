package com.game.framework;

import java.util.Hashtable;

/**
 * An IAP plug-in as the framework calls it.
 */
public interface InterfaceIAP {
	public void payForProduct(Hashtable<String, String> cpInfo);

	public String getOrderId();

	public void setDebugMode(boolean debug);

	public String getPluginId();

	public String getPluginVersion();

	public String getSDKVersion();
}
