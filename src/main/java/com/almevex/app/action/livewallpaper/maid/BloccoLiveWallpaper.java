/*
 * Runs a live wallpaper that scrolls a background, animates a maid character and, when an OUTPUT
 * broadcast arrives, shows a speech balloon paging through entries loaded from IgDatabase. The
 * service schedules a repeating RECOVER alarm, records a first-run time and creates one
 * WallpaperEngine per wallpaper instance. Inside the engine, one Handler drives the frames: each
 * message code calls drawFrame, which locks the canvas, draws, and then callHandler posts the next
 * message, so the loop continues until nothing is re-posted. Taps arrive through onCommand and
 * switch between character actions, balloon paging, link launching and a double tap that opens
 * GrowingCharaActivity. Growth, accessory and answer data come from the database helpers and
 * shared preferences, and onSurfaceChanged must rebuild state in a fixed order before the RANDOM
 * loop starts.
 */
package com.almevex.app.action.livewallpaper.maid;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.assets.maid.Maid;
import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.BloccoQueue;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.condition.IgData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.IgDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.grow.GrowingCharaActivity;
import com.almevex.app.action.livewallpaper.grow.GrowingQuestionActivity;
import com.almevex.app.action.livewallpaper.grow.GrowingReceiver;
import com.almevex.app.action.livewallpaper.preferences.SettingActivity;
import com.almevex.app.action.livewallpaper.util.BitmapUtil;
import com.almevex.app.action.livewallpaper.util.BloccoLiveWallpaperTutorial;
import com.almevex.app.action.livewallpaper.util.DownloadTask;
import com.almevex.app.action.livewallpaper.util.LiveWallpaperUtil;
import com.almevex.app.action.livewallpaper.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The service itself only sets up the alarm, the shared Random and the stored first-run time; all
 * drawing and input handling lives in the inner engine.
 */
public class BloccoLiveWallpaper extends WallpaperService {
	private static final String TAG = "BloccoLiveWallpaper";
	public static final boolean DEBUG = false;

	/**
	 * These codes are used both as Handler message ids and as the drawing mode passed to
	 * drawFrame; END makes drawFrame return at once without scheduling anything, which ends the
	 * loop.
	 */
	private static final int END = -1;
	private static final int BALLOON = 0;//通知
	private static final int MOVE = 1;//移動
	private static final int AUTO = 2;
	private static final int NEGI = 3;
	private static final int RUN = 4;
	private static final int RANDOM = 5;
	private static final int DONTMOVE = 6;

	private Context context;
	private static final float BALLOON_ICON_WIDTH = 80f;
	private static final float BALLOON_ICON_HEIGHT = 70f;
	/**
	 * Created in onCreate and read by every engine for action rolls and message picks, so the
	 * service must be created before any engine draws.
	 */
	public static Random rand;
	private SharedPreferences settings;
	private AlarmManager alarmManager;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		rand = new Random();

