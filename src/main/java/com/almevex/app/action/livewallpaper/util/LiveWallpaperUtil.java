/*
 * Static helpers. One opens a link as a URI or as an installed app's launcher; the other formats a
 * millisecond timestamp with the device's date and time formats.
 */
package com.almevex.app.action.livewallpaper.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;

import java.util.Date;

public class LiveWallpaperUtil {

	private LiveWallpaperUtil() {
	}

	/**
	 * リンクを開く (URIはACTION_VIEW、パッケージ名はそのアプリを起動)
	 */
	public static void sendIntent(Context context, String link) {
		Intent intent;
		if (link.indexOf(':') != -1) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(link);
			// If the package has no launcher, nothing is started.
			if (intent == null) {
				return;
			}
		}
		// NEW_TASK is needed when the context is not an Activity, such as a receiver or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 通知時刻 (ミリ秒の文字列、nullは現在) を端末の日付と時刻の書式で返す
	 */
	public static String getClock(Context context, String time) {
		// A non-numeric time makes parseLong throw.
		Date date = new Date(time == null ? System.currentTimeMillis() : Long.parseLong(time));
		return DateFormat.getDateFormat(context).format(date) + " "
				+ DateFormat.getTimeFormat(context).format(date);
	}
}
