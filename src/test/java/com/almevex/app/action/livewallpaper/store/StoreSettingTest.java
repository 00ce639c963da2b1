/*
 * Robolectric tests for the accessory store and the settings screen, working directly on
 * GrowDatabase, AccessoryDatabase, QDatabase and the default shared preferences. grow and buy
 * rewrite rows before a screen is built. press and tapMaid click a button inside a cell made by
 * the grid's adapter, and notice reads the message of the latest dialog. The growth row is created
 * before every test, since these screens read and update it.
 */
package com.almevex.app.action.livewallpaper.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.maid.R;
import com.almevex.app.action.livewallpaper.preferences.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreSettingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void growthRow() {
		// the wallpaper engine's constructor makes it, as on a phone
		GrowDatabase.putDatabase(app);
	}

	/**
	 * comstamp5 holds the points the store spends: buying a 50P item with 120 leaves 70.
	 */
	private void grow(int credits, int now) {
		GrowData data = GrowDatabase.getDatabese(app);
		data.comstamp5 = credits;
		data.now = now;
		GrowDatabase.updateDatabase(app, data);
	}

	private void buy(int row, int value) {
		List<AccessoryData> rows = AccessoryDatabase.getDatabese(app);
		rows.get(row).buy = value;
		// The row index serves both as the list position and as the position passed to the update.
		AccessoryDatabase.updateDatabase(app, rows.get(row), row);
	}

	/** Presses the price button of one cell of the store. */
	private void press(AccessoryStoreActivity store, int grid, int position) {
		GridView view = (GridView) store.findViewById(grid);
		// getView with a null convertView makes a new cell, which carries the adapter's click
		// listener even though it is not shown in the grid.
		View cell = view.getAdapter().getView(position, null, view);
		cell.findViewById(R.id.bought).performClick();
	}

	private String notice() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void buyingAnAffordableAccessoryDeductsItsPriceAndMarksItBought() {
		grow(120, 0);
		AccessoryStoreActivity store = Robolectric.buildActivity(AccessoryStoreActivity.class).setup().get();
		GridView accessories = (GridView) store.findViewById(R.id.gridView);
		Button price = (Button) accessories.getAdapter().getView(0, null, accessories).findViewById(R.id.bought);
		// Accessory 0 costs 50P, and pressing it opens StoreActionActivity with BID "5".
		assertEquals("50P", price.getText().toString());
		price.performClick();
		Intent buying = shadowOf(app).getNextStartedActivity();
		assertEquals("5", buying.getStringExtra("BID"));

		StoreActionActivity screen = Robolectric.buildActivity(StoreActionActivity.class, buying).setup().get();
		screen.findViewById(R.id.buyAnime).performClick();
		// Buying takes 50 from 120, leaving 70, sets buy to 1 on row 0 and shows the buy-ok toast.
		assertEquals(70, GrowDatabase.getDatabese(app).comstamp5);
		assertEquals(1, AccessoryDatabase.getDatabese(app).get(0).buy);
		assertEquals(app.getString(R.string.buy_ok_message), ShadowToast.getTextOfLatestToast());

		AccessoryStoreActivity again = Robolectric.buildActivity(AccessoryStoreActivity.class).setup().get();
		press(again, R.id.gridView, 0);
		// Pressing an item already bought shows message 1 of the e array instead of opening the
		// purchase screen.
		assertEquals(app.getResources().getStringArray(R.array.e)[1], notice());
	}

	@Test
	public void theStoreRefusesWhatCannotBeBought() {
		String[] e = app.getResources().getStringArray(R.array.e);
		// With 10 points, item 1 of the first grid is refused with e[0], and item 0 of the second
		// grid with e[2]; neither starts an activity.
		grow(10, 0);
		AccessoryStoreActivity store = Robolectric.buildActivity(AccessoryStoreActivity.class).setup().get();
		press(store, R.id.gridView, 1);
		assertEquals("too few points", e[0], notice());
		press(store, R.id.gridView2, 0);
		assertEquals("level gate", e[2], notice());
		assertNull(shadowOf(app).getNextStartedActivity());

		StoreActionActivity cancelled = Robolectric.buildActivity(StoreActionActivity.class,
				new Intent().putExtra("BID", "6").putExtra("PRICE", 100).putExtra("POINT", 10).putExtra("POSITION", 1)).setup().get();
		cancelled.findViewById(R.id.buyCancel).performClick();
		assertEquals(10, GrowDatabase.getDatabese(app).comstamp5);
		assertEquals(2, AccessoryDatabase.getDatabese(app).get(1).buy);
	}

	private SettingActivity settings() {
		// Opened at LEVEL 0, the level that tapMaid and the tests below expect.
		return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("LEVEL", 0)).setup().get();
	}

	private void tapMaid(SettingActivity settings, int position) {
		GridView grid = (GridView) settings.findViewById(R.id.settingGridView);
		View row = grid.getAdapter().getView(position, null, grid);
		row.findViewById(R.id.icons).performClick();
	}

	@Test
	public void okSavesTheFiveSettingsAndTheChosenMaid() {
		settings().finish();
		buy(3, 1);
		SettingActivity settings = settings();
		// Row 3 is marked bought first, then maid 1 is chosen; OK stores that choice as comstamp6
		// = 1.
		tapMaid(settings, 1);
		settings.findViewById(R.id.wallpaper_using).performClick();
		settings.findViewById(R.id.power_saving_off).performClick();
		settings.findViewById(R.id.words_off).performClick();
		settings.findViewById(R.id.anime_off).performClick();
		settings.findViewById(R.id.app_action_off).performClick();
		// OK writes all five switches to the default preferences and shows the pref-ok toast.
		settings.findViewById(R.id.prefOk).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(prefs.getBoolean("wallpaper_pref_enable", false));
		assertFalse(prefs.getBoolean("touch_pref_enable", true));
		assertFalse(prefs.getBoolean("words_pref_enable", true));
		assertFalse(prefs.getBoolean("anime_pref_enable", true));
		assertFalse(prefs.getBoolean("move_pref_enable", true));
		assertEquals(1, GrowDatabase.getDatabese(app).comstamp6);
		assertEquals(app.getString(R.string.pref_ok_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLockedMaidIsRefusedAndCancelStoresNothing() {
		SettingActivity settings = settings();
		tapMaid(settings, 2);
		// Maid 2 is locked, so it is refused with e[3].
		assertEquals(app.getResources().getStringArray(R.array.e)[3], notice());
		settings.findViewById(R.id.words_off).performClick();
		settings.findViewById(R.id.prefCancel).performClick();
		assertTrue(settings.isFinishing());
		// Cancel finishes the screen without writing: words_pref_enable stays absent and comstamp6
		// stays 0.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("words_pref_enable"));
		assertEquals(0, GrowDatabase.getDatabese(app).comstamp6);
	}

	@Test
	public void forgettingEverythingKeepsTheInstallTime() {
		QDatabase.putDatabase(app, "maidTerm", "1700000000000");
		// One answer is stored next to the install time, so the test can show that only one of the
		// two keys is cleared.
		QDatabase.putDatabase(app, "::1::", "タロウ様");
		SettingActivity settings = settings();
		settings.findViewById(R.id.forget_action).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.forget_all_detail), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the confirm button finish before the
		// keys are read.
		ShadowLooper.idleMainLooper();
		assertNull(QDatabase.getDatabese(app, "::1::"));
		// The question entry is gone, but "maidTerm" keeps its value.
		assertEquals("1700000000000", QDatabase.getDatabese(app, "maidTerm"));
	}
}