		// ELAPSED_REALTIME alarms do not wake a sleeping device, so the RECOVER broadcast may fire
		// late rather than on the exact half hour.
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = getPendingAlarmIntent(context);
		// 1000 * 60 * 30 = 1,800,000 ms, one broadcast every 30 minutes, with the first one about
		// 1 second after the service starts.
		long term = 1000 * 60 * 30;
		long firstTrigger = SystemClock.elapsedRealtime() + 1000;
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTrigger, term, pending);

		// When the tutorial check reports an install, a hint toast is shown once per service
		// start.
		boolean isBlocco = BloccoLiveWallpaperTutorial.isInstall(context);
		if (isBlocco) {
			Toast.makeText(context, context.getResources().getString(R.string.doubleTapForign), Toast.LENGTH_LONG).show();
		}

		//初回起動時刻を保存
		String savedTerm = QDatabase.getDatabese(context, "maidTerm");
		long terms = 0;
		if (savedTerm != null) {
			terms = Long.parseLong(savedTerm);
		}

		if (terms == 0) {
			terms = System.currentTimeMillis();
			QDatabase.putDatabase(context, "maidTerm", terms + "");
		}

	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, so
	 * each onCreate replaces the earlier repeating alarm instead of adding another one.
	 */
	private PendingIntent getPendingAlarmIntent(Context context) {

		Intent alarmIntent = new Intent("com.almevex.action.livewallpaper.maid.RECOVER");

		return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public Engine onCreateEngine() {
		// Every engine receives the service Resources and keeps them in r for bitmap decoding and
		// string lookups.
		return new WallpaperEngine(getResources());
	}

	/**
	 * Holds all per-instance drawing state; only the Handler thread and the 500 ms tap timers
	 * touch these fields, and nothing is drawn until onSurfaceChanged has loaded the bitmaps.
	 */
	public class WallpaperEngine extends Engine {

		private Bitmap bg;

		private Bitmap balloon;
		private int width;
		private int height;
		/**
		 * Set per screen size in initBitmaps; it is the offset used to place non-square sprite
		 * frames and also a wall margin in isConflict.
		 */
		private int interval = 200;
		/**
		 * px/py is the character anchor, bx/by the balloon's top-left corner, and vx/vy the
		 * one-pixel step added per RANDOM tick; isConflict flips their signs at the walls.
		 */
		private int px = 0;
		private int py = 0;
		private int bx = 0;
		private int by = 0;
		private int vx = 1;
		private int vy = 1;
		private int paddingBalloon = 0;
		private float scaleFont = 0f;
		private float scaleIcon = 1f;
		/**
		 * Copied from the configuration in onSurfaceChanged; landscape blocks the balloon and
		 * makes incoming broadcasts wait in the queue.
		 */
		private int oriented = 1;
		private int marginBalloon = 0;
		private Bitmap detail;
		private Bitmap close;
		private int RADIUS = 60;
		private int CHAR_RADIUS = 10;
		/**
		 * Alpha values from 0 to 255; text is drawn only after the balloon alpha reaches 255.
		 */
		private int fadeinBalloon = 0;
		private int fadeinString = 0;
		/**
		 * Number of animation passes still to play; drawRandom lowers it each time the frame index
		 * runs past the last frame, and the NEGI and RUN handlers stop when it reaches 0 or less.
		 */
		private int maxFrame;
		private int currentFrames;
		int eneRandom;
		int zapMove = 0;
		int zapRadius = 0;
		/**
		 * Coordinates of the last command, used by onCommand to drop a repeated event at the same
		 * point.
		 */
		private Point doubleP = new Point();
		private Point closes;

		private List<IgData> data;
		private List<AccessoryData> access;
		/**
		 * Index of the balloon entry shown; it is bounded by data.size() in AUTO and setNext and
		 * by notifyHitSettings in moveNext and onVisibilityChanged.
		 */
		private int position;
		/**
		 * True during the 500 ms window after a tap; a second tap inside that window counts as a
		 * double tap.
		 */
		private boolean doubleTap;

		/**
		 * Action id that selects both the sprite set in MaidFactory and the message array name in
		 * teachMaster; 7 is the walking action and 20 is the idle pose used after balloons and
		 * resets.
		 */
		int random;
		/**
		 * Advanced by 30 on every RANDOM tick; frame changes and axis switches are timed by its
		 * remainders.
		 */
		private long moveTime;

		private Point details;
		private int balloonWidth;
		private int balloonHeight;
		private int moveCount;
		private boolean run;
		private boolean conflict;
		private boolean conflictUpDown = false;
		private boolean conflictLeftRight = false;
		private int m;
		/**
		 * Tap points of the previous/next arrows, set to null by setNext when there is no entry in
		 * that direction so onCommand ignores taps there.
		 */
		private Point[] page;
		private Bitmap[] nextPage;
		private boolean nextChange;
		private boolean moveSettings;
		private int notifySecSettings;
		private boolean notifySettings;
		private int notifyHitSettings;
		private boolean touchSettings;
		private boolean wordsSettings;
		private Resources r;
		private boolean visible;
		private float offset;
		/**
		 * True while a tap-started or broadcast-started action is playing; while it is set, OUTPUT
		 * broadcasts are queued instead of interrupting.
		 */
		private boolean isSingle;
		private boolean isFire;
		private boolean wallpaperSettings;
		private boolean animeSettings;
		private boolean isBlocco;
		private boolean isFade = true;
		private boolean isLogVisible = false;
		boolean xy = false;
		private int currentEnemy;
		private SurfaceHolder holder = null;
		/**
		 * Pending broadcast ids; the NEGI, RUN and RANDOM handlers take the oldest one before
		 * doing anything else.
		 */
		private ArrayList<BloccoQueue> queue = new ArrayList<BloccoQueue>();
		/**
		 * Set by a double tap so the pending single-tap timer does not start an action after
		 * GrowingCharaActivity opens.
		 */
		private boolean sendBroad = false;
		private GrowData grow;

		private int homeSerifi;
		private int homeSerifj;
		private int homeSerif;
		private int homeAnime;
		private boolean debugSettings;

		private ActivityManager mActivityManager = null;
		private Method mKillMethod = null;

		/**
		 * Only the database seeding, receiver registration and field reset happen here; bitmaps
		 * and sizes wait until onSurfaceChanged.
		 */
		public WallpaperEngine(Resources r) {
			super();
			this.r = r;

			GrowDatabase.putDatabase(context);
			initEventObject();
			initPrimitive();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Touch events stay off; taps are handled only through the COMMAND_TAP path in
			// onCommand.
			setTouchEventsEnabled(false);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pending messages are removed first so that no queued draw runs against the bitmaps
			// recycled below.
			removeHandlers();

			if (fireReceiver != null) {
				context.unregisterReceiver(fireReceiver);
			}
			data = null;
			MaidFactory.curiosityKilledTheMaid(-1);
			// Clears the static flag on GrowingReceiver when the engine goes away.
			GrowingReceiver.initMaid = false;

			if (bg != null)
				bg.recycle();
			if (balloon != null)
				balloon.recycle();
			if (detail != null)
				detail.recycle();
			if (close != null)
				close.recycle();
			if (nextPage != null) {
				if (nextPage[0] != null)
					nextPage[0].recycle();
				if (nextPage[1] != null)
					nextPage[1].recycle();
			}
		}

		/**
		 * Resets tap, page and animation flags; CHAR_RADIUS is set again by initBitmaps according
		 * to screen size.
		 */
		private void initPrimitive() {
			offset = 0;
			fadeinBalloon = 0;
			fadeinString = 0;
			moveCount = 0;
			position = 0;
			CHAR_RADIUS = 50;
			run = false;
			conflict = false;
			doubleTap = false;
			isSingle = false;
			isFire = false;
		}

		/**
		 * Preferences are read again on every call, so a change in the settings screen takes
		 * effect on the next receiveFire, initPositionCharacter or visibility change.
		 */
		private void initSettings() {
			settings = PreferenceManager.getDefaultSharedPreferences(context);
			wallpaperSettings = settings.getBoolean(SettingActivity.WALLPAPER_PREF, false);
			animeSettings = settings.getBoolean(SettingActivity.ANIME_PREF, true);
			moveSettings = settings.getBoolean(SettingActivity.MOVE_PREF, true);
			touchSettings = settings.getBoolean(SettingActivity.TOUCH_PREF, true);
			wordsSettings = settings.getBoolean(SettingActivity.WORDS_PREF, true);

			notifySettings = settings.getBoolean(SettingActivity.PAGE_PREF, false);
			// Fixed values: 30000 ms before AUTO turns the page, and 30 as the entry count passed
			// to IgDatabase and the page limit used by moveNext.
			notifySecSettings = 30000;
			notifyHitSettings = 30;

			getDebug();
		}

		/**
		 * Reads the debug-mode flag and the message and animation counters that randomAction and
		 * getDebugMessage step through; setDebug writes them back when the wallpaper is hidden.
		 */
		private void getDebug() {
			SharedPreferences shared = getSharedPreferences("disprop_debug", MODE_WORLD_READABLE);
			debugSettings = shared.getBoolean("serifings", false);
			homeSerif = shared.getInt("home_serif", 0);
			homeSerifi = shared.getInt("home_serifi", 0);
			homeSerifj = shared.getInt("home_serifj", 0);
			homeAnime = shared.getInt("home_anime", 0);
		}

		private void setDebug() {
			SharedPreferences shared = getSharedPreferences("disprop_debug", MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean("serifings", debugSettings);
			editor.putInt("home_serif", homeSerif);
			editor.putInt("home_serifi", homeSerifi);
			editor.putInt("home_serifj", homeSerifj);
			editor.putInt("home_anime", homeAnime);
			editor.commit();
		}

		/**
		 * Plays a broadcast at once only when no action is running and the screen is in portrait;
		 * otherwise the BID is queued and played later by the NEGI, RUN or RANDOM handler.
		 */
		private BroadcastReceiver fireReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.almevex.action.livewallpaper.maid.OUTPUT".equals(action)) {
					final int bid = intent.getIntExtra("BID", -1);
					if (isSingle || oriented == Configuration.ORIENTATION_LANDSCAPE) {
						BloccoQueue q = new BloccoQueue();
						q.bid = bid;
						queue.add(q);
					} else {
						startFire(bid);
					}
				}
			}
		};

		/**
		 * Restarts the balloon on its first page and sets data to null so receiveFire reloads the
		 * entries from the database.
		 */
		private void startFire(final int bid) {
			position = 0;
			currentFrames = 0;
			currentEnemy = 0;
			isLogVisible = true;
			isSingle = true;
			data = null;
			nextChange = false;

			// Pending frames are cleared so the old loop cannot keep running beside the NEGI loop
			// started below.
			removeHandlers();
			if (moveSettings && bid != -1) {
				// The broadcast id is shifted past the random action range; for example, BID 3
				// plays action 13 once (maxFrame 1), while a missing BID or disabled movement uses
				// the idle pose 20 with maxFrame -1, so the next NEGI tick goes straight to the
				// balloon.
				random = bid + 12;
				receiveFire(1, true, true);
			} else {
				random = 20;
				receiveFire(-1, true, true);
			}
		}

		/**
		 * Keeps re-rolling the action while it needs an accessory whose buy value is 2 or more:
		 * action 5 checks access[0], 6 checks access[1], and 8 and 9 check access[2].
		 */
		private void lockCheck() {
			//buy が2以上のアクセサリを使う動作は選び直す
			switch (random) {
				case 5:
					if (access.get(0).buy >= 2) {
						// The remainder lies in -11..11, so the absolute value is 0..11; for
						// actions 5 and 6, values below 4 are raised by 4, giving 4..11.
						random = Math.abs(rand.nextInt() % 12);
						if (random < 4) {
							random += 4;
						}
						lockCheck();
					}
					break;
				case 6:
					if (access.get(1).buy >= 2) {
						random = Math.abs(rand.nextInt() % 12);
						if (random < 4) {
							random += 4;
						}
						lockCheck();
					}
					break;
				case 8:
					if (access.get(2).buy >= 2) {
						random = Math.abs(rand.nextInt() % 12);
						if (random < 4) {
							// For actions 8 and 9, a roll below 4 becomes 11 instead, and the
							// recursive call checks the new value again.
							random = 11;
						}
						lockCheck();
					}
					break;
				case 9:
					if (access.get(2).buy >= 2) {
						random = Math.abs(rand.nextInt() % 12);
						if (random < 4) {
							random = 11;
						}
						lockCheck();
					}
					break;
				default:
					break;
			}
		}

		/**
		 * Clears pending MOVE, NEGI, RUN, BALLOON, AUTO and RANDOM messages; a DONTMOVE message
		 * that is already posted still runs.
		 */
		private void removeHandlers() {
			if (handle != null) {
				handle.removeMessages(MOVE);
				handle.removeMessages(NEGI);
				handle.removeMessages(RUN);
				handle.removeMessages(BALLOON);
				handle.removeMessages(AUTO);
				handle.removeMessages(RANDOM);
			}
		}

		/**
		 * The receiver is unregistered before it is registered again, catching the
		 * IllegalArgumentException thrown when it is not registered, so repeated calls from the
		 * constructor and onSurfaceChanged leave a single registration.
		 */
		private void initEventObject() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.almevex.action.livewallpaper.maid.OUTPUT");
			try {
				context.unregisterReceiver(fireReceiver);
			} catch (IllegalArgumentException e) {
			}
			context.registerReceiver(fireReceiver, intentFilter);
			nextChange = false;
		}

		/**
		 * Loads entries only when data is null, so callers force a reload by clearing data first,
		 * as startFire does.
		 */
		private void updateData() {
			if (data == null) {
				data = IgDatabase.getDatabese(context, null, notifyHitSettings);
			}
		}

		/**
		 * A missing growth row gives a fresh GrowData that is not saved here; on the first run
		 * with the "firsts" flag unset and stage 9, exp is set to 260 + 500 + 9 = 769 and the flag
		 * is stored so this happens only once.
		 */
		private void initGrow() {
			grow = GrowDatabase.getDatabese(context);
			if (grow == null) {
				grow = new GrowData();
			} else {
				String firstSeasons = QDatabase.getDatabese(context, "firsts");
				if (firstSeasons == null) {
					firstSeasons = "notFirst";
				}
				if (firstSeasons.equals("notFirst") && grow.now == 9) {
					grow.exp = 260 + 500 + 9;
					GrowDatabase.updateDatabase(context, grow);
					QDatabase.putDatabase(context, "firsts", "firsts");
				} else {
					QDatabase.updateDatabase(context, "firsts", "firsts");
				}
			}
		}

		/**
		 * With two or fewer stored rows, all defaults from accessory_buy_init are inserted;
		 * otherwise only the missing tail is added, e.g. 4 stored rows and 6 defaults inserts
		 * rowids 4 and 5. access keeps the list read before these inserts.
		 */
		private void initAccessory() {
			//アクセサリーの情報取得
			access = AccessoryDatabase.getDatabese(context);
			if (access.size() <= 2) {
				String[] isBuy = getResources().getStringArray(R.array.accessory_buy_init);
				for (int i = 0; i < isBuy.length; i++) {
					AccessoryData accessory = new AccessoryData();
					accessory.rowid = i;
					accessory.buy = Integer.valueOf(isBuy[i]);
					AccessoryDatabase.putDatabase(context, accessory);
				}
			} else {
				String[] isBuy = getResources().getStringArray(R.array.accessory_buy_init);
				if (isBuy.length > access.size()) {
					for (int i = access.size(); i < isBuy.length; i++) {
						AccessoryData accessory = new AccessoryData();
						accessory.rowid = i;
						accessory.buy = Integer.valueOf(isBuy[i]);
						AccessoryDatabase.putDatabase(context, accessory);
					}
				}
			}
		}

		/**
		 * init 0 rebuilds the background, balloon and all icons; other values (-1 from paging and
		 * visibility changes) rebuild only the background and the size-dependent constants.
		 */
		private void initBitmaps(int init) {
			try {

				//成長データベースの読み込み
				initGrow();
				//アクセサリーデータベースの読み込み
				initAccessory();
				maxFrame = 0;

				WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display disp = manager.getDefaultDisplay();
				width = disp.getWidth();
				height = disp.getHeight();
				// The point returned by BitmapUtil is assigned crosswise, y to width and x to
				// height, replacing the surface size set in onSurfaceChanged.
				Point p = BitmapUtil.getDefaultDisplay(context, width, height);

				width = p.y;
				height = p.x;

				// Three size tiers: any side above 1000 or exactly 640x960 gets larger fonts,
				// icons and margins; exactly 320x480 gets the small layout; every other size gets
				// the default values.
				if (height > 1000 || width > 1000 || (height == 960 && width == 640) || (height == 640 && width == 960)) {

					interval = 300;
					paddingBalloon = 20;
					scaleFont = 10f;
					scaleIcon = 1.5f;
					CHAR_RADIUS = 80;
					RADIUS = 80;
					marginBalloon = 30;
				} else if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
					interval = 200;
					paddingBalloon = 0;
					scaleFont = 0.3f;
					scaleIcon = 1f;
					CHAR_RADIUS = 50;
					RADIUS = 30;
					marginBalloon = 0;
				} else {
					interval = 200;
					paddingBalloon = 0;
					scaleFont = 0f;
					scaleIcon = 1f;
					CHAR_RADIUS = 60;
					RADIUS = 30;
					marginBalloon = 1;
				}

				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888, which is
				// enough for opaque backgrounds and balloons.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;

				// The system wallpaper is stretched to twice the screen width and the bundled
				// image to three times, matching the scroll factors in drawRandom and drawView.
				if (wallpaperSettings) {
					//壁紙の設定になっている場合は端末にセットされている壁紙にする

					BitmapDrawable bd = (BitmapDrawable) BloccoLiveWallpaper.this.getWallpaper();

					Bitmap b = bd.getBitmap();
					Bitmap temp = resize(b, width, height);
					bg = BitmapUtil.resize(temp, width * 2, height);

				} else {
					// Decoding at inSampleSize 2 loads the resource at half its width and height
					// before it is scaled up to the final size.
					opt.inSampleSize = 2;
					Bitmap temp = BitmapFactory.decodeResource(r, R.drawable.maidwallpaper, opt);
					bg = BitmapUtil.resize(temp, width * 3, height);
				}

				if (init == 0) {
					if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
						//ちびの場合のバルーンの設定
						initBalloonSmall(opt);
					} else {
						//通常の大きさのバルーンの設定
						initBalloonDefault(opt);
					}
				}//end if

			} catch (OutOfMemoryError oom) {
				// On OutOfMemoryError the background and arrow bitmaps are released, and drawing
				// continues with whatever remains loaded.
				System.gc();
				recycleAll();
			}

		}

		/**
		 * The balloon fills 85% by 55% of the screen, e.g. 272x264 on 320x480; inSampleSize 0 is
		 * treated by BitmapFactory as 1, so the icons are decoded at full size before being scaled
		 * to fixed pixel sizes.
		 */
		private void initBalloonSmall(BitmapFactory.Options opt) {
			Bitmap balloonTemp = BitmapFactory.decodeResource(r, R.drawable.maidballoon0, opt);
			balloon = resize(balloonTemp, (int) (width * 0.85f), (int) (height * 0.55f));
			balloonWidth = balloon.getWidth();
			balloonHeight = balloon.getHeight();
			opt.inSampleSize = 0;
			detail = resize(BitmapFactory.decodeResource(r, R.drawable.shousai_m1, opt), 90f, 40f);
			close = resize(BitmapFactory.decodeResource(r, R.drawable.close_m1, opt), 20f, 20f);
			nextPage = new Bitmap[2];
			nextPage[0] = resize(BitmapFactory.decodeResource(r, R.drawable.maidleft, opt), 25f, 25f);
			nextPage[1] = resize(BitmapFactory.decodeResource(r, R.drawable.maidright, opt), 25f, 25f);
			page = new Point[2];
		}


		/**
		 * The balloon fills 90% by 58% of the screen; icons scale with scaleIcon, so on the large
		 * tier (1.5) the detail button is 225x75 and the arrows are 75x75.
		 */
		private void initBalloonDefault(BitmapFactory.Options opt) {
			Bitmap balloonTemp = BitmapFactory.decodeResource(r, R.drawable.maidballoon0, opt);
			balloon = resize(balloonTemp, (int) (width * 0.9f), (int) (height * 0.58f));
			balloonWidth = balloon.getWidth();
			balloonHeight = balloon.getHeight();
			opt.inSampleSize = 0;
			detail = resize(BitmapFactory.decodeResource(r, R.drawable.shousai_m1, opt), 150f * scaleIcon, 50f * scaleIcon);
			close = resize(BitmapFactory.decodeResource(r, R.drawable.close_m1, opt), 40f * scaleIcon, 40f * scaleIcon);
			nextPage = new Bitmap[2];
			nextPage[0] = resize(BitmapFactory.decodeResource(r, R.drawable.maidleft, opt), 50f * scaleIcon, 50f * scaleIcon);
			nextPage[1] = resize(BitmapFactory.decodeResource(r, R.drawable.maidright, opt), 50f * scaleIcon, 50f * scaleIcon);
			page = new Point[2];
		}

		/**
		 * Centres the character; onSurfaceChanged calls this after initVisible, so the idle loop
		 * starts from the centre rather than from the broadcast position.
		 */
		private void initMascot(int width, int height) {
			px = width / 2;
			py = height / 2;
		}

		/**
		 * Position used while a balloon is shown, e.g. 720x1280 gives px 504 and py 896, leaving
		 * room for the balloon above and to the left.
		 */
		private void initMascotFire(int width, int height) {
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				px = (int) (width * 0.75f);
				py = (int) (height * 0.78f);
			} else {
				px = (int) (width * 0.7f);
				py = (int) (height * 0.7f);
			}
		}

		/**
		 * The order matters: settings choose which background to load, and setBalloonPosition
		 * reads the balloon bitmap that initBitmaps(0) creates.
		 */
		private void initVisible() {
			initSettings();
			initBitmaps(0);//壁紙と吹き出しとアイコン
			initMascotFire(width, height);//マスコット
			setBalloonPosition();//吹き出し
			maxFrame = 0;
		}

		/**
		 * Starts the NEGI loop, which plays the current action maxFrame times and then shows the
		 * balloon; isFades false keeps the current alpha so a restored balloon does not fade in
		 * again.
		 */
		private void receiveFire(int max, boolean isUpdate, boolean isFades) {
			maxFrame = max;
			initMascotFire(width, height);//マスコット
			initSettings();
			if (isFades) {
				fadeinBalloon = 0;
				fadeinString = 0;
			}
			setBalloonPosition();//吹き出し
			if (data == null || isUpdate) updateData();
			drawFrame(NEGI);
		}

		/**
		 * Used when animation is off: returns the character to the broadcast position in the idle
		 * pose, and the RUN handler draws one frame and then stops the loop.
		 */
		private void initPositionCharacter() {
			initMascotFire(width, height);//マスコット
			fadeinBalloon = 0;
			fadeinString = 0;
			currentFrames = 0;
			maxFrame = 1;
			isSingle = false;
			random = 20;
			initSettings();
			handle.sendEmptyMessageDelayed(RUN, 10);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		/**
		 * Saves the surface size to the "disprop" preferences, hides the balloon in landscape,
		 * then rebuilds the receiver, fields and bitmaps before starting the RANDOM loop.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			oriented = context.getResources().getConfiguration().orientation;

			//端末の画面サイズを保存
			SharedPreferences shared = context.getSharedPreferences("disprop", Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("home_width", width);
			editor.putInt("home_height", height);
			editor.commit();

			if (oriented == Configuration.ORIENTATION_LANDSCAPE) {//横にしたとき
				isLogVisible = false;
				Toast.makeText(context, r.getStringArray(R.array.e)[6], Toast.LENGTH_LONG).show();
			}

			removeHandlers();
			this.width = width;
			this.height = height;
			this.removeHandlers();
			initEventObject();
			initPrimitive();
			initVisible();
			initMascot(width, height);
			drawFrame(RANDOM);//ライブ壁紙開始

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			removeHandlers();
		}

		/**
		 * The offset only moves the background; zero and unchanged offsets are ignored. In
		 * animated mode the 30 ms RANDOM loop already redraws, so only the non-animated mode draws
		 * here.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (visible && xOffset != 0.0f && xOffset != this.offset) {
				this.offset = xOffset;
				//マスコットの処理


				if (!animeSettings) {
					if (!isLogVisible) {
						drawFrame(RUN);
					} else {
						drawFrame(BALLOON);
					}
				}
			}
		}

		@Override
		public android.os.Bundle onCommand(java.lang.String action, int x, int y, int z, android.os.Bundle extras, boolean resultRequested) {
			// A command with the same coordinates as the previous one is passed to the superclass
			// and otherwise ignored, so two events at the same point count once.
			if (doubleP.x == x && doubleP.y == y) {
				return super.onCommand(action, x, y, z, extras, resultRequested);
			} else {
				doubleP.x = x;
				doubleP.y = y;
			}
			if (!visible || !action.equals(WallpaperManager.COMMAND_TAP)) {
				return super.onCommand(action, x, y, z, extras, resultRequested);
			}
			// A tap on the character while no balloon is shown: the character is hit-tested with
			// the same marginBalloon offset used for the balloon.
			if (!isLogVisible && isTouch(CHAR_RADIUS, px, py + marginBalloon, x, y)) {

				// The timer thread fires 500 ms later and ends the double-tap window; if no double
				// tap set sendBroad, it starts a touch action (RANDOM) or a words-only reaction
				// (DONTMOVE) on the Handler, which delivers on its own looper.
				Timer doub = new Timer();
				doub.schedule(new TimerTask() {
					@Override
					public void run() {
						doub.cancel();
						doubleTap = false;
						isSingle = true;
						if (!animeSettings && visible && touchSettings && !sendBroad) {
							currentFrames = 0;
							maxFrame = 1;
							handle.sendEmptyMessageDelayed(RANDOM, 200);
						} else if (!animeSettings && visible && wordsSettings && !sendBroad) {
							currentFrames = 0;
							maxFrame = 1;
							handle.sendEmptyMessageDelayed(DONTMOVE, 200);
						} else if (!animeSettings && !wordsSettings && !touchSettings) {
							isSingle = false;
						}
					}
				}, 500);
				// doubleTap still being true means this is the second tap inside the window, so
				// the growth screen opens and the frame loop stops.
				if (doubleTap) {
					sendBroad = true;
					isSingle = false;
					removeHandlers();
					Intent intent = new Intent(context, GrowingCharaActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					sendBroad = false;
				}
				// Opens the window for the timer above; each tap starts its own timer.
				doubleTap = true;
			} else if (isLogVisible && isFade && !isTouch(CHAR_RADIUS, px, py, x, y)) {
				if (page[0] != null) {
					if (isTouch(RADIUS - 10, page[0].x + 10, page[0].y, x, y)) {
						moveBack();
					}
				}

				if (page[1] != null && isTouch(RADIUS - 10, page[1].x + 10, page[1].y, x, y)) {
					moveNext();
				}

				if (data != null && data.size() > 0 && notifyHitSettings > 0) {
					if (data.get(position).link.size() > 0)
						intentLinks(x, y);
				}

				// Closing plays a three-pass reset (maxFrame 3) and returns to either the
				// non-animated pose or the RANDOM loop.
				if (closes != null && isTouch(RADIUS, closes.x, closes.y, x, y)) {
					removeHandlers();
					if (isLogVisible) {
						currentFrames = 0;
						currentEnemy = 0;
						maxFrame = 3;
						isLogVisible = false;
						if (!animeSettings) {
							initPositionCharacter();
						} else {
							drawFrame(RANDOM);
						}
					}
				}

			} else if (!isSingle) {
				Timer doub = new Timer();
				doub.schedule(new TimerTask() {
					@Override
					public void run() {
						doub.cancel();
						doubleTap = false;
					}
				}, 500);
				removeHandlers();
				if (isLogVisible) {
					currentFrames = 0;
					currentEnemy = 0;
					maxFrame = 3;
					isLogVisible = false;
					if (!animeSettings) {
						initPositionCharacter();
					} else {
						drawFrame(RANDOM);
					}
				} else {
					if (isBlocco && doubleTap && data != null) {
						if (data.size() > 0 && (oriented != Configuration.ORIENTATION_LANDSCAPE)) {
							random = 20;
							position = 0;
							currentFrames = 0;
							eneRandom = -1;
							isLogVisible = true;
							receiveFire(-1, false, true);
						} else {
							if (!animeSettings) {
								initPositionCharacter();
							} else {
								drawFrame(RANDOM);
							}
						}
					} else {
						// The first tap only arms doubleTap; the 500 ms timer clears it again.
						isLogVisible = false;
						doubleTap = true;
						if (!animeSettings) {
							initPositionCharacter();
						} else {
							drawFrame(RANDOM);
						}
					}
				}
			}

			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		/**
		 * Becoming visible reloads the tutorial flag, settings and background; a balloon that was
		 * open in portrait is restored, with position clamped to notifyHitSettings, and otherwise
		 * the idle behaviour restarts.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			removeHandlers();
			if (visible) {
				isBlocco = BloccoLiveWallpaperTutorial.isInstall(context);
				updateData();
				initSettings();
				initBitmaps(-1);
				isSingle = false;
				if (isLogVisible && oriented != Configuration.ORIENTATION_LANDSCAPE) {
					isLogVisible = true;
					if (position > notifyHitSettings) {
						position = notifyHitSettings;
					}
					random = 20;
					if (notifyHitSettings > position) {
						receiveFire(-1, true, false);
					} else {
						receiveFire(-1, false, false);
					}
				} else {
					isLogVisible = false;
					currentFrames = 0;
					if (!animeSettings) {
						initPositionCharacter();
					} else {
						drawFrame(RANDOM);
					}
				}

			} else {
				// While hidden, the debug counters are saved and no frames are scheduled until the
				// wallpaper is visible again.
				setDebug();
				removeHandlers();
				System.gc();
			}
		}

		/**
		 * Releases only the background and the arrow bitmaps; the balloon, detail and close
		 * bitmaps stay loaded.
		 */
		private void recycleAll() {
			if (bg != null) {
				bg.recycle();
				bg = null;
			}
			if (nextPage != null) {
				if (nextPage[0] != null) {
					nextPage[0].recycle();
					nextPage[0] = null;
				}
				if (nextPage[1] != null) {
					nextPage[1].recycle();
					nextPage[1] = null;
				}
			}
		}

		/**
		 * RANDOM draws the wandering character, RUN draws either the walk (action 7) or the
		 * current action, and every other mode draws the balloon view, whose result says whether
		 * its fade has finished.
		 */
		private void drawFrame(int init) {
			if (init == END) return;
			holder = getSurfaceHolder();
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			Canvas c = null;
			boolean end = false;
			try {


				c = holder.lockCanvas();
				if (c != null) {
					if (init == RANDOM) {
						//ランダムモード
						moveRandom(init, c);

					} else if (init == RUN) {
						if (random == 7) {
							moveRandom(init, c);
						} else {
							moveRandomCat(init, c);
						}
					} else {
						end = visibleBalloon(init, c);
					}
				}//end if
			} catch (Exception e) {
				// After an exception the canvas is posted here, and the finally block tries again
				// and swallows the second failure.
				holder.unlockCanvasAndPost(c);
			} finally {
				if (holder != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
					}
				}
			}
			// Runs even when lockCanvas returned null, so the loop keeps scheduling while the
			// surface is unavailable.
			callHandler(init, end);
		}

		/**
		 * Frames come from MaidFactory for the growth level and the current action; BALLOON ticks
		 * do not advance the frame, so the character holds still while the balloon fades.
		 */
		private void moveRandomCat(int init, Canvas c) {
			drawRandom(init, c, MaidFactory.createMaid(context, grow.comstamp6, random));
			if (init != BALLOON) currentFrames++;
		}

		private void moveRandom(int init, Canvas c) {
			int speedChar = 300;
			// moveTime grows by 30 per tick, so a multiple of 300 comes every 10 ticks (about 300
			// ms); the walking action advances a frame on every tick.
			if ((moveTime % speedChar == 0 || (random == 7 && touchSettings))) {
				currentFrames++;
			}

			if (random == 7 && touchSettings) {

				px += vx;//キャラが左右移動

				if (vx < 0) {
					drawRandom(init, c, MaidFactory.createMaid(context, grow.comstamp6, random));
				} else {
					// Moving left uses the frames of action 7 itself; moving right uses set 24.
					drawRandom(init, c, MaidFactory.createMaid(context, grow.comstamp6, 24));
				}
			} else {
				// When animation is off and the action is not the walk, nothing is drawn on this
				// tick, not even the background.
				if (animeSettings) {
					//アニメ移動のみ
					if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
						// The walking axis switches every 500 units of moveTime on 320x480 (about
						// 17 ticks) and every 3000 elsewhere (100 ticks); clearing conflict lets a
						// wall reverse the direction again.
						if ((moveTime % 500 == 0)) {
							currentFrames = 0;
							conflict = false;
							if (xy) xy = false;
							else xy = true;
						}
					} else {
						if ((moveTime % 3000 == 0)) {
							currentFrames = 0;
							conflict = false;
							if (xy) xy = false;
							else xy = true;
						}
					}
					if (xy) px += vx;
					else py += vy;

					isConflict();

					if (vx < 0 && xy) {
						//左右歩き
						drawRandom(init, c, MaidFactory.walk(context, grow.comstamp6, Maid.MAID_LEFT));
					}
					if (vx >= 0 && xy) {
						drawRandom(init, c, MaidFactory.walk(context, grow.comstamp6, Maid.MAID_RIGHT));
					}
					//縦歩き
					if (vy < 0 && !xy) {
						//後ろ向き
						drawRandom(init, c, MaidFactory.walk(context, grow.comstamp6, Maid.MAID_BACK));
					}
					if (vy >= 0 && !xy) {
						//正面向き
						drawRandom(init, c, MaidFactory.walk(context, grow.comstamp6, Maid.MAID_FRONT));
					}

				}
			}
		}

		/**
		 * conflict latches after the first wall hit, so at most one direction flips per axis
		 * period; the Handler also calls this before every message.
		 */
		private void isConflict() {
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				// Small layout: left wall when px < 97, right wall when px > width - 100, and the
				// vertical limits are tied to half the height and height - 300.
				if (!conflict && px - 57 < 40) {
					//左の壁にぶつかったとき
					if (vx < 0) {
						vx = -vx;
					}
					conflict = true;
				}

				if (!conflict && width < px + 100) {
					//右の壁にぶつかったとき
					if (vx > 0) {
						vx = -vx;
					}
					conflict = true;
				}

				if (!conflict && py - 57 < height / 2) {
					//上の壁にぶつかったとき
					if (vy < 0) {
						vy = -vy;
					}
					conflict = true;
				}

				if (!conflict && height - 300 < py) {
					//下の壁にぶつかったとき
					if (vy > 0) {
						vy = -vy;
					}
					conflict = true;
				}
			} else {
				if (!conflict && px - 57 < 0) {
					//左の壁にぶつかったとき
					if (vx < 0) {
						vx = -vx;
					}
					conflict = true;
				}

				// Default layout, e.g. width 720 and interval 200: the right wall is hit when px -
				// 57 > 520, that is when px > 577.
				if (!conflict && width - interval < px - 57) {
					//右の壁にぶつかったとき
					if (vx > 0) {
						vx = -vx;
					}
					conflict = true;
				}

				if (!conflict && py - 57 < height / 2 + 100 - interval) {
					//上の壁にぶつかったとき
					if (vy < 0) {
						vy = -vy;
					}
					conflict = true;
				}

				if (!conflict && height - interval - 100 < py - 57) {
					//下の壁にぶつかったとき
					if (vy > 0) {
						vy = -vy;
					}
					conflict = true;
				}

			}
		}

		/**
		 * Synchronized with drawView; the background shift is -width * offset for the 2x system
		 * wallpaper and -2 * width * offset for the 3x image, so offset 1.0 shows the right-hand
		 * end of either.
		 */
		private synchronized void drawRandom(int init, Canvas c, Bitmap[] b) {
			try {
				if (wallpaperSettings) {
					c.drawBitmap(bg, (int) (width * 2 / -2 * offset), 0, null);
				} else {
					c.drawBitmap(bg, (int) (width * 2 / -1 * offset), 0, null);
				}
				// Square frames are placed 57 px up and left of the anchor, wider frames shift
				// left by interval, and taller frames shift up by interval.
				if (init == BALLOON) {

					//1枚画像
					if (b[0].getWidth() == b[0].getHeight()) {
						c.drawBitmap(b[0], px - 57, py - 57, null);
					}
					//左右向き
					else
						if (b[0].getWidth() > b[0].getHeight()) {//左右向き
							c.drawBitmap(b[0], px - interval, py - 57, null);
						}
						//縦向き
						else
							if (b[0].getWidth() < b[0].getHeight()) {//上下向き
								c.drawBitmap(b[0], px - 57, py - interval, null);
							}
				} else {
					if (b != null) {
						// Past the last frame, the final frame is drawn once more, the index
						// returns to 0 and one pass is taken off maxFrame.
						if (currentFrames >= b.length) {//終了

							//アニメーション終了
							if (b[b.length - 1].getWidth() == b[b.length - 1].getHeight()) {
								//1枚絵
								c.drawBitmap(b[b.length - 1], px - 57, py - 57, null);
							}
							//左右向き
							else
								if (b[b.length - 1].getWidth() > b[b.length - 1].getHeight()) {//左右向き
									c.drawBitmap(b[b.length - 1], px - interval, py - 57, null);
								}
								//縦向き
								else
									if (b[b.length - 1].getWidth() < b[b.length - 1].getHeight()) {//上下向き
										c.drawBitmap(b[b.length - 1], px - 57, py - interval, null);
									}
							currentFrames = 0;
							currentEnemy = 0;
							maxFrame--;
						} else {
							if (b[currentFrames].getWidth() == b[currentFrames].getHeight()) {
								//1枚画像の場合
								c.drawBitmap(b[currentFrames], px - 57, py - 57, null);
							}
							//左右向き
							else
								if (b[currentFrames].getWidth() > b[currentFrames].getHeight()) {//左右向き
									c.drawBitmap(b[currentFrames], px - interval, py - 57, null);
								}
								//縦向き
								else
									if (b[currentFrames].getWidth() < b[currentFrames].getHeight()) {//上下向き
										c.drawBitmap(b[currentFrames], px - 57, py - interval, null);
									}
						}//else

					}
				}
			} catch (Exception e) {
				// Any drawing failure resets the animation counters and rebuilds all bitmaps with
				// initBitmaps(0).
				currentFrames = 0;
				currentEnemy = 0;
				maxFrame = 0;
				System.gc();
				recycleAll();
				initBitmaps(0);
			}
		}

		/**
		 * The fade steps only on BALLOON ticks; NEGI and RUN use the same view with the alpha
		 * unchanged.
		 */
		private boolean visibleBalloon(int init, Canvas c) {

			//吹き出しのフェードイン
			if (init == BALLOON) {
				if (isFade)
					execFadein();
				else
					execFadeout();
			}
			return drawView(init, c);
		}

		/**
		 * Decides the next message from the mode just drawn and whether the balloon view reported
		 * it had finished.
		 */
		private void callHandler(int init, boolean end) {
			if (init == RANDOM) {
				// RANDOM reposts itself every 30 ms and advances moveTime by the same amount.
				moveTime += 30;
				handle.sendEmptyMessageDelayed(RANDOM, 30);
			} else if (!end && init == BALLOON) {
				// Until the fade finishes, BALLOON reposts with no delay, so the alpha rises as
				// fast as frames can be drawn.
				if (visible) handle.sendEmptyMessage(BALLOON);
			} else
				if (init != MOVE && init != RUN) {
					if (init == NEGI) {
						handle.sendEmptyMessageDelayed(init, 300);
					} else
						if (fadeinString >= 255 && end) {
							if (init != MOVE && visible) {
								if (!nextChange) {
									if (position > 1) {
										if (notifySettings) {
											handle.sendEmptyMessageDelayed(AUTO, notifySecSettings);
										}
									}
									run = true;
								}
								nextChange = true;
							}
						}
				} else {
					int speed = 300;
					if (random == 7) {
						handle.sendEmptyMessageDelayed(init, 100);
					} else {
						// This condition reduces to animation off with the idle action 20: the
						// loop is stopped after one frame, which is how initPositionCharacter
						// leaves the character standing.
						if (!animeSettings && (random == 20 || animeSettings)) {
							removeHandlers();
						} else {
							handle.sendEmptyMessageDelayed(init, speed);
						}
					}
				}
		}

		/**
		 * Plays a tap reaction: normally a line shown through Util.show followed by the action's
		 * RUN loop, or in debug mode the next scripted debug line and animation.
		 */
		private void randomAction() {
			if (visible) {
				maxFrame = 1;
				currentFrames = 0;
				currentEnemy = 0;
				if (!debugSettings) {
					if (wordsSettings) {
						try {
							// On the first reaction only a hint toast is shown and init_pref is
							// stored; later reactions show a generated line.
							if (settings.getBoolean("init_pref", false)) {
								String nowMessage = getNowMessage();
								if (nowMessage != null) Util.show(context, nowMessage, width, px, py);
							} else {
								Toast.makeText(context, r.getString(R.string.doubleTapInside), Toast.LENGTH_LONG).show();
								SharedPreferences.Editor ed = settings.edit();
								ed.putBoolean("init_pref", true);
								ed.commit();
							}
						} catch (Exception e) {
						}
					}
					removeHandlers();
					if (touchSettings) {
						drawFrame(RUN);
					} else {
						// With touch reactions off, only the speech is shown, and the RANDOM loop
						// resumes with maxFrame 0.
						maxFrame = 0;
						isSingle = false;
						handle.sendEmptyMessage(RANDOM);
					}
				} else {
					String debugMessage = getDebugMessage();
					if (debugMessage != null) {
						Util.show(context, debugMessage, width, px, py);
						String[] id = r.getStringArray(R.array.debug_anime);
						random = Integer.parseInt(id[homeAnime]);

						// Debug mode advances to the next entry of debug_anime after 51 lines, and
						// when the last animation is passed both the animation and array counters
						// wrap to 0.
						if (homeSerifj >= 51) {
							homeAnime++;//アニメカウントを進める
							homeSerifj = 0;
						}

						if (homeAnime >= id.length) {
							homeAnime = 0;
							homeSerif = 0;
						}//アニメカウントリセット

						drawFrame(RUN);
					}
				}
			}
		}

		/**
		 * homeSerif picks an array name from debug_home and homeSerifi a line in it; a line that
		 * still holds a placeholder opens the question screen and returns null without moving the
		 * counters.
		 */
		private String getDebugMessage() {
			String[] all = r.getStringArray(R.array.debug_home);

			int i = r.getIdentifier(all[homeSerif], "array", "com.almevex.app.action.livewallpaper.maid");
			String[] exp = r.getStringArray(i);
			String result = exp[homeSerifi];
			String m = regexMessage(context, result, 0, 0);

			if (m.indexOf("::") != -1) {
				String myMaster = QDatabase.getDatabese(context, "::1::");
				if (myMaster == null) {
					myMaster = "教えて？様♪";
				} else {
					myMaster = "教えて" + myMaster + "♪";
				}
				Intent intent = new Intent(context, GrowingQuestionActivity.class);
				intent.putExtra("LEVEL", grow.comstamp6);
				intent.putExtra("TITLE", myMaster);
				intent.putExtra("QUESTION", m.replaceAll("::", ""));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				m = null;
			} else {
				homeSerifi++;
				homeSerifj++;
				// After the last line of an array, the line index wraps to 0 and the next array
				// name is used; homeSerif itself is only wrapped in randomAction.
				if (homeSerifi >= exp.length) {
					homeSerifi = 0;
					homeSerif++;
				}
			}
			return m;
		}

		/**
		 * The hit test uses the entry's single linkPoint, so any tap there acts on the whole link
		 * list; one link launches directly and several open LinkDialog.
		 */
		private void intentLinks(int x, int y) {
			List<String> allList = data.get(position).link;
			if (allList.size() > 0) {
				for (int i = 0; i < allList.size(); i++) {
					if (isTouch(RADIUS, data.get(position).linkPoint.x, data.get(position).linkPoint.y, x, y)) {
						int format = Integer.parseInt(data.get(position).type);
						if (allList.size() == 1) {
							String url = allList.get(i);
							// The fuller resource string marks the "show full text" link, which
							// opens FullView with the entry's comment instead of sending an
							// intent.
							if (r.getString(R.string.fuller).equals(url)) {
								//全文表示
								Intent mIntent = new Intent(context, FullView.class);
								mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mIntent.putExtra("full_message", data.get(position).comment);
								context.startActivity(mIntent);
							} else {
								LiveWallpaperUtil.sendIntent(context, url);
							}
							break;
						} else if (allList.size() > 1) {
							//選択ダイアログ
							Intent mIntent = new Intent(context, LinkDialog.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// LinkDialog receives the count, the entry type and each link as
							// name0, name1, and so on, plus the full comment when the fuller link
							// is present.
							mIntent.putExtra("size", allList.size());
							mIntent.putExtra("format", format);
							for (int n = 0; n < allList.size(); n++) {
								String message = allList.get(n);
								if (r.getString(R.string.fuller).equals(message)) {
									mIntent.putExtra("full_message", data.get(position).comment);
								}
								mIntent.putExtra("name" + n, message);
							}
							context.startActivity(mIntent);
							break;
						}
					}
				}
			}
		}

		/**
		 * Paging reloads the background, resets the text alpha and nextChange, and redraws as a
		 * BALLOON fade; no move happens at the first entry.
		 */
		private void moveBack() {
			removeHandlers();
			initBitmaps(-1);
			if (position - 1 >= 0) {
				nextChange = false;
				fadeinString = 0;
				position--;
				drawFrame(BALLOON);
			}
		}

		private void moveNext() {
			removeHandlers();
			initBitmaps(-1);
			// The forward limit here is notifyHitSettings; the arrow itself is only drawn and
			// hit-tested when a later entry exists in data.
			if (position + 1 < notifyHitSettings) {
				nextChange = false;
				fadeinString = 0;
				position++;
				drawFrame(BALLOON);
			}
		}

		/**
		 * sqrt(pow(d, 2)) is |d|, so this is a diamond-shaped test |dx| + |dy| <= 2 * radius; e.g.
		 * radius 60 accepts a tap 70 px right and 40 px down (110 <= 120).
		 */
		private boolean isTouch(int radius, int dx, int dy, int x, int y) {
			int distX = dx - x;
			int distY = dy - y;
			double r = Math.sqrt(Math.pow(distX, 2)) + Math.sqrt(Math.pow(distY, 2));
			return r <= radius * 2;
		}

		private boolean isTouchX(int radius, int dx, int x) {
			int distX = dx - x;
			double r = Math.sqrt(Math.pow(distX, 2));
			return r <= radius * 2;
		}

		private boolean isTouchY(int radius, int dy, int y) {
			int distY = dy - y;
			double r = Math.sqrt(Math.pow(distY, 2));
			return r <= radius * 2;
		}

		/**
		 * The balloon alpha climbs 5 per BALLOON tick, so 51 ticks reach 255; the text then goes
		 * 100, 200, 255, taking three more ticks.
		 */
		private void execFadein() {
			if (fadeinBalloon < 255) fadeinBalloon += 5;
			if (fadeinBalloon > 255) fadeinBalloon = 255;
			if (fadeinBalloon == 255) {
				if (fadeinString < 255) fadeinString += 100;
				if (fadeinString > 255) fadeinString = 255;
			}
		}

		/**
		 * Fading out drops both alphas by 100 per tick, clamped at 0.
		 */
		private void execFadeout() {
			if (fadeinBalloon > 0) fadeinBalloon -= 100;
			if (fadeinBalloon < 0) fadeinBalloon = 0;
			if (fadeinString > 0) fadeinString -= 100;
			if (fadeinString < 0) fadeinString = 0;
		}

		/**
		 * m alternates between 10 and 0, and moveCount drops by one on every second call.
		 */
		private void execMoveCharacter(int init) {
			if (m <= 0) m = 10;
			else if (m >= 10) {
				m = 0;
				moveCount--;
			}
		}

		/**
		 * dispatchMessage is overridden instead of handleMessage, so isConflict runs before every
		 * message of every type.
		 */
		private Handler handle = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				isConflict();
				switch (msg.what) {
					case BALLOON:
						//通知表示
						drawFrame(BALLOON);
						break;
					case MOVE:
						//移動
						if (moveCount <= 0) {
							//うろうろ終了
							drawFrame(BALLOON);
						} else {
							drawFrame(MOVE);
						}
						break;
					// Auto-paging moves to the next entry and wraps to 0 after the last one, then
					// fades the text in again.
					case AUTO:
						//自動で次の通知へ
						removeHandlers();
						initBitmaps(-1);
						nextChange = false;
						position++;
						if (position >= data.size()) position = 0;
						fadeinString = 0;
						drawFrame(BALLOON);
						break;
					// Keeps drawing NEGI frames every 300 ms until the action passes are used up;
					// then a queued broadcast starts, or the balloon appears with the idle pose.
					case NEGI:
						if (maxFrame <= 0) {
							if (queue.size() > 0) {
								BloccoQueue q = queue.remove(0);
								startFire(q.bid);
								break;
							}
							random = 20;
							isSingle = false;
							drawFrame(BALLOON);
						} else {
							drawFrame(NEGI);
						}
						break;
					case RUN:
						// A queued broadcast takes priority over the running action while in
						// portrait; the break leaves the switch from inside the synchronized
						// block.
						if (queue.size() > 0 && oriented != Configuration.ORIENTATION_LANDSCAPE) {
							synchronized (this) {
								BloccoQueue q = queue.remove(0);
								startFire(q.bid);
								break;
							}
						}
						// When the passes run out, the character returns to the still pose or to
						// the wandering loop depending on the animation setting.
						if (maxFrame > 0) {
							drawFrame(RUN);
						} else {
							isSingle = false;
							isConflict();

							if (!animeSettings) {
								//初期化
								initPositionCharacter();
							} else {
								//アニメ移動
								drawFrame(RANDOM);
							}
						}
						break;
					case RANDOM:
						if (queue.size() > 0 && oriented != Configuration.ORIENTATION_LANDSCAPE) {
							synchronized (this) {
								BloccoQueue q = queue.remove(0);
								startFire(q.bid);
								break;
							}
						}
						// With no passes left the action is set to -1, which none of the lockCheck
						// cases match.
						if (maxFrame == 0) {
							random = -1;
							isConflict();
						}
						if (isSingle && visible) {
							// A tap during wandering rolls an action in 4..11: rolls below 4
							// become 5..8, then lockCheck skips locked accessories before
							// randomAction plays it.
							random = Math.abs(rand.nextInt() % 12);
							if (random < 4) random += 5;
							lockCheck();
							randomAction();
						} else {
							drawFrame(RANDOM);
						}
						break;
					// Speaks a line without animating; the action is rolled only to choose the
					// message array, and isSingle is cleared whether or not anything was shown.
					case DONTMOVE:
						//移動停止モード
						if (isSingle && visible) {
							random = Math.abs(rand.nextInt() % 12);
							if (random < 4) random += 4;
							lockCheck();
							if (wordsSettings) {
								try {
									if (settings.getBoolean("init_pref", false)) {
										String nowMessage = getNowMessage();
										if (nowMessage != null) Util.show(context, nowMessage, width, px, py);
									} else {
										Toast.makeText(context, r.getString(R.string.doubleTapInside), Toast.LENGTH_LONG).show();
										SharedPreferences.Editor ed = settings.edit();
										ed.putBoolean("init_pref", true);
										ed.commit();
									}
								} catch (Exception e) {
								}
							}
						}
						isSingle = false;
						break;
					// Unknown codes, including END, stop all scheduled messages.
					default:
						//終了
						removeHandlers();
						drawFrame(END);
						break;
				}//end switch
			}//end dispatch message

		};

		/**
		 * Action 11 tries the birthday and then the anniversary, action 10 tries the date's season
		 * event, and otherwise (or when those give nothing) a time-of-day line is chosen.
		 */
		private String getNowMessage() {
			int now = Math.abs(rand.nextInt() % 2);
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			String characterName = "maid";
			String message;

			//誕生日
			if (random == 11) {
				// "first" means the question screen was opened to ask for missing data, so no line
				// is shown; a birthday match also switches the action to 17.
				message = getBirthDay(month, day);
				if (message != null) {
					if (message.equals("first")) {
						return null;
					}
					random = 17;
					return message;
				}

				//記念日
				message = getAniversary();
				if (message != null) {
					if (message.equals("first")) {
						message = null;
					}
					return message;
				}

			} else if (random == 10) {
				//季節イベント
				String event = getEvent(month, day);
				if (event != null) {
					message = event;
					return message;
				}
			}

			//朝
			if (now == 1 && hour >= 5 && hour <= 9) {
				message = teachMaster(month, day, characterName, 1);
			} else if (now == 1 && (hour >= 19 || hour <= 3)) {
				//夜
				message = teachMaster(month, day, characterName, 2);
			} else {
				//通常
				message = teachMaster(month, day, characterName, 0);
			}
			return message;
		}

		/**
		 * Builds the array name from the action and time slot, e.g. action 6 at night gives
		 * maid_message_6_2, and picks an index below getLimit(), so higher growth stages reach
		 * more lines; each array needs at least that many entries.
		 */
		private String teachMaster(int month, int day, String characterName, int time) {

			int id = r.getIdentifier(characterName + "_message_" + random + "_" + time, "array", "com.almevex.app.action.livewallpaper.maid");
			String[] message = r.getStringArray(id);
			int nowFeel = Math.abs(rand.nextInt()) % getLimit();
			String m = regexMessage(context, message[nowFeel], month, day);
			// A "::" left after substitution marks an unanswered placeholder, so the question
			// screen is opened with the marker stripped and no line is returned.
			if (m.indexOf("::") != -1) {
				String myMaster = QDatabase.getDatabese(context, "::1::");
				if (myMaster == null) {
					myMaster = "教えて？様♪";
				} else {
					myMaster = "教えて" + myMaster + "♪";
				}
				String q = m.replaceAll("::", "");
				Intent intent = new Intent(context, GrowingQuestionActivity.class);
				intent.putExtra("LEVEL", grow.comstamp6);
				intent.putExtra("TITLE", myMaster);
				intent.putExtra("QUESTION", q);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				m = null;
			}

			return m;
		}

		/**
		 * Replaces tokens such as ::3:: with values stored in QDatabase; at the first token with
		 * no stored value, the bare token is returned so callers see "::" and ask the question.
		 */
		private String regexMessage(Context context, String message, int month, int day) {
			String regex = "(::[.0-9]+::)";
			String target = message;
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(message);
			matcher.reset();
			ArrayList<String> m = new ArrayList<String>();
			while (matcher.find()) {
				m.add(matcher.group());
			}
			for (int i = 0; i < m.size(); i++) {
				if (QDatabase.getDatabese(context, m.get(i)) == null) {
					//取得出来ない場合はキーを返す
					target = m.get(i);
					break;
				} else {
					target = target.replace(m.get(i), QDatabase.getDatabese(context, m.get(i)));
					//::12:: が未登録の場合の特殊処理
					if (QDatabase.getDatabese(context, "::12::") == null) {
						if (m.get(i).equals("::1::")) {
							if (grow.now >= 10) {
								target = "::12::";
								break;
							}
						}
					}
				}
			}
			return target;
		}

		/**
		 * The birthday is stored as three keys (text, month, day); Calendar.MONTH counts from 0,
		 * so it is raised by one before comparing, e.g. March gives 2 and is compared with "3".
		 */
		private String getBirthDay(int month, int day) {
			String birth = QDatabase.getDatabese(context, "::2::1");
			if (birth != null) {
				String birthMonth = QDatabase.getDatabese(context, "::2::2");
				String birthDay = QDatabase.getDatabese(context, "::2::3");

				if (birthMonth.equals((month + 1) + "") && birthDay.equals(day + "")) {
					return birth;
				}
			} else {
				// With a name known but no birthday stored, question 2 is asked and "first" is
				// returned.
				String myMaster = QDatabase.getDatabese(context, "::1::");
				if (myMaster != null) {
					myMaster = "教えて" + myMaster + "♪";
					Intent intent = new Intent(context, GrowingQuestionActivity.class);
					intent.putExtra("LEVEL", grow.comstamp6);
					intent.putExtra("TITLE", myMaster);
					intent.putExtra("QUESTION", "2");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return "first";
				}
			}
			return null;
		}

		/**
		 * Without a stored name, question 1 is asked; otherwise the time since install selects a
		 * milestone line with ::1:: replaced by the name.
		 */
		private String getAniversary() {
			String myMaster = QDatabase.getDatabese(context, "::1::");
			String s = null;
			if (myMaster == null) {
				myMaster = "教えて？様♪";
				Intent intent = new Intent(context, GrowingQuestionActivity.class);
				intent.putExtra("LEVEL", grow.comstamp6);
				intent.putExtra("TITLE", myMaster);
				intent.putExtra("QUESTION", "1");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				s = "first";
			} else {
				PackageInfo packageInfo;
				try {
					packageInfo = getPackageManager().getPackageInfo("com.almevex.app.action.livewallpaper.maid", PackageManager.GET_META_DATA);

					long installTime;
					try {
						// Reflection reads firstInstallTime where the field exists; on failure,
						// the first-run time saved in onCreate is used instead.
						installTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
					} catch (Exception e) {
						installTime = Long.parseLong(QDatabase.getDatabese(context, "maidTerm"));
					}

					long year = 0;
					long month = 0;
					long week = 0;

					try {

						long now = System.currentTimeMillis() - installTime;
						// Uses 360-day years (31,104,000 s), 30-day months (2,592,000 s) and 7-day
						// weeks; e.g. 45 days gives month 1 and week 2, which selects the
						// one-month line.
						year = (now / 1000) / 31104000;
						long years = (now / 1000) % 31104000;
						month = years / 2592000;
						week = (years % 2592000) / 604800;

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (week >= 1 && month == 0 && year == 0) {//1週間後
						s = r.getString(R.string.maid_season_1week).replace("::1::", myMaster);
					} else if (month >= 1 && month < 3 && year == 0) {//1ヶ月後
						s = r.getString(R.string.maid_season_1month).replace("::1::", myMaster);
					} else if (month >= 3 && month < 6 && year == 0) {//3ヶ月後
						s = r.getString(R.string.maid_season_3month).replace("::1::", myMaster);
					} else if (month >= 6 && year == 0) {//6ヶ月後
						s = r.getString(R.string.maid_season_6month).replace("::1::", myMaster);
					} else if (year >= 1 && year < 2) {//一年後
						s = r.getString(R.string.maid_season_1year).replace("::1::", myMaster);
					} else if (year >= 2 && year < 3) {//二年後
						s = r.getString(R.string.maid_season_2year).replace("::1::", myMaster);
					} else if (year >= 3) {//三年後
						s = r.getString(R.string.maid_season_3year).replace("::1::", myMaster);
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			return s;
		}

		/**
		 * Looks up the string maid_season_<month>_<day>; when no such resource exists,
		 * getIdentifier returns 0, getString throws, and the catch returns null.
		 */
		private String getEvent(int month, int day) {
			String s = null;
			try {
				int id = r.getIdentifier("maid_season_" + (month + 1) + "_" + day, "string", "com.almevex.app.action.livewallpaper.maid");
				s = regexMessage(context, r.getString(id), month, day);
				if (s.indexOf("::") != -1) {
					String myMaster = QDatabase.getDatabese(context, "::1::");
					if (myMaster == null) {
						myMaster = "教えて？様♪";
					} else {
						myMaster = "教えて" + myMaster + "♪";
					}
					String q = s.replaceAll("::", "");
					Intent intent = new Intent(context, GrowingQuestionActivity.class);
					intent.putExtra("LEVEL", grow.comstamp6);
					intent.putExtra("TITLE", myMaster);
					intent.putExtra("QUESTION", q);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					s = null;
				}

			} catch (Exception e) {
				s = null;
			}

			return s;
		}

		/**
		 * level = stage + 1; levels 1 to 4 allow 4 to 7 lines, each later pair of levels adds one,
		 * and level 23 or more allows 17, e.g. stage 9 gives level 10 and 10 lines.
		 */
		private int getLimit() {
			int level = grow.now + 1;
			return (level == 1) ? 4
				: (level == 2) ? 5
					: (level == 3) ? 6
						: (level == 4) ? 7
							: (level >= 5 && level <= 6) ? 8
								: (level >= 7 && level <= 8) ? 9
									: (level >= 9 && level <= 10) ? 10
										: (level >= 11 && level <= 12) ? 11
											: (level >= 13 && level <= 14) ? 12
												: (level >= 15 && level <= 16) ? 13
													: (level >= 17 && level <= 18) ? 14
														: (level >= 19 && level <= 20) ? 15
															: (level >= 21 && level <= 22) ? 16
																: 17;
		}

		/**
		 * Puts the balloon's right edge at the character and its bottom 100 px above it, e.g. at
		 * 720x1280 on the large tier: bx = 504 - 648 = -144, clamped to 25, and by = 896 - 842 +
		 * 60 = 114.
		 */
		private void setBalloonPosition() {
			bx = px - balloon.getWidth();
			by = py - (balloonHeight + 100) + marginBalloon * 2;
			if (bx < 0) {
				bx = 25;
			}
			if (by < 25) {
				by = marginBalloon + 50;
			}
		}

		/**
		 * Scales to exactly the requested size, e.g. 100x50 to 150x75 is a 1.5 scale on both axes;
		 * if allocation fails, null is returned.
		 */
		private Bitmap resize(Bitmap resize, float resizeWidth, float resizeHeight) {
			Matrix matrix = new Matrix();
			float resizeScaleWidth = resizeWidth / resize.getWidth();
			float resizeScaleHeight = resizeHeight / resize.getHeight();
			matrix.postScale(resizeScaleWidth, resizeScaleHeight);
			Bitmap resizeBitmap = null;
			try {
				resizeBitmap = Bitmap.createBitmap(resize, 0, 0, resize.getWidth(), resize.getHeight(), matrix, true);
			} catch (OutOfMemoryError e) {
			}
			if (resizeBitmap != null && resizeBitmap.isRecycled()) {
				resizeBitmap.recycle();
			}

			if (resize.isRecycled()) {
				resize.recycle();
			}

			return resizeBitmap;
		}

		/**
		 * Draws the background and the current action first; RUN stops there, and for balloon
		 * modes the returned flag tells callHandler when the fade-in or fade-out is complete.
		 */
		private synchronized boolean drawView(int init, Canvas c) {
			try {
				if (wallpaperSettings) {
					c.drawBitmap(bg, (int) (width * 2 / -2 * offset), 0, null);
				} else {
					c.drawBitmap(bg, (int) (width * 2 / -1 * offset), 0, null);
				}
				moveRandomCat(init, c);
			} catch (Exception e) {
				System.gc();
				initBitmaps(0);
			}

			if (init == RUN) {
				return false;
			}

			boolean end = false;

			// With no entries the view counts as finished immediately, so the handler chain moves
			// on without drawing a balloon.
			if (data == null || data.size() == 0) {
				//データがない
				end = true;

			} else {

				//バルーン
				Paint alpha = new Paint();
				alpha.setAlpha(fadeinBalloon);
				if (data != null && notifyHitSettings > 0) c.drawBitmap(balloon, bx, by, alpha);

				if (fadeinBalloon >= 255) {
					if (notifyHitSettings > 0) {
						//タイトル
						drawTitle(c, data.get(position).title);
						drawLines(c, data.get(position).comment);

						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = 2;
						opt.inPreferredConfig = Bitmap.Config.ARGB_4444;

						//アイコン
						Bitmap image = Util.getCache(data.get(position).command);
						if (image == null && data.get(position).command.startsWith("http")) {
							//画像取得
							DownloadTask task = new DownloadTask(context, data.get(position));
							task.execute(data.get(position).command);
							image = data.get(position).icon;
						}
						setIcon(c, image);
						setNext(c);
						setDetail(c);
						//閉じる
						setClose(c);
					}

					if (fadeinString >= 255) {
						end = true;
					}
				} else {
					if (fadeinBalloon <= 0 && !isFade) {
						end = true;
					}
				}
			}
			return end;
		}

		/**
		 * Small screens use 11 pt text within balloonWidth - 100; other sizes use 18 + scaleFont
		 * within balloonWidth - 200 - paddingBalloon.
		 */
		private void drawTitle(Canvas c, String moji) {
			Paint paint = new Paint();
			Paint.FontMetrics font = paint.getFontMetrics();

			paint.setAntiAlias(true);
			paint.setAlpha(fadeinString);
			paint.setColor(Color.BLACK);
			paint.setTextSize(18f + scaleFont);

			final int maxWidth;

			paint.setAlpha(fadeinString);
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				paint.setTextSize(11f);
				maxWidth = balloonWidth - 100;
				showTitleSmall(c, moji, paint, font, maxWidth);
			} else {
				//通常表示
				paint.setTextSize(18f + scaleFont);
				maxWidth = balloonWidth - 200 - paddingBalloon;
				showTitleDefault(c, moji, paint, font, maxWidth);
			}

		}

		/**
		 * Wraps the title using breakText's character count; a "::" in the remaining text forces a
		 * break there, skips the marker and switches to a 14 pt font, e.g. "Name::Body" draws
		 * "Name" and then "Body". At most four rows are used.
		 */
		private void showTitleSmall(Canvas c, String moji, Paint paint, Paint.FontMetrics font, int maxWidth) {
			int currentIndex = 0;
			int lineBreakPoint = Integer.MAX_VALUE;
			int i = 0;
			paint.setAlpha(fadeinString);

			while (lineBreakPoint != 0) {

				String mesureString = moji.substring(currentIndex);
				lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);

				if (lineBreakPoint != 0) {

					if (mesureString.indexOf("::") != -1) {
						lineBreakPoint = mesureString.indexOf("::");
					}

					String line = moji.substring(currentIndex, currentIndex + lineBreakPoint);
					c.drawText(line, bx + 90, by + 10 + (i + 1) * (Math.abs(font.ascent) + 10f + scaleFont), paint);

					if (mesureString.indexOf("::") != -1) {
						currentIndex += mesureString.indexOf("::") + 2;
						paint.setTextSize(14f);
					} else {
						currentIndex += lineBreakPoint;
					}
				}
				i++;
				if (i > 3) {
					return;
				}
			}
		}

		/**
		 * Same wrapping as the small layout with the default offsets; text after "::" switches to
		 * 20 + scaleFont.
		 */
		private void showTitleDefault(Canvas c, String moji, Paint paint, Paint.FontMetrics font, int maxWidth) {
			int currentIndex = 0;
			int lineBreakPoint = Integer.MAX_VALUE;
			int i = 0;
			paint.setAlpha(fadeinString);
			while (lineBreakPoint != 0) {
				String mesureString = moji.substring(currentIndex);
				lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);
				if (lineBreakPoint != 0) {

					if (mesureString.indexOf("::") != -1) {
						lineBreakPoint = mesureString.indexOf("::");
					}

					String line = moji.substring(currentIndex, currentIndex + lineBreakPoint);
					c.drawText(line, bx + 130 + (paddingBalloon * 2 + 10), (paddingBalloon * 2) + (by + 60) + (i + 1) * (Math.abs(font.ascent) + 10f + scaleFont), paint);

					if (mesureString.indexOf("::") != -1) {
						currentIndex += mesureString.indexOf("::") + 2;
						paint.setTextSize(20f + scaleFont);
					} else {
						currentIndex += lineBreakPoint;
					}
				}
				i++;
				if (i > 3) {
					return;
				}
			}
		}

		/**
		 * Registers link targets for the entry type before drawing: 2 and 262144 become geo URIs,
		 * other types scan for web URLs, 128 and 2097152 add content URIs, 4194304 adds @ and #
		 * tags, and 32 adds two mail targets.
		 */
		private void drawLines(Canvas c, String moji) {
			Paint paint = new Paint();
			Paint.FontMetrics font = paint.getFontMetrics();

			paint.setFakeBoldText(true);
			font.leading = 1f;
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);
			paint.setAlpha(fadeinString);

			if (Integer.parseInt(data.get(position).type) == 2) {
				if (moji != null) {
					String location = "geo:0,0?q=" + moji;
					setPositionData(location, BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				}
			} else if (Integer.parseInt(data.get(position).type) == 262144) {
				if (moji != null) {
					String geo = "geo:" + moji;
					setPositionData(geo, BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				}
			} else {
				//URLの検索
				searchURI(moji, "(https?|ftp)(://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				//URLの検索（content）
				if (Integer.parseInt(data.get(position).type) == 128 || Integer.parseInt(data.get(position).type) == 2097152) {
					searchURI(moji, "(content)(://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				}
				if (Integer.parseInt(data.get(position).type) == 4194304) {
					//メンション＠の検索
					searchURI(moji, "(@[-_.!~*()a-zA-Z0-9]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
					//ハッシュ＃の検索
					searchURI(moji, "(#[-_.!~*()a-zA-Z0-9]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
					//メンション＠（全角）の検索
					searchURI(moji, "(\uff20[-_.!~*()a-zA-Z0-9]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
					//ハッシュ＃（全角）の検索
					searchURI(moji, "(\uff03[-_.!~*()a-zA-Z0-9]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
					//ハッシュ＃（日本語を含む）の検索
					searchURI(moji, "(?:#|\uff03)([a-zA-Z0-9_\u3041-\u3094\u3099-\u309c\u30a1-\u30fa\u3400-\ud7ff\uff10-\uff19\uff20-\uff3a\uff41-\uff5a\uff66-\uff9e]+)", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				}
				if (Integer.parseInt(data.get(position).type) == 32) {
					setPositionData("com.google.android.gm", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
					setPositionData("https://mail.google.com/", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				}

			}

			// LINK tags are replaced by spaces and the text is split into paragraphs on newlines.
			String[] main = moji.replaceAll("<LINK>", " ").replaceAll("</LINK>", " ").split("\n");
			paint.setTextSize(20f + scaleFont);

			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				showLinesSmall(c, paint, font, main);
			} else {
				showLinesDefault(c, paint, font, main);
			}

		}

		/**
		 * Wraps each paragraph into rows; when the next row would pass the balloon's lower margin,
		 * the fuller link is added and drawing stops, so long texts are reached through FullView.
		 */
		@SuppressWarnings("unused")
		private void showLinesSmall(Canvas c, Paint paint, Paint.FontMetrics font, String[] main) {
			paint.setTextSize(13f);
			int i = 0;
			int e = 0;//行のカウント
			int maxWidth = bx + balloonWidth - 70;
			int lineBreakPoint = Integer.MAX_VALUE;
			int currentIndex = 0;
			int j;
			for (j = 0; j < main.length; j++) {
				int format = Integer.parseInt(data.get(position).type);
				// For types 128 and 4194304 the first paragraph is not drawn but turned into a
				// link, and its row stays blank because only the outer e++ runs.
				if (j == 0 && format == 128) {
					setPositionData("https://www.google.com/calendar/", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				} else if (j == 0 && Integer.parseInt(data.get(position).type) == 4194304) {
					setPositionData("https://mobile.twitter.com/#!/" + data.get(position).packageName + "/status/" + main[j], BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				} else {
					while (lineBreakPoint != 0) {
						String mesureString = main[j].substring(currentIndex);
						lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);

						if (lineBreakPoint != 0) {
							String line = main[j].substring(currentIndex, currentIndex + lineBreakPoint);
							int x = bx + 30;
							int y = (int) (by + 120 + e * (Math.abs(font.ascent) + 13f));

							if (y > (by + balloonHeight) - 70 - (paddingBalloon * 2)) {

								List<String> multi = data.get(position).link;
								if (multi.size() > 1) {
									int isHttp = 0;
									int n;
									for (n = 0; i < multi.size(); i++) {
										String url = multi.get(n);
										if (url.startsWith("http")) {
											isHttp++;
										}
									}
									if (multi.size() == isHttp) {//全部がURLな場合
									} else {
									}
								}

								if (Integer.parseInt(data.get(position).type) == 4194304) {
									setPositionData(data.get(position).packageName, BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
								}
								setPositionData(r.getString(R.string.fuller), BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
								return;
							}
							c.drawText(line, x, y, paint);
							currentIndex += lineBreakPoint;
							e++;
						}
						i++;
					}
					lineBreakPoint = Integer.MAX_VALUE;
					currentIndex = 0;
					i = 0;
					// Each drawn row raises e, and the e-- here cancels the outer e++, so
					// paragraphs do not leave an extra blank row.
					e--;
				}

				e++;
			}

			List<String> multi = data.get(position).link;
			if (multi.size() > 1) {
				int isHttp = 0;
				for (j = 0; i < multi.size(); i++) {
					String url = multi.get(j);
					if (url.startsWith("http")) {
						isHttp++;
					}
				}
				if (multi.size() == isHttp) {
					//全て
				} else {
					//複数種類
				}
			}
		}

		/**
		 * Default-size version of the small layout, with rows starting 190 * scaleIcon below the
		 * balloon top and a bottom margin of 120 + 2 * paddingBalloon.
		 */
		@SuppressWarnings("unused")
		private void showLinesDefault(Canvas c, Paint paint, Paint.FontMetrics font, String[] main) {
			paint.setTextSize(20f + scaleFont);
			int i = 0;
			int e = 0;//行のカウント
			int maxWidth = bx + balloonWidth - 100 - paddingBalloon;
			int lineBreakPoint = Integer.MAX_VALUE;
			int currentIndex = 0;
			int k;
			for (k = 0; k < main.length; k++) {
				int format = Integer.parseInt(data.get(position).type);
				if (k == 0 && format == 128) {
					setPositionData("https://www.google.com/calendar/", BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				} else if (k == 0 && Integer.parseInt(data.get(position).type) == 4194304) {
					setPositionData("https://mobile.twitter.com/#!/" + data.get(position).packageName + "/status/" + main[k], BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
				} else {

					while (lineBreakPoint != 0) {
						String mesureString = main[k].substring(currentIndex);
						lineBreakPoint = paint.breakText(mesureString, true, maxWidth, null);

						if (lineBreakPoint != 0) {
							String line = main[k].substring(currentIndex, currentIndex + lineBreakPoint);
							int x = bx + 40 + paddingBalloon;
							int y = (int) (by + (190f * scaleIcon) + e * (Math.abs(font.ascent) + 25f));

							if (y > (by + balloonHeight) - 120 - (paddingBalloon * 2)) {

								List<String> multi = data.get(position).link;
								if (multi.size() > 1) {
									int isHttp = 0;
									int n;
									for (n = 0; i < multi.size(); i++) {
										String url = multi.get(n);
										if (url.startsWith("http")) {
											isHttp++;
										}
									}
									if (multi.size() == isHttp) {//全部がURLな場合
									} else {
									}
								}

								if (Integer.parseInt(data.get(position).type) == 4194304) {
									setPositionData(data.get(position).packageName, BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
								}
								setPositionData(r.getString(R.string.fuller), BitmapFactory.decodeResource(r, R.drawable.blocco_c2));
								return;
							}
							c.drawText(line, x, y, paint);
							currentIndex += lineBreakPoint;
							e++;
						}
						i++;
					}
					lineBreakPoint = Integer.MAX_VALUE;
					currentIndex = 0;
					i = 0;
					e--;
				}

				e++;
			}

			List<String> multi = data.get(position).link;
			if (multi.size() > 1) {
				int isHttp = 0;
				for (k = 0; i < multi.size(); i++) {
					String url = multi.get(k);
					if (url.startsWith("http")) {
						isHttp++;
					}
				}
				if (multi.size() == isHttp) {
					//全て
				} else {
					//複数種類
				}
			}
		}

		/**
		 * Each match is registered as a link, and a failure on one match does not stop the scan.
		 */
		private void searchURI(String moji, String patterns, Bitmap bitmap) {
			//URLの検索
			Pattern pattern = Pattern.compile(patterns, Pattern.CASE_INSENSITIVE);
			Matcher match = pattern.matcher(moji);

			while (match.find()) {
				try {
					String url = match.group(0);
					setPositionData(url, bitmap);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * drawLines calls this on every frame, so an existing link is removed and added again at
		 * the end rather than duplicated; the link point sits right of the detail button and uses
		 * the details set by the previous frame's setDetail.
		 */
		private void setPositionData(String url, Bitmap bitmap) {
			if (data.get(position).link.remove(url)) {
				data.get(position).link.add(url);
				int x = details.x + 70 + marginBalloon;
				int y = details.y;
				data.get(position).linkPoint = new Point(x, y);
			} else {
				data.get(position).link.add(url);
				if (details != null) {
					int x = details.x + 70 + marginBalloon;
					int y = details.y;
					data.get(position).linkPoint = new Point(x, y);

				}
			}
		}

		/**
		 * The thumbnail is rescaled on every frame, to 60x60 on small screens or 80x70 times
		 * scaleIcon elsewhere.
		 */
		private void setIcon(Canvas c, Bitmap thumb) {
			if (thumb != null) {
				Paint paint = new Paint();
				paint.setAlpha(fadeinString);
				if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
					Bitmap reIcon = resize(thumb, 60f, 60f);
					c.drawBitmap(reIcon, bx + 30, by + 30, paint);
				} else {
					Bitmap reIcon = resize(thumb, 80f * scaleIcon, 70f * scaleIcon);
					c.drawBitmap(reIcon, bx + 40 + paddingBalloon, by + 70 + paddingBalloon + 10, paint);
				}
			}
		}

		/**
		 * The point is recorded even when no button is drawn, e.g. bx 25 and balloonWidth 648 give
		 * x = 673 / 2.8 = 240; the button appears only when the entry has links.
		 */
		private void setDetail(Canvas c) {
			details = new Point();
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				details.x = (int) ((bx + balloonWidth) / 2.5);
				details.y = by + balloonHeight - 55;
			} else {
				details.x = (int) ((bx + balloonWidth) / 2.8);
				details.y = by + balloonHeight - 70;
				details.y = details.y - (paddingBalloon + 20);
			}

			IgData ig = data.get(position);
			if (ig.link != null && ig.link.size() > 0)
				c.drawBitmap(detail, details.x, details.y - (paddingBalloon * 2), null);
		}

		/**
		 * Records where the close button is drawn; onCommand hit-tests this point with RADIUS.
		 */
		private void setClose(Canvas c) {
			closes = new Point();

			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				closes.x = px;
				closes.y = by + 20;
			} else {
				closes.x = px + 40 + paddingBalloon;
				closes.y = by + 50;
			}
			c.drawBitmap(close, closes.x, closes.y, null);
		}

		/**
		 * Both arrow points are computed every frame and set to null when there is no earlier or
		 * later entry, so taps on a hidden arrow are ignored.
		 */
		private void setNext(Canvas c) {
			page[0] = new Point();
			page[1] = new Point();
			if ((height == 480 && width == 320) || (height == 320 && width == 480)) {
				page[0].x = bx + 15;
				page[0].y = by + balloonHeight - 50;

				page[1].x = bx + balloonWidth - 40;
				page[1].y = by + balloonHeight - 50;

			} else {
				page[0].x = bx + 15 + (paddingBalloon * 2);
				page[0].y = by + balloonHeight - 80 - (int) (paddingBalloon * 2.5);

				page[1].x = bx + balloonWidth - 80 - (paddingBalloon * 2);
				page[1].y = by + balloonHeight - 80 - (int) (paddingBalloon * 2.5);
			}

			try {
				if (position - 1 >= 0) {
					c.drawBitmap(nextPage[0], page[0].x, page[0].y, null);
				} else {
					page[0] = null;
				}
			} catch (Exception e) {
			}

			try {
				if (position + 1 < data.size()) {
					c.drawBitmap(nextPage[1], page[1].x, page[1].y, null);
				} else {
					page[1] = null;
				}
			} catch (Exception e) {
			}
		}
	}

}//end bloccolivewallpaper
