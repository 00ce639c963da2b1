package com.almevex.app.action.livewallpaper.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.db.QDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helpers: what the engine drew, taps, and a scripted Random. */
class Maids {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** The words of the last toast, a plain one or the maid's own. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		View v = t.getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.toast)).getText().toString();
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * The maid in the last frame: {animation, maid, x, y}. Each asset frame is a square of
	 * 60 + 6 * art + maid px, art in the order of the frame arrays (one side walk, mirrored for right).
	 */
	private static final Pattern MAID_LINE =
			Pattern.compile("^Bitmap at \\(0,0\\) with width (\\d+) .* at \\((-?\\d+),(-?\\d+)\\)$");

	static int[] maid(WallpaperHost host) {
		for (String line : shadowOf(host.frame).getDescription().split("\n")) {
			Matcher m = MAID_LINE.matcher(line);
			if (m.find()) {
				int size = Integer.parseInt(m.group(1)) - 60;
				int art = size / 6;
				int select = art < 2 ? art : art == 2 ? (line.contains("scale -1.0") ? 3 : 2) : art + 1;
				return new int[] {select, size % 6, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
			}
		}
		return null;
	}

	/** Taps her where she stands, then lets the 500 ms double-tap timer run out. */
	static void tapMaid(WallpaperHost host) throws InterruptedException {
		tap(host, 0);
		Thread.sleep(900);
		idle(200);
	}

	static void tap(WallpaperHost host, int dx) {
		int[] m = maid(host);
		host.engine.onCommand(WallpaperManager.COMMAND_TAP, m[2] + 57 + dx, m[3] + 57, 0, null, false);
	}

	/** Every answer the maid's lines ask for, so that she speaks instead of asking. */
	static void knowEverything() {
		QDatabase.putDatabase(app(), "::1::", "タロウ様");
		QDatabase.putDatabase(app(), "::2::1", "誕生日");
		QDatabase.putDatabase(app(), "::2::2", "13");
		QDatabase.putDatabase(app(), "::2::3", "40");
		for (int n = 3; n <= 15; n++) {
			QDatabase.putDatabase(app(), "::" + n + "::", "答" + n);
		}
		prefs().edit().putBoolean("init_pref", true).commit();
	}

	/** A Random that answers nextInt() with the given values, the last one repeated. */
	static Random script(final int... values) {
		return new Random() {
			int i;

			@Override
			public int nextInt() {
				return values[Math.min(i++, values.length - 1)];
			}
		};
	}

	static String line(int array, int index) {
		return app().getResources().getStringArray(array)[index];
	}
}
