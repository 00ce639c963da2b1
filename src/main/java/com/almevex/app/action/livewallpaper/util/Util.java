/*
 * Static helpers for the maid. There is a long custom toast placed near a screen point, a
 * process-wide bitmap cache keyed by string, and a blocking HTTP image fetch that returns null on
 * any failure.
 */
package com.almevex.app.action.livewallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.maid.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * getCache and setCache both synchronize on the class, so this map is shared across threads.
	 * Nothing in this class removes entries.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private Util() {
	}

	/**
	 * メイドのセリフをメイドの近くに表示
	 */
	public static void show(Context context, String message, int width, int px, int py) {
		View layout = LayoutInflater.from(context).inflate(R.layout.message_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.toast);
		// Caps the balloon at half the given width.
		text.setMaxWidth(width / 2);
		text.setText(message);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		// Centres a half-width balloon on px. For width 480 and px 100 the left edge is max(0, 100
		// - 120) = 0, so the toast never starts left of the screen edge.
		toast.setGravity(Gravity.TOP | Gravity.LEFT, Math.max(0, px - width / 4), py);
		toast.show();
	}

	public static synchronized Bitmap getCache(String key) {
		return cache.get(key);
	}

	public static synchronized void setCache(String key, Bitmap image) {
		cache.put(key, image);
	}

	/**
	 * URLから画像を取得、取得できない場合はnull
	 */
	public static Bitmap getImage(String url) {
		try {
			// This is a blocking network call, and Android forbids it on the main thread.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream is = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, so callers get null in that
				// case too.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
