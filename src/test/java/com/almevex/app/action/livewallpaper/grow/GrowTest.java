/*
 * Robolectric tests of the raising room and its question screens, run against the real
 * GrowDatabase and QDatabase. Each test starts from a growth row and a stored master name. It sets
 * stamina, experience and level through grow, builds GrowingCharaActivity and taps a command. It
 * then reads the row back or inspects the started intent, the dialog or the views. Screens that
 * reveal text on timers are advanced with wait, which sleeps real time and idles the looper in
 * step.
 */
package com.almevex.app.action.livewallpaper.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GrowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test, so each one starts with a growth row and the name "タロウ様" under
	 * "::1::". Tests that need no name delete it first.
	 */
	@Before
	public void growthRow() {
		// the wallpaper engine's constructor makes it, as on a phone
		GrowDatabase.putDatabase(app);
		QDatabase.putDatabase(app, "::1::", "タロウ様");
	}

	/**
	 * Reads the single row, overwrites stamina, experience and level, and writes it back; the
	 * stamp fields keep their stored values.
	 */
	private void grow(int positive, int exp, int now) {
		GrowData data = GrowDatabase.getDatabese(app);
		data.positive = positive;
		data.exp = exp;
		data.now = now;
		GrowDatabase.updateDatabase(app, data);
	}

	/**
	 * setup runs create, start and resume, so the room has read the row by the time it is
	 * returned.
	 */
	private ActivityController<GrowingCharaActivity> room() {
		return Robolectric.buildActivity(GrowingCharaActivity.class).setup();
	}

	/** Lets the screens' timers tick on the main looper. */
	private static void wait(int ms) throws InterruptedException {
		// Works in 100 ms steps, so a ms that is not a multiple of 100 rounds up: 1850 runs 19
		// steps.
		for (int t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Scold takes stamina from 10 to 6 and grants 1 to 8 experience. The result screen shows the
	 * same amount once its text has appeared.
	 */
	@Test
	public void aCommandSpendsStaminaGainsExperienceAndShowsItsResult() throws Exception {
		grow(10, 0, 0);
		ActivityController<GrowingCharaActivity> room = room();
		room.get().findViewById(R.id.scold).performClick();
		Intent shown = shadowOf(app).getNextStartedActivity();
		// The row is checked after pause, because the assertions rely on the room having stored
		// its changes by then.
		room.pause();
		GrowData after = GrowDatabase.getDatabese(app);
		assertEquals(6, after.positive);
		int point = shown.getIntExtra("POINT", 0);
		assertTrue(point >= 1 && point <= 8);
		assertEquals(point, after.exp);

		GrowingActionActivity result = Robolectric.buildActivity(GrowingActionActivity.class, shown).setup().get();
		// OK stays hidden while the result text plays, and is expected to be visible 1800 ms
		// later.
		assertEquals(View.GONE, result.findViewById(R.id.buttonOK).getVisibility());
		wait(1800);
		// Scold is expected to match entry 3 of exe_command.
		assertEquals(app.getResources().getStringArray(R.array.exe_command)[3], shown.getStringExtra("COMMAND"));
		assertEquals(shown.getStringExtra("MESSAGE"), text(result, R.id.actionMessage));
		// The ::1:: placeholder must already be replaced by the name in the message.
		assertTrue(!shown.getStringExtra("MESSAGE").contains("::1::"));
		assertEquals(shown.getStringExtra("RESULT"), text(result, R.id.nowPointAll));
		assertEquals(String.format(app.getString(R.string.get_exp_point), point), text(result, R.id.nowPoint));
		assertEquals(View.VISIBLE, result.findViewById(R.id.buttonOK).getVisibility());
	}

	/** Whether one of up to 40 work commands says the given name. */
	private boolean workSays(String name) {
		// The work line is chosen at random, so each round resets stamina to 10 and drains every
		// started activity. Forty rounds make a miss unlikely.
		for (int i = 0; i < 40; i++) {
			grow(10, 0, 0);
			room().get().findViewById(R.id.work).performClick();
			for (Intent shown; (shown = shadowOf(app).getNextStartedActivity()) != null; ) {
				String message = shown.getStringExtra("MESSAGE");
				if (message != null && message.contains(name)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aCommandsLineSaysTheNameAsTyped() {
		// With no stored name, the line falls back to ご主人様.
		QDatabase.deleteDatabase(app);
		assertTrue(workSays("ご主人様"));
		// A name containing $1 checks that the name is inserted literally, not read as a regex
		// replacement group.
		QDatabase.putDatabase(app, "::1::", "タ$1ロウ様");
		assertTrue(workSays("タ$1ロウ様"));
	}

	/**
	 * 29 experience plus at least 1 from work reaches level 1, which is expected to set comstamp5
	 * to 75.
	 */
	@Test
	public void reachingTheNextLevelAddsCredits() {
		grow(10, 29, 0);
		ActivityController<GrowingCharaActivity> room = room();
		room.get().findViewById(R.id.work).performClick();
		room.pause();
		GrowData after = GrowDatabase.getDatabese(app);
		assertEquals(1, after.now);
		assertEquals(75, after.comstamp5);
	}

	@Test
	public void theTopLevelPinsExperience() {
		grow(10, 2199, 23);
		ActivityController<GrowingCharaActivity> room = room();
		room.get().findViewById(R.id.work).performClick();
		// Pause then resume lets the room redraw its labels from the stored row.
		room.pause().resume();
		assertEquals(2200, GrowDatabase.getDatabese(app).exp);
		assertTrue(text(room.get(), R.id.nowLevel).endsWith("25(限界)"));
	}

	@Test
	public void tooLittleStaminaShowsTheAmountNeeded() {
		grow(1, 0, 0);
		ActivityController<GrowingCharaActivity> room = room();
		room.get().findViewById(R.id.praise).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(String.format(app.getString(R.string.grows_default_limit), 2), shadowOf(dialog).getMessage().toString());
		room.pause();
		assertEquals(1, GrowDatabase.getDatabese(app).positive);
	}

	@Test
	public void fiveHeartsShowStaminaInHalves() {
		// Each heart stands for 2 stamina. Stamina 7 gives hart1 three times, then hart2, then
		// hart3. Stamina 4 gives hart1 twice, then hart3 three times.
		int[][] cases = {{7, R.drawable.hart1, R.drawable.hart1, R.drawable.hart1, R.drawable.hart2, R.drawable.hart3},
				{4, R.drawable.hart1, R.drawable.hart1, R.drawable.hart3, R.drawable.hart3, R.drawable.hart3}};
		for (int[] c : cases) {
			grow(c[0], 0, 0);
			GrowingCharaActivity room = room().get();
			for (int i = 1; i <= 5; i++) {
				// The hearts are looked up by the names life1 to life5 because their ids are built
				// from the index.
				ImageView heart = (ImageView) room.findViewById(app.getResources().getIdentifier("life" + i, "id", app.getPackageName()));
				assertEquals("stamina " + c[0] + " heart " + i, c[i], shadowOf(heart.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void withoutANameTheRoomAsksForIt() {
		QDatabase.deleteDatabase(app);
		room();
		Intent asked = shadowOf(app).getNextStartedActivity();
		assertEquals(GrowingQuestionActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals("1", asked.getStringExtra("QUESTION"));
	}

	@Test
	public void theAdvertButtonOpensTheHostsPluginListOrItsMarketPage() {
		room().get().findViewById(R.id.bloccoOKBtn).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.gclue.tpon", market.getDataString());

		// Registers the host's launcher activity so that a lookup for that package finds it.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.gclue.tpon");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.gclue.tpon";
		info.activityInfo.name = "com.gclue.tpon.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.gclue.tpon", "com.gclue.tpon.Main"));
		room().get().findViewById(R.id.bloccoOKBtn).performClick();
		Intent host = shadowOf(app).getNextStartedActivity();
		assertEquals("com.gclue.tpon", host.getComponent().getPackageName());
		assertEquals(app.getPackageName(), host.getStringExtra("plugin_package"));
	}

	/**
	 * Opens a question screen directly with the given QUESTION code and a title.
	 */
	private GrowingQuestionActivity ask(String question) {
		Intent intent = new Intent(app, GrowingQuestionActivity.class).putExtra("QUESTION", question).putExtra("TITLE", "教えて");
		return Robolectric.buildActivity(GrowingQuestionActivity.class, intent).setup().get();
	}

	/**
	 * Waits out the question text, taps OK, types into the dialog's EditText and confirms. It
	 * returns the maid's reply after that has appeared.
	 */
	private String answerName(String name) throws InterruptedException {
		GrowingQuestionActivity q = ask("1");
		wait(3800);
		q.findViewById(R.id.buttonOK).performClick();
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(input).getView()).setText(name);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		wait(2400);
		return text(q, R.id.actionMessage);
	}

	@Test
	public void aNameIsStoredAndAnEmptyOrTooLongOneRefused() throws Exception {
		QDatabase.deleteDatabase(app);
		String[] e = app.getResources().getStringArray(R.array.e);
		assertEquals(e[8], answerName("  "));
		assertEquals(e[7], answerName("ながいながいなまえです"));
		assertNull(QDatabase.getDatabese(app, "::1::"));
		assertEquals("ハナコ様ですね。よろしくお願いします！", answerName("ハナコ"));
		assertEquals("ハナコ", QDatabase.getDatabese(app, "::1::"));
	}

	@Test
	public void yesOrNoAndDateAnswersAreStored() throws Exception {
		// updateDatabase is used because the @Before step has already stored ::1::.
		QDatabase.updateDatabase(app, "::1::", "タ$1ロウ様");
		GrowingQuestionActivity q = ask("3");
		// The answer buttons stay hidden until the question text has played, about 3800 ms.
		assertEquals(View.GONE, q.findViewById(R.id.questionLayout).getVisibility());
		wait(3800);
		assertEquals(View.VISIBLE, q.findViewById(R.id.questionLayout).getVisibility());
		q.findViewById(R.id.noItIsnt).performClick();
		assertEquals("ごはん", QDatabase.getDatabese(app, "::3::"));

		GrowingQuestionActivity birthday = ask("2");
		wait(3800);
		birthday.findViewById(R.id.buttonOK).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 is May and is stored as "5"; day 3 is stored as
		// "3".
		picker.updateDate(1990, 4, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("5", QDatabase.getDatabese(app, "::2::2"));
		assertEquals("3", QDatabase.getDatabese(app, "::2::3"));
		// ::2::1 holds the birthday line with the name substituted literally, $1 included.
		assertEquals(app.getString(R.string.maid_season_birthday).replace("::1::", "タ$1ロウ様"), QDatabase.getDatabese(app, "::2::1"));
	}

	@Test
	public void question12RenamesTheMaster() throws Exception {
		// For question 12 the typed name gets 様 added and is written to both ::1:: and ::12::.
		GrowingQuestionActivity q = ask("12");
		wait(3800);
		q.findViewById(R.id.buttonOK).performClick();
		AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(input).getView()).setText("ジ$1ロウ");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("ジ$1ロウ様", QDatabase.getDatabese(app, "::1::"));
		assertEquals("ジ$1ロウ様", QDatabase.getDatabese(app, "::12::"));
	}
}
