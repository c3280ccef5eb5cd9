package com.game.framework;

import android.content.Intent;

/**
 * The host Activity's life cycle, as PluginWrapper passes it on to a plug-in.
 */
public interface IActivityCallback {
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onPause();

	public void onResume();

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onStop();

	public void onRestart();
}
