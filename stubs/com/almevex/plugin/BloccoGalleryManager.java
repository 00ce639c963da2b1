/*
 * stubs/: a plain stand-in for BloccoGalleryManager of the Blocco plug-in library
 * (com.almevex.plugin). The Blocco host app (com.gclue.tpon) can't be had: this only starts the
 * host's screen with an intent carrying the values it is given.
 */
package com.almevex.plugin;

import android.app.Activity;
import android.content.Intent;

public class BloccoGalleryManager {

	public static final String HOST_PACKAGE = "com.gclue.tpon";

	public BloccoGalleryManager(Activity activity) {
	}

	/**
	 * ホストのピックアップ画面
	 */
	public void startPickupActivity(Activity activity, String packId, String packName) {
		start(activity, "pickup", "pack_id", packId, "pack_name", packName);
	}

	/**
	 * ホストのプラグイン一覧画面
	 */
	public void startPluginListActivity(Activity activity, String pluginPackageName, String pluginName) {
		start(activity, "plugin_list", "plugin_package", pluginPackageName, "plugin_name", pluginName);
	}

	private void start(Activity activity, String screen, String key1, String value1, String key2, String value2) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(HOST_PACKAGE);
		if (intent == null) {
			return;
		}
		intent.putExtra("screen", screen);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		activity.startActivity(intent);
	}
}
