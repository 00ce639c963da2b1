/*
 * Drives the plug-in as a host app would under Robolectric. It picks the fifth item in the
 * animation grid and confirms it in the preview to get a BID. It then runs a WallpaperHost and
 * broadcasts two NOTIFY intents carrying that BID. The first has long multi-line text with a link.
 * The second has a command URL served from a bundled icon asset by a local HttpServer. After each
 * notification it advances the main looper and saves the last frame.
 */
package com.almevex.app.action.livewallpaper.maid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.almevex.app.action.livewallpaper.anime.AnimationActivity;
import com.almevex.app.action.livewallpaper.anime.SelectAnimationActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * Example: the host app's part and no more. It lets the user choose an animation, then hands the
 * plug-in two notifications while the wallpaper runs; the second one's icon is served from
 * 127.0.0.1.
 */
@RunWith(WallpaperStart.Runner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class HostExample {

	@Test
	public void run() throws Exception {
		Activity select = Robolectric.buildActivity(SelectAnimationActivity.class).setup().get();
		((GridView) select.findViewById(R.id.gridView)).performItemClick(null, 4, 4);
		// Picking an item starts the preview for a result; that intent is then replayed into
		// AnimationActivity.
		Intent preview = shadowOf(select).getNextStartedActivityForResult().intent;
		Activity anime = Robolectric.buildActivity(AnimationActivity.class, preview).setup().get();
		anime.findViewById(R.id.confirmOK).performClick();
		// The chosen BID comes back as a string extra in the preview's result intent.
		String bid = shadowOf(anime).getResultIntent().getStringExtra("BID");
		System.out.println("アニメーションを選択: BID " + bid);

		byte[] icon;
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("icons/normal3_0.png")) {
			icon = in.readAllBytes();
		}
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, icon.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(icon);
			}
		});
		server.start();
		try {
			WallpaperHost host = new WallpaperHost(480, 800);
			// Gives the engine time to draw before the first notification arrives.
			idle(1000);
			// Eight repeated closing lines make the text long enough to need more than one
			// balloon.
			hand("会議のお知らせ\n明日10時から会議です。\n資料: https://example.com/meeting\n" + "よろしくお願いします。\n".repeat(8), "3", bid);
			idle(3000);
			System.out.println("1件目: " + host.frames + " コマ描画");
			WallpaperStart.save(host.frame, "balloon1.png");

			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
			hand("アイコンつきのお知らせです", url, bid);
			// The icon is fetched over real HTTP on another thread, so real time is slept between
			// looper advances: 20 rounds of a 100 ms sleep plus a 300 ms idle.
			for (int i = 0; i < 20; i++) {
				Thread.sleep(100);
				idle(300);
			}
			System.out.println("2件目 (アイコン " + url + "): " + host.frames + " コマ描画");
			WallpaperStart.save(host.frame, "balloon2.png");
		} finally {
			// stop(0) stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/**
	 * Broadcasts NOTIFY with the extras PluginReceiver reads. The time is the current milliseconds
	 * as a string, the form getClock parses.
	 */
	static void hand(String comment, String command, String bid) {
		Intent intent = new Intent("com.almevex.action.livewallpaper.maid.NOTIFY");
		intent.putExtra("time", Long.toString(System.currentTimeMillis()));
		intent.putExtra("comment", comment);
		intent.putExtra("command", command);
		intent.putExtra("type", "0");
		intent.putExtra("package", "com.example.host");
		intent.putExtra("BID", bid);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		System.out.println("通知を渡した: " + comment.split("\n")[0]);
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task that falls due.
	 */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
