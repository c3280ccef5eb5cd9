/*
 * Sets up a fresh host before each test: clears UCSingleWrapper's singleton by reflection,
 * installs a new TestSdk as the SDK's default instance, builds an Activity, calls
 * PluginWrapper.init (reloading the parameters, which undoes a previous test's edits), collects
 * each pay result into codes and msgs, and starts the vendor server on OrderServerURL's port. init
 * has to run before the server starts, since the URL comes from the loaded parameters.
 */
package com.game.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.uc.gamesdk.TestSdk;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

/** A host as the tests play it: a new Activity, SDK and wrapper each test, and the server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
	protected final List<Integer> codes = new ArrayList<Integer>();
	protected final List<String> msgs = new ArrayList<String>();
	protected Activity activity;
	protected TestSdk sdk;
	protected HttpServer server;

	@Before
	public void setUpHost() throws Exception {
		Field instance = UCSingleWrapper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		sdk = TestSdk.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity);
		IAPWrapper.setResultListener((plugin, code, msg) -> {
			codes.add(code);
			msgs.add(msg);
		});
		server = VendorServer.start(PluginHelper.getParamsInfo().get("OrderServerURL"));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Runs the main looper until done holds (HTTP answers come from another thread). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; on
		// timeout it returns without failing, leaving the check to the caller's asserts.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs anything posted after done turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void waitForResults(int count) throws InterruptedException {
		waitFor(() -> codes.size() >= count);
	}

	public static Hashtable<String, String> product(String price) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Name", "100 gems");
		product.put("Role_Id", "role-7");
		product.put("EXT", "level 3");
		// product("6.00") gives Product_Name, Role_Id, EXT and Product_Price 6.00; a null price
		// leaves Product_Price out.
		if (price != null) {
			product.put("Product_Price", price);
		}
		return product;
	}
}
