/*
 * stubs/: a working replacement for BloccoPluginUtils of the Blocco plug-in library
 * (com.almevex.plugin), which can't be had. Only the member this project calls.
 */
package com.almevex.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class BloccoPluginUtils {

	/**
	 * そのパッケージのアイコン (PackageManager から)
	 */
	public static Drawable getDrawableFromPackageName(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationIcon(packageName);
	}
}
