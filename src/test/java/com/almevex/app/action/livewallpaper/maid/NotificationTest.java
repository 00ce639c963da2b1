/*
 * Robolectric tests that drive the plug-in the way its host does: each one broadcasts a NOTIFY
 * intent, lets time pass, then checks the history database, the frame's drawing description, the
 * canvas text history or the activities started. balloonWith builds a 480x800 host, waits, posts
 * one notification and waits again until the balloon is drawn, leaving the frame number it sampled
 * in the static playing. tapDetail must come after that wait, because it finds the detail mark in
 * what the frame drew. The last test follows the animation chooser and its preview screen through
 * their results.
 */
package com.almevex.app.action.livewallpaper.maid;

import static com.almevex.app.action.livewallpaper.maid.Maids.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.widget.GridView;

import com.almevex.app.action.livewallpaper.anime.AnimationActivity;
import com.almevex.app.action.livewallpaper.anime.SelectAnimationActivity;
import com.almevex.app.action.livewallpaper.db.IgDatabase;
import com.almevex.app.action.livewallpaper.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * One heading line plus twelve copies of a ten-character line, thirteen lines in all; the
	 * tests expect this not to fit the balloon, so the detail mark offers the full view.
	 */
	static final String LONG = "とても長いお知らせです。\n" + "あいうえおかきくけこ\n".repeat(12);

	/** The host hands the plug-in one notification. */
	static void notify(String comment, String command, String bid) {
		// The action must match the one the plug-in listens for; every extra is a string,
		// including the time as epoch milliseconds, which the balloon shows as clock text.
		Intent intent = new Intent("com.almevex.action.livewallpaper.maid.NOTIFY");
		intent.putExtra("time", "1700000000000");
		intent.putExtra("comment", comment);
		intent.putExtra("command", command);
		intent.putExtra("type", "0");
		intent.putExtra("package", "com.example.mail");
		// Tests pass null for the older entries they only need in the history.
		if (bid != null) {
			intent.putExtra("BID", bid);
		}
		app().sendBroadcast(intent);
		// The short idle gives the broadcast a chance to be handled, since some tests read the
		// database right after calling this.
		idle(10);
	}

	/**
	 * Returns every string drawn on the host's frame canvas so far, in drawing order; since
	 * earlier frames stay in the list, tests check with contains rather than by position.
	 */
	static List<String> texts(WallpaperHost host) {
		ShadowLegacyCanvas canvas = (ShadowLegacyCanvas) Shadow.extract(host.frameCanvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	static int[] at(WallpaperHost host, String drawable) {
		// The lazy .*? stops at the first " at (" after the drawable name, so the two numbers are
		// that drawable's position; for example "drawable/maidright ... at (400,300)" gives {400,
		// 300}. The name is matched as a prefix.
		Matcher m = Pattern.compile("drawable/" + drawable + ".*? at \\((\\d+),(\\d+)\\)").matcher(shadowOf(host.frame).getDescription());
		// Null means the drawable was not drawn, which the paging tests use to assert that a mark
		// is absent.
		return m.find() ? new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : null;
	}

	/** The animation she played as the notification came. */
	static int playing;

	static WallpaperHost balloonWith(String comment) {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// BID "2" chooses the animation; the first test expects frame 12 + 2 to be playing.
		notify(comment, "3", "2");
		idle(100);
		// Sampled 100 ms after the notification, while the chosen animation is still playing;
		// after the 3000 ms wait the balloon is what tests look at.
		playing = maid(host)[0];
		idle(3000);
		return host;
	}

	static void tapDetail(WallpaperHost host) {
		int[] mark = at(host, "shousai_m1");
		// Taps 71 px right of the mark's drawn position at the same height, so the touch lands
		// inside the mark instead of on its edge.
		host.engine.onCommand(android.app.WallpaperManager.COMMAND_TAP, mark[0] + 71, mark[1], 0, null, false);
	}

	@Test
	public void aNotificationIsStoredAndShownInTheBalloonWithTheChosenAnimation() {
		WallpaperHost host = balloonWith("新着メールです");
		// With a limit of 30 the history comes back newest first, so row 0 is this notification.
		assertEquals("新着メールです", IgDatabase.getDatabese(app(), null, 30).get(0).comment);
		// The frame number is expected to be the BID sent (2) plus 12.
		assertEquals(12 + 2, playing);
		assertNotNull(at(host, "maidballoon0"));
		assertNotNull(at(host, "close_m1"));
		List<String> texts = texts(host);
		assertTrue(texts.toString(), texts.contains("新着メールです"));
		// The balloon shows the notification's time through getClock, so the text is computed the
		// same way rather than written out.
		assertTrue(texts.toString(), texts.contains(com.almevex.app.action.livewallpaper.util.LiveWallpaperUtil.getClock(app(), "1700000000000")));
	}

	@Test
	public void theDetailMarkOpensTheOneLink() {
		// A single link makes the detail mark open that link directly with ACTION_VIEW.
		WallpaperHost host = balloonWith("詳しくは https://example.com/news を見てください");
		tapDetail(host);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/news", opened.getDataString());
	}

	@Test
	public void aTextThatDoesNotFitOpensTheFullView() {
		WallpaperHost host = balloonWith(LONG);
		tapDetail(host);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(FullView.class.getName(), opened.getComponent().getClassName());
		assertEquals(LONG, opened.getStringExtra("full_message"));
	}

	@Test
	public void severalLinksOpenTheLinkList() {
		// A link plus text too long for the balloon gives two choices: the link and the "fuller"
		// entry for the whole text.
		WallpaperHost host = balloonWith("https://example.com/a " + LONG);
		tapDetail(host);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(LinkDialog.class.getName(), opened.getComponent().getClassName());
		assertEquals(2, opened.getIntExtra("size", 0));
		assertEquals("https://example.com/a", opened.getStringExtra("name0"));
		assertEquals(app().getString(R.string.fuller), opened.getStringExtra("name1"));
	}

	@Test
	public void theBalloonPagesBetweenNotificationsWithinTheHistory() {
		// Stored first, so it is one step older than the notification balloonWith posts.
		notify("古いお知らせ", "1", null);
		WallpaperHost host = balloonWith("新しいお知らせ");
		// The newest entry has no back mark, and the next mark leads to the older entry.
		assertNull("no back mark on the newest", at(host, "maidleft"));
		int[] next = at(host, "maidright");
		host.engine.onCommand(android.app.WallpaperManager.COMMAND_TAP, next[0] + 10, next[1], 0, null, false);
		idle(2000);
		assertTrue(texts(host).contains("古いお知らせ"));
		assertNull("no next mark on the oldest", at(host, "maidright"));
		assertNotNull(at(host, "maidleft"));
	}

	@Test
	public void autoPagingGoesBackToTheNewestAfterTheOldest() {
		// The auto-paging preference is switched on before the host is built.
		prefs().edit().putBoolean("autonotify_pref_enable", true).commit();
		notify("一番古いお知らせ", "1", null);
		notify("古いお知らせ", "1", null);
		WallpaperHost host = balloonWith("新しいお知らせ");
		for (int i = 0; i < 2; i++) {
			int[] next = at(host, "maidright");
			host.engine.onCommand(android.app.WallpaperManager.COMMAND_TAP, next[0] + 10 + i, next[1], 0, null, false);
			idle(2000);
		}
		assertTrue(texts(host).contains("一番古いお知らせ"));
		// Once the oldest of the three is shown, 32 s of idle are expected to page back to the
		// newest.
		idle(32000);
		assertTrue(texts(host).contains("新しいお知らせ"));
		host.engine.onCommand(android.app.WallpaperManager.COMMAND_TAP, 5, 5, 0, null, false);
	}

	@Test
	public void theHistoryKeepsTheNewestThirty() {
		// Thirty-three notifications against a history of thirty.
		for (int i = 0; i < 33; i++) {
			notify("お知らせ" + i, "0", null);
		}
		assertEquals(30, IgDatabase.getDatabese(app(), null, 30).size());
		// A limit of 0 also returns 30, so the stored history itself holds only thirty, and row 0
		// is the last one sent, number 32.
		assertEquals(30, IgDatabase.getDatabese(app(), null, 0).size());
		assertEquals("お知らせ32", IgDatabase.getDatabese(app(), null, 0).get(0).comment);
	}

	@Test
	public void anIconAlreadyFetchedComesWithTheHistory() {
		Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The bitmap is put in the cache under the URL that the notification then sends as its
		// command.
		Util.setCache("http://example.com/fetched.png", icon);
		notify("画像つき", "http://example.com/fetched.png", null);
		// assertSame, not just equals: the history row must carry the very bitmap that was cached.
		assertSame(icon, IgDatabase.getDatabese(app(), null, 30).get(0).icon);
	}

	@Test
	public void anIconUrlThatFailsFallsBackToAMaidIcon() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// A loopback address on port 9, where no image can be fetched.
		notify("画像つき", "http://127.0.0.1:9/none.png", "1");
		// Real sleeps as well as idling give the failed fetch time to finish; after 30 rounds the
		// loop gives up and the assertion below reports it.
		for (int i = 0; i < 30 && !shadowOf(host.frame).getDescription().contains("with width 64 and height 64"); i++) {
			Thread.sleep(100);
			idle(300);
		}
		assertTrue(shadowOf(host.frame).getDescription().contains("with width 64 and height 64"));
	}

	@Test
	public void inLandscapeANotificationWaitsForPortrait() {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		RuntimeEnvironment.setQualifiers("+land");
		host.engine.onSurfaceChanged(host, PixelFormat.RGBX_8888, 800, 480);
		// Turning to landscape (800x480) is expected to show message 6 of the e array as a toast.
		assertEquals(app().getResources().getStringArray(R.array.e)[6], toast());
		notify("横向きのお知らせ", "0", "5");
		idle(1000);
		// A notification that arrives in landscape does not play yet: the maid stays on a walk
		// frame (3 or less).
		assertTrue(maid(host)[0] <= 3);

		RuntimeEnvironment.setQualifiers("+port");
		host.engine.onSurfaceChanged(host, PixelFormat.RGBX_8888, 480, 800);
		idle(100);
		// Back in portrait, the waiting notification plays with its BID 5, frame 12 + 5.
		assertEquals(12 + 5, maid(host)[0]);
		idle(3000);
		assertTrue(texts(host).contains("横向きのお知らせ"));
	}

	@Test
	public void choosingAnAnimationHandsItsNumberBackToTheHost() {
		ActivityController<SelectAnimationActivity> select = Robolectric.buildActivity(SelectAnimationActivity.class).setup();
		GridView grid = (GridView) select.get().findViewById(R.id.gridView);
		// The chooser shows eight animations; clicking position 3 starts the preview for a result
		// with BID "3".
		assertEquals(8, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, 3);
		Intent preview = shadowOf(select.get()).getNextStartedActivityForResult().intent;
		assertEquals("3", preview.getStringExtra("BID"));

		ActivityController<AnimationActivity> anime = Robolectric.buildActivity(AnimationActivity.class, preview).setup();
		idle(700);
		anime.get().findViewById(R.id.confirmOK).performClick();
		Intent result = shadowOf(anime.get()).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(anime.get()).getResultCode());
		// OK in the preview returns RESULT_OK; fed back to the chooser, the chooser passes BID "3"
		// on as its own result and finishes.
		shadowOf(select.get()).receiveResult(preview, Activity.RESULT_OK, result);
		assertEquals("3", shadowOf(select.get()).getResultIntent().getStringExtra("BID"));
		assertTrue(select.get().isFinishing());

		ActivityController<SelectAnimationActivity> again = Robolectric.buildActivity(SelectAnimationActivity.class).setup();
		((GridView) again.get().findViewById(R.id.gridView)).performItemClick(null, 3, 3);
		// A cancelled preview makes the chooser return RESULT_CANCELED as well.
		shadowOf(again.get()).receiveResult(shadowOf(again.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());

		ActivityController<AnimationActivity> cancelled = Robolectric.buildActivity(AnimationActivity.class, preview).setup();
		cancelled.get().findViewById(R.id.confirmCANCEL).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).getResultCode());
		// Cancel in the preview itself returns RESULT_CANCELED, with no BID extra even if a result
		// intent exists.
		assertFalse(shadowOf(cancelled.get()).getResultIntent() != null && shadowOf(cancelled.get()).getResultIntent().hasExtra("BID"));
	}
}
