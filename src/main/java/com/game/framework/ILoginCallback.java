/*
 * Receives a login's outcome: a status code with its result or message.
 */
package com.game.framework;

public interface ILoginCallback {
	public void onSuccessed(int statusCode, String result);

	public void onFailed(int statusCode, String msg);
}
