/*
 * Settings screen for the live wallpaper: it shows radio groups for five on/off preferences, a
 * grid of character icons to pick from, and a button that wipes stored maid data. onCreate picks a
 * layout and builds the grid through createPreListView, which first runs createImages to fill the
 * parallel backgrounds and charactor lists. onResume then loads the saved booleans into prefs and
 * binds each radio group to one slot. Nothing is stored until OK, which writes prefs to the
 * default SharedPreferences and the chosen grid position to GrowData; onPause calls finish, so
 * leaving any other way discards the choices.
 */
package com.almevex.app.action.livewallpaper.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {
	
	private static final String TAG = "SettingActivity";
	private static final boolean DEBUG = false;
	private SharedPreferences settings;
	public static final String PAGE_PREF = "autonotify_pref_enable";

	private List<AccessoryData> backgrounds = new ArrayList<AccessoryData>();
	/**
	 * Icon arrays, index-aligned with backgrounds; the same arrays are handed to the adapter, so
	 * both recycle paths in onDestroy touch them.
	 */
	private List<Bitmap[]> charactor;
	
	private int selectCharactor = 0;
	private GridView mGridViewIcon;
	private SettingAdapter adapter;
	
	public static final String WALLPAPER_PREF = "wallpaper_pref_enable";
	public static final String TOUCH_PREF = "touch_pref_enable";
	public static final String WORDS_PREF = "words_pref_enable";
	public static final String ANIME_PREF = "anime_pref_enable";
	public static final String MOVE_PREF = "move_pref_enable";

	/**
	 * Working copy of the toggles: 0 wallpaper, 1 touch, 2 words, 3 anime, 4 move; rebuilt in
	 * onResume and persisted only by writePrefs.
	 */
	private boolean[] prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		int width = disp.getWidth();
		// Only a 320 wide by 480 high display gets the compact layout; any other size, including
		// the rotated 480 by 320, gets the standard one.
		if (disp.getHeight() == 480 && width == 320) {
			setContentView(R.layout.pref_small);
		} else {
			setContentView(R.layout.pref);
		}
		Button ok = (Button)findViewById(R.id.prefOk);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only this button persists anything; Cancel and onPause just finish.
				writePrefs();
				Resources r = getResources();
				Toast.makeText(SettingActivity.this, r.getString(R.string.pref_ok_message), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		Button cancel = (Button)findViewById(R.id.prefCancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridViewIcon = (GridView)findViewById(R.id.settingGridView);
		if (backgrounds != null) {
			backgrounds.clear();
		}
		backgrounds = new ArrayList<AccessoryData>();
		
		createPreListView();
	}

	/**
	 * Pads AccessoryDatabase so it holds a row for every accessory_buy_init entry, then builds one
	 * fixed first entry (accessory "0", icons for -1) plus one entry per accessory_name index from
	 * 3 upward. Example: 6 names give entries for i = 3, 4, 5 with rowid 1, 2, 3 and accessory
	 * "1", "2", "3", four entries in all; names at indices 1 and 2 get no entry.
	 */
	private void createImages() {
		Resources r = getResources();
		String []accessoryName = r.getStringArray(R.array.accessory_name);
		int i;
		List<AccessoryData> isBuy = AccessoryDatabase.getDatabese(this);
		String []buy = getResources().getStringArray(R.array.accessory_buy_init);
		// Missing rows are inserted with rowid equal to their index, and the list is reloaded so
		// isBuy.get(i) below sees them.
		if (buy.length > isBuy.size()) {
			for (i = isBuy.size(); i < buy.length; i++) {
				AccessoryData accessory = new AccessoryData();
				accessory.rowid = i;
				accessory.buy = Integer.valueOf(buy[i]);
				AccessoryDatabase.putDatabase(this, accessory);
			}
			isBuy = AccessoryDatabase.getDatabese(this);
		}
		charactor = new ArrayList<android.graphics.Bitmap[]>();

		AccessoryData access = new AccessoryData();
		access.rowid = 0;
		access.accessory = "0";
		charactor.add(MaidFactory.getIcons(this, -1));
		backgrounds.add(access);
		i=3;
		int accessories=1;
		for (; i < accessoryName.length; i++) {
			access = new AccessoryData();
			access.rowid = i-2;
			access.accessory = Integer.toString(accessories);
			accessories++;
			// Purchase state is read from database row i, not i-2, so the database list must hold
			// at least accessoryName.length rows or get throws.
			access.buy = isBuy.get(i).buy;
			charactor.add(MaidFactory.getIcons(this, i));
			backgrounds.add(access);
		}
	}

	/**
	 * Entries go to the adapter in list order, so adapter position equals list index; because
	 * accessory strings are the running counter, that position also equals the title number, which
	 * lets writePrefs save a position that addImage later compares with a title.
	 */
	public void createPreListView() {
		adapter = new SettingAdapter(this, R.layout.setting_adapter);
		
		// Optional LEVEL extra names one grid index; -1 when absent, which matches no index.
		int level = getIntent().getIntExtra("LEVEL", -1);
		
		createImages();
		
		for (int i = 0; i < backgrounds.size(); i++) {
			AccessoryData item = backgrounds.get(i);
			int name = Integer.valueOf(item.accessory);
			Bitmap []icons = charactor.get(i);
			int isBuy = item.buy;
			// Forcing buy to 0 means the LEVEL entry can never carry the locked value 3.
			if (i == level) {
				isBuy = 0;
			}
			adapter.addImage(name, icons, isBuy);
		}
		
		mGridViewIcon.setAdapter(adapter);
		mGridViewIcon.setFocusable(true);
		// Taps are handled by the listener on each icon inside the adapter, so this one does
		// nothing.
		mGridViewIcon.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	/**
	 * Each resume starts from stored values, so unsaved toggles are lost; each read method checks
	 * a radio button before attaching its listener, so that initial check does not write to prefs.
	 */
	public void onResume() {
		prefs = new boolean[6];
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		readWallpaperSetting();
		readPowerSaveSetting();
		readBloccoSetting();
		readMaidForget();
		
		super.onResume();
	}

	private void readMaidForget() {
		Button forget = (Button)findViewById(R.id.forget_action);
		forget.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showInput();
			}
		});
	}

	/**
	 * Clears QDatabase but keeps maidTerm: the value is read before deleteDatabase, and a stored 0
	 * is replaced by the current time before being written back. The stored value must parse as a
	 * long, or the yes handler throws NumberFormatException.
	 */
	private void showInput() {
		final Resources r = getResources();

		new AlertDialog.Builder(this)
		.setTitle(r.getString(R.string.forget_all_detail))
		.setPositiveButton("はい", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				long terms = Long.parseLong(QDatabase.getDatabese(SettingActivity.this, "maidTerm"));
				QDatabase.deleteDatabase(SettingActivity.this);
				if (terms == 0) {
					terms = System.currentTimeMillis();
				}
				QDatabase.putDatabase(SettingActivity.this, "maidTerm", ""+terms);
				Toast.makeText(SettingActivity.this,
						r.getString(R.string.forget_maid), Toast.LENGTH_LONG)
						.show();
			}
		})
		.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		})
		.show();
	}

	private void readWallpaperSetting() {
		RadioGroup wallpaper = (RadioGroup)findViewById(R.id.wallpaper_enable);
		// Defaults to false; the other four toggles default to true.
		prefs[0] = settings.getBoolean(WALLPAPER_PREF, false);
		if (prefs[0] == true) {
			wallpaper.check(R.id.wallpaper_using);
		} else {
			wallpaper.check(R.id.wallpaper_original);
		}
		wallpaper.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.wallpaper_using) {
					prefs[0] = true;
				} else {
					prefs[0] = false;
				}
			}
		});
	}

	private void readPowerSaveSetting() {
		RadioGroup touch = (RadioGroup)findViewById(R.id.touch_enable);
		prefs[1] = settings.getBoolean(TOUCH_PREF, true);
		if (prefs[1] == true) {
			touch.check(R.id.power_saving_on);
		} else {
			touch.check(R.id.power_saving_off);
		}
		touch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.power_saving_on) {
					prefs[1] = true;
				} else {
					prefs[1] = false;
				}
			}
		});
		RadioGroup word = (RadioGroup)findViewById(R.id.words_enable);
		prefs[2] = settings.getBoolean(WORDS_PREF, true);
		if (prefs[2] == true) {
			word.check(R.id.words_on);
		} else {
			word.check(R.id.words_off);
		}
		word.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.words_on) {
					prefs[2] = true;
				} else {
					prefs[2] = false;
				}
			}
		});
		RadioGroup anime = (RadioGroup)findViewById(R.id.anime_enable);
		prefs[3] = settings.getBoolean(ANIME_PREF, true);
		if (prefs[3] == true) {
			anime.check(R.id.anime_on);
		} else {
			anime.check(R.id.anime_off);
		}
		anime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.anime_on) {
					prefs[3] = true;
				} else {
					prefs[3] = false;
				}
			}
		});
	}

	private void readBloccoSetting() {
		RadioGroup action = (RadioGroup)findViewById(R.id.action_enable);
		prefs[4] = settings.getBoolean(MOVE_PREF, true);
		if (prefs[4] == true) {
			action.check(R.id.app_action_on);
		} else {
			action.check(R.id.app_action_off);
		}
		action.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.app_action_on) {
					prefs[4] = true;
				} else {
					prefs[4] = false;
				}
			}
		});
	}

	/**
	 * Finishing on pause means switching away ends the activity without saving.
	 */
	public void onPause() {
		super.onPause();
		finish();
	}

	public void onDestroy() {
		// The adapter recycles first; it holds the same arrays as charactor, so the entries it
		// nulls are passed over by the null check in recycleImageView.
		adapter.recyleAdapter();
		recycleImageView();
		super.onDestroy();
	}

	private void recycleImageView() {
		if (charactor != null) {
			for (int i = 0; i < charactor.size(); i++) {
				if (charactor.get(i) != null) {
					Bitmap []b = charactor.remove(i);
					for (int j = 0; j < b.length; j++) {
						if (b[j] != null) {
							b[j].recycle();
							b[j] = null;
						}
					}
				}
			}
		}
		System.gc();
	}

	private void writePrefs() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(WALLPAPER_PREF, prefs[0]);
		editor.putBoolean(TOUCH_PREF, prefs[1]);
		editor.putBoolean(WORDS_PREF, prefs[2]);
		editor.putBoolean(ANIME_PREF, prefs[3]);
		editor.putBoolean(MOVE_PREF, prefs[4]);
		editor.commit();
		
		// The adapter reports the grid position in state 0, or 0 if none; it is saved as
		// comstamp6, which addImage reads back as the selected title.
		selectCharactor = adapter.getActiveCharactor();
		GrowData grow = GrowDatabase.getDatabese(this);
		grow.comstamp6 = selectCharactor;
		GrowDatabase.updateDatabase(this, grow);
	}
}
