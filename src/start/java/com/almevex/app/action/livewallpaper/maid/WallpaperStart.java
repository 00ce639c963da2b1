package com.almevex.app.action.livewallpaper.maid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.almevex.app.action.livewallpaper.grow.GrowingCharaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the live wallpaper as the system would (BloccoLiveWallpaper from the manifest,
 * its engine on a 480x800 surface, visible) for a few seconds of its own handler ticks, then opens
 * its settings activity, the raising room. Where Robolectric's native graphics run (x86_64) it saves
 * what was drawn as PNGs under target/start/.
 */
@RunWith(WallpaperStart.Runner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WallpaperStart {

	public static class Runner extends RobolectricTestRunner {
		static {
			boolean x86 = "amd64".equals(System.getProperty("os.arch")) || "x86_64".equals(System.getProperty("os.arch"));
			System.setProperty("robolectric.graphicsMode", x86 ? "NATIVE" : "LEGACY");
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	static final boolean NATIVE = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));

	@Test
	public void start() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		System.out.println("壁紙: 480x800 の面で開始、描画モード " + System.getProperty("robolectric.graphicsMode"));
		for (int second = 1; second <= 4; second++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			System.out.println(second + "秒: " + host.frames + " コマ描画、メイドの位置 " + where(host.frame));
		}
		save(host.frame, "wallpaper.png");

		Activity room = Robolectric.buildActivity(GrowingCharaActivity.class, new Intent()).setup().get();
		System.out.println("設定 (育成ルーム): " + room.getClass().getSimpleName());
		save(room.getWindow().getDecorView(), "room.png");
	}

	/** Where the maid stands in a frame: her box against the plain room, or the legacy canvas's record. */
	static String where(Bitmap frame) {
		if (!NATIVE) {
			Matcher m = Pattern.compile("at \\((-?\\d+),(-?\\d+)\\)$").matcher(shadowOf(frame).getDescription());
			return m.find() ? "(" + m.group(1) + "," + m.group(2) + ")" : "?";
		}
		int room = frame.getPixel(0, 0);
		int left = frame.getWidth(), top = frame.getHeight(), right = -1, bottom = -1;
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				if (frame.getPixel(x, y) != room) {
					left = Math.min(left, x);
					top = Math.min(top, y);
					right = Math.max(right, x);
					bottom = Math.max(bottom, y);
				}
			}
		}
		return "(" + left + "," + top + ") 大きさ " + (right - left + 1) + "x" + (bottom - top + 1);
	}

	static void save(View view, String name) throws Exception {
		if (!NATIVE) {
			return;
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		save(b, name);
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		if (!NATIVE || bitmap == null) {
			return;
		}
		File dir = new File("target/start");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("保存: target/start/" + name);
	}
}
