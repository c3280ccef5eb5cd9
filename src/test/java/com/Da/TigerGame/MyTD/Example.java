package com.Da.TigerGame.MyTD;

import static com.game.framework.PluginTestBase.product;
import static com.game.framework.PluginTestBase.waitFor;

import android.app.Activity;

import com.game.framework.IAPOnlineUCSingle;
import com.game.framework.IAPOnlineUCSingle2;
import com.game.framework.IAPWrapper;
import com.game.framework.ILoginCallback;
import com.game.framework.InterfaceIAP;
import com.game.framework.PluginHelper;
import com.game.framework.PluginWrapper;
import com.game.framework.UCSingleWrapper;
import com.sun.net.httpserver.HttpServer;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vendorserver.VendorServer;

/**
 * The game as a host of the framework: run with the README's example command. It starts the
 * vendor's server stand-in and runs each job of the plug-ins, printing every result it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/** The game's Activity passes its destroy on to the framework. */
	public static class GameActivity extends Activity {
		@Override
		protected void onDestroy() {
			super.onDestroy();
			PluginWrapper.onDestroy();
		}
	}

	/**
	 * Bumped by the listener; await and pay wait on it.
	 */
	private int results = 0;

	private ActivityController<GameActivity> startGame() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		PluginWrapper.init(game.get());
		return game;
	}

	/**
	 * waitFor gives up after about five seconds without failing, so a missing result shows only as
	 * a later print.
	 */
	private void await(int count) throws InterruptedException {
		waitFor(() -> results >= count);
	}

	private void pay(InterfaceIAP plugin, Hashtable<String, String> product) throws InterruptedException {
		System.out.println("pay " + product);
		plugin.payForProduct(product);
		// results + 1 is fixed at the call, so this waits for the one result this pay causes.
		await(results + 1);
		System.out.println("  getOrderId() = " + plugin.getOrderId());
	}

	@Test
	public void run() throws Exception {
		ActivityController<GameActivity> game = startGame();
		// Only the port of OrderServerURL is used; this one server answers both /order and
		// /access_token.
		HttpServer server = VendorServer.start(PluginHelper.getParamsInfo().get("OrderServerURL"));
		IAPWrapper.setResultListener((plugin, code, msg) -> {
			results++;
			System.out.println("  " + plugin.getClass().getSimpleName() + " result " + code + ": " + msg);
		});

		System.out.println("new IAPOnlineUCSingle");
		// Building the plug-in inits the SDK, which gives the first result, code 5 in the tests.
		IAPOnlineUCSingle plugin = new IAPOnlineUCSingle(game.get());
		await(1);
		System.out.println("plugin id " + plugin.getPluginId() + ", version " + plugin.getPluginVersion()
				+ ", SDK version " + plugin.getSDKVersion());
		System.out.println("isFunctionSupported(payForProduct) = " + plugin.isFunctionSupported("payForProduct")
				+ ", isFunctionSupported(login) = " + plugin.isFunctionSupported("login"));
		plugin.setDebugMode(true);
		pay(plugin, product("6.00"));
		pay(plugin, product("30.00"));
		// The tests see code 1 for a product without a price, as for an unpaid one.
		pay(plugin, product(null));

		System.out.println("exit");
		plugin.exit();
		await(results + 1);

		System.out.println("login");
		final UCSingleWrapper wrapper = UCSingleWrapper.getInstance();
		final boolean[] answered = { false };
		// Login needs the SDK inited, which the plug-in's constructor did above.
		wrapper.userLogin(new ILoginCallback() {
			@Override
			public void onSuccessed(int statusCode, String result) {
				answered[0] = true;
				System.out.println("  login succeeded " + statusCode + ": " + result);
			}

			@Override
			public void onFailed(int statusCode, String msg) {
				answered[0] = true;
				System.out.println("  login failed " + statusCode + ": " + msg);
			}
		});
		waitFor(() -> answered[0]);
		System.out.println("isLogined() = " + wrapper.isLogined() + ", getUserID() = " + wrapper.getUserID());

		System.out.println("destroy the Activity");
		// Runs GameActivity.onDestroy, which passes the destroy on to whatever activity callback
		// is set.
		game.destroy();

		System.out.println("new IAPOnlineUCSingle2");
		game = startGame();
		// In the tests this plug-in refuses pays until its init result arrives, so the next line
		// waits for that result first.
		IAPOnlineUCSingle2 plugin2 = new IAPOnlineUCSingle2(game.get());
		await(results + 1);
		System.out.println("plugin id " + plugin2.getPluginId());
		pay(plugin2, product("6.00"));
		server.stop(0);
	}
}
