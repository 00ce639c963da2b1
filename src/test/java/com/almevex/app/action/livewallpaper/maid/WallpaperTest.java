/*
 * Robolectric tests of the wallpaper engine: each builds a WallpaperHost of a given size, idles,
 * then reads the frame's drawing description, the values maid(host) reports, toasts, started
 * activities and the growth and question databases. Tests about tapping set
 * BloccoLiveWallpaper.rand with script(...) before the tap, so the action and the line chosen are
 * fixed. One test moves the default time zone, so each test keeps the zone it started with and
 * puts it back afterwards.
 */
package com.almevex.app.action.livewallpaper.maid;

import static com.almevex.app.action.livewallpaper.maid.Maids.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.grow.GrowingCharaActivity;
import com.almevex.app.action.livewallpaper.grow.GrowingQuestionActivity;
import com.almevex.app.action.livewallpaper.grow.GrowingReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the zone from before that test, and
	 * restoreZone puts it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void theMaidWalksAboutTheRoom() {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		assertTrue(shadowOf(host.frame).getDescription().contains("drawable/maidwallpaper"));
		int[] before = maid(host);
		idle(600);
		int[] after = maid(host);
		// Index 0 of maid(host) is checked against frame numbers (3 or less counts as walking),
		// and indexes 2 and 3 are checked for movement; a change in either one counts.
		assertTrue("a walk frame", after[0] <= 3);
		assertTrue("she moved", before[2] != after[2] || before[3] != after[3]);
		// The engine stores its install time under "maidTerm" as millisecond text.
		assertTrue("install time stored", Long.parseLong(QDatabase.getDatabese(app(), "maidTerm")) > 0);
	}

	@Test
	public void withItsBitmapsFreedTheWallpaperDrawsOn() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// what the out-of-memory path of initBitmaps does
		Method recycleAll = BloccoLiveWallpaper.WallpaperEngine.class.getDeclaredMethod("recycleAll");
		recycleAll.setAccessible(true);
		recycleAll.invoke(host.engine);
		idle(300);
		assertTrue(shadowOf(host.frame).getDescription().contains("drawable/maidwallpaper"));

		// Freed a second time, the bitmaps must still come back for a notification's balloon, not
		// only for the room.
		recycleAll.invoke(host.engine);
		NotificationTest.notify("お知らせ", "0", "2");
		idle(3000);
		assertTrue(NotificationTest.texts(host).contains("お知らせ"));
	}

	@Test
	public void eachScreenSizeDrawsTheRoomAndTheMaid() {
		for (int[] size : new int[][] {{320, 480}, {1080, 1920}}) {
			WallpaperHost host = new WallpaperHost(size[0], size[1]);
			idle(300);
			String drawn = shadowOf(host.frame).getDescription();
			assertTrue(drawn.contains("drawable/maidwallpaper"));
			// At both sizes the description is expected to have exactly three lines.
			assertEquals(size[0] + "x" + size[1], 3, drawn.split("\n").length);
		}
	}

	@Test
	public void walkingOffSheStandsStill() {
		// With the animation preference off, the maid is expected on frame 20 after a second, and
		// the host's frame count stops changing.
		prefs().edit().putBoolean("anime_pref_enable", false).commit();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(1000);
		int frames = host.frames;
		assertEquals(20, maid(host)[0]);
		idle(1000);
		assertEquals(frames, host.frames);
	}

	@Test
	public void aTapPlaysAnActionAndSheSpeaks() throws Exception {
		knowEverything();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// script(4) makes the tap choose action 4, whose first line is expected as the toast.
		BloccoLiveWallpaper.rand = script(4);
		tapMaid(host);
		assertEquals(4, maid(host)[0]);
		assertEquals(line(R.array.maid_message_4_0, 0), toast());
	}

	@Test
	public void theFirstTapEverShowsTheDoubleTapHint() throws Exception {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// No init_pref is set here, so the first tap shows the double-tap hint and then sets
		// init_pref to true.
		BloccoLiveWallpaper.rand = script(4);
		tapMaid(host);
		assertEquals(app().getString(R.string.doubleTapInside), toast());
		assertTrue(prefs().getBoolean("init_pref", false));
	}

	@Test
	public void aLineWithAnUnknownAnswerOpensTheQuestion() throws Exception {
		// init_pref skips the hint; knowEverything is not called here, and the scripted line is
		// expected to open question "1".
		prefs().edit().putBoolean("init_pref", true).commit();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		BloccoLiveWallpaper.rand = script(4, 4, 1);
		tapMaid(host);
		Intent asked = shadowOf(app()).getNextStartedActivity();
		assertEquals(GrowingQuestionActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("1", asked.getStringExtra("QUESTION"));
	}

	@Test
	public void accessoryActionsPlayOnlyOnceBought() throws Exception {
		knowEverything();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// script(5, 10): action 5 needs accessory row 0, which is not bought yet, so action 10
		// plays instead.
		BloccoLiveWallpaper.rand = script(5, 10);
		tapMaid(host);
		assertEquals("trip not bought: tea instead", 10, maid(host)[0]);

		AccessoryData trip = AccessoryDatabase.getDatabese(app()).get(0);
		trip.buy = 1;
		AccessoryDatabase.updateDatabase(app(), trip, 0);
		// After the purchase the wallpaper is hidden and shown again before the same script is
		// replayed, and then action 5 plays.
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		idle(1500);
		BloccoLiveWallpaper.rand = script(5, 10);
		tapMaid(host);
		assertEquals(5, maid(host)[0]);
	}

	@Test
	public void atNightSheSaysANightLine() throws Exception {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks an offset that makes the local hour 22: with UTC at 15, floorMod(19, 24) - 12 = 7
		// gives GMT+07:00; with UTC at 3, floorMod(31, 24) - 12 = -5 gives GMT-05:00. The result
		// stays within -12 to +11.
		int offset = Math.floorMod(22 - utc + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		knowEverything();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		BloccoLiveWallpaper.rand = script(7);
		tapMaid(host);
		assertEquals(line(R.array.maid_message_7_2, 3), toast());
	}

	@Test
	public void aDoubleTapOpensTheRaisingRoom() {
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// Two taps in a row make a double tap, which opens GrowingCharaActivity.
		tap(host, 0);
		tap(host, 4);
		Intent room = shadowOf(app()).getNextStartedActivity();
		assertEquals(GrowingCharaActivity.class.getName(), room.getComponent().getClassName());
	}

	@Test
	public void theHalfHourAlarmRecoversStaminaUpToTen() throws Exception {
		new WallpaperHost(480, 800);
		// Stamina (positive) starts at 3 before the alarm fires.
		GrowingReceiver.initMaid = false;
		GrowData grow = GrowDatabase.getDatabese(app());
		grow.positive = 3;
		GrowDatabase.updateDatabase(app(), grow);

		AlarmManager alarms = (AlarmManager) app().getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The engine schedules a repeating alarm every 30 minutes (1,800,000 ms).
		assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
		// Expected stamina after each firing: the first leaves 3, the second adds 5 to make 8, and
		// the third stops at 10 instead of 13.
		int[] expected = {3, 8, 10};
		for (int stamina : expected) {
			alarm.operation.send();
			idle(10);
			assertEquals(stamina, GrowDatabase.getDatabese(app()).positive);
		}
	}

	@Test
	@Config(shadows = ShadowPhoneWallpaper.class)
	public void withTheSettingOnThePhonesWallpaperIsTheBackground() throws Exception {
		// Under the ShadowPhoneWallpaper shadow, a 333x444 bitmap is set as the phone's wallpaper,
		// and the preference turns its use on.
		WallpaperManager.getInstance(app()).setBitmap(Bitmap.createBitmap(333, 444, Bitmap.Config.ARGB_8888));
		prefs().edit().putBoolean("wallpaper_pref_enable", true).commit();
		WallpaperHost host = new WallpaperHost(480, 800);
		idle(300);
		// The second line of the description is the background, and it must be the phone's 333x444
		// bitmap.
		String background = shadowOf(host.frame).getDescription().split("\n")[1];
		assertTrue(background, background.contains("with width 333 and height 444"));
		assertNotEquals(-1, background.indexOf("Bitmap"));
	}
}
