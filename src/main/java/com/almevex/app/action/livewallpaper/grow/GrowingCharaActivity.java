/*
 * Runs the growth screen for a character: it shows level, experience, credit, a five-heart meter
 * and time since install, and offers four training commands. onResume loads the record from
 * GrowDatabase, rebinds buttons, builds the character frames and refreshes the views, and onPause
 * writes the record back. Pressing an enabled command spends hearts, adds a randomly drawn amount
 * of experience, may raise the level, and then starts GrowingActionActivity with the chosen lines.
 * A dialogue-debug mode instead steps through test lines in order, and its place is kept in the
 * "disprop_debug" preferences between sessions.
 */
package com.almevex.app.action.livewallpaper.grow;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.AccessoryData;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.AccessoryDatabase;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.maid.R;
import com.almevex.app.action.livewallpaper.preferences.SettingActivity;
import com.almevex.app.action.livewallpaper.store.AccessoryStoreActivity;
import com.almevex.app.action.livewallpaper.util.BloccoLiveWallpaperTutorial;

import java.util.List;
import java.util.Random;
import java.util.Timer;

/**
 * Only the four command buttons use this class as their click listener; the settings, store and
 * advert buttons get their own anonymous listeners in init.
 */
public class GrowingCharaActivity extends Activity implements View.OnClickListener {

	public static final int GOT = 0;

	/**
	 * Seconds in a 360-day year (12 × 30 days: 31104000 / 86400 = 360), used by setTerm on elapsed
	 * seconds.
	 */
	private static final int YEAR = 31104000;
	/**
	 * Seconds in a 30-day month (2592000 / 86400 = 30).
	 */
	private static final int MONTH = 2592000;
	/**
	 * Experience is pinned to this value once the level index reaches LIMIT_LEVEL; it equals the
	 * last entry of EXPS.
	 */
	private static final int LIMIT_EXP = 2200;
	/**
	 * Highest zero-based level index; nowStatus shows it as level 25, and commands stop adding
	 * experience at this index.
	 */
	private static final int LIMIT_LEVEL = 24;
	public static final boolean DEBUG = false;
	private static final String TAG = "GrowingCharaActivity";
	private Resources r;
	/**
	 * These label prefixes are static, and initConst overwrites them on every onCreate from the
	 * cat_status array.
	 */
	private static String NOW_LEVEL = "";
	private static String NOW_EXP = "";
	private static String NOW_CREDIT = "";
	private static String TERM = "";
	/**
	 * Credit granted when leaving level index i. Only indices 0 to 17 exist, so sendIntent adds
	 * credit only while data.now < 18; for example, leaving index 0 adds 75.
	 */
	private static final int[] 	COMMAND_POINT = {75,75,75,75,100,100,150,150,200,75,75,75,75,100,100,150,150,200};
	/**
	 * Total experience needed to leave level index i; for example, data.now 0 moves up once exp
	 * reaches 30. There are 24 entries, one for each index below LIMIT_LEVEL.
	 */
	private static final int[] 	EXPS = {30,45,68,101,152,228,342,513,769,800,900,1000,1100,1200,1300,1400,1500,1600,1700,1800,1900,2000,2100,2200};
	/**
	 * Pool of experience gains for the first command. A uniformly random entry is drawn, so
	 * repeated values weight the draw: 6 ones, 6 twos and 10 threes give 3 a 10/22 chance. Each
	 * distinct value must have matching comstamp1_exp_N and comstamp1_result_N arrays.
	 */
	private static final int[] 	COM1_POINT  = {1,1,1,1,1,1,2,2,2,2,2,2,3,3,3,3,3,3,3,3,3,3};
	private static final int[] 	COM2_POINT  = {1,1,1,1,1,1,2,2,3,3,3,4,4,4,4,5,5,5,5};
	private static final int[] 	COM3_POINT  = {1,1,1,1,1,1,3,3,3,4,4,4,4,5,5,5,5,5,6,6,6,7};
	private static final int[] 	COM4_POINT  = {1,1,1,1,1,1,4,4,4,5,5,5,6,6,6,7,7,7,8,8,8,8};	

	/**
	 * Command titles from exe_command, indexed by COMSTAMP1 to COMSTAMP4 and passed as the COMMAND
	 * extra.
	 */
	public static String[]      COMMAND_MESSAGE;
	
	/**
	 * Shared indices into grows, commandState, DEFAULT_LIMIT and the debug cursor arrays.
	 */
	private static final int COMSTAMP1 = 0;
	private static final int COMSTAMP2 = 1;
	private static final int COMSTAMP3 = 2;
	private static final int COMSTAMP4 = 3;
	private static final int COMSTAMP5 = 4;
	private static final int LOCK = 5;
	/**
	 * Heart points each command needs, shown in the refusal dialog; these equal both the
	 * thresholds in judgeCommand and the amounts each growCommandN subtracts.
	 */
	private static final int[] DEFAULT_LIMIT = {1,2,3,4};

	private static final String[] RANK_MESSAGE = {"初心者","中級者","上級者"};
	/**
	 * Entry i is true when the current hearts allow command i; judgeCommand sets the first four.
	 */
	private boolean[] 			commandState;
	private Bitmap 				background;

	private ImageView detail;
	private ImageView[] lives;
	private Button[] grows;
	private GrowData data;
	/**
	 * charactor holds the frames from MaidFactory; setImage shows frame animeCount and
	 * recycleImageView frees them.
	 */
	private Bitmap[] charactor,commandGone,commandVisible;
	private Timer timer;
	private ImageView image;
	private Random rand = new Random();
	/**
	 * comstampDebug[i] is the current test set for command i in debug_exp_growN, and
	 * comstampIDebug[i] is the next line within that set; both are saved by setDebug and restored
	 * by getDebug.
	 */
	private int[] comstampDebug = new int[4];
	private int[] comstampIDebug = new int[4];
	private SharedPreferences shared;
	private boolean isDebug;

	private GridView mGridViewIcon  = null;
	private Button mButtonOK        = null;
	private Activity mActivity      = null;
	private LayoutInflater mInflater= null;
	private boolean mIsPutShortcut  = false;

	private int animeCount = 0;
	private List<AccessoryData> access;
	private boolean isBlocco = false;
	private String whichRank = RANK_MESSAGE[0];

	/**
	 * Built with new rather than launched, and used here only for its duplicate check and
	 * finishActivity.
	 */
	private GrowingActionActivity growing;
	private AlarmManager alarmManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        growing = new GrowingActionActivity();
        commandState = new boolean[6];
        // A window feature must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isBlocco = BloccoLiveWallpaperTutorial.isInstall(this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager windowmanager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE); 
        Display disp = windowmanager.getDefaultDisplay();

        // Fills the static labels and command titles before any screen code reads them.
        initConst();

		int h = disp.getHeight();

        // The layout is picked by display height in pixels: 1280 gets grow_big, and 800 gets grow.
        // Views are bound later, in onResume.
        if (h > 1000) {
        	setContentView(R.layout.grow_big);
        } else {
        	setContentView(R.layout.grow);
        }
    }

    private void initConst() {
    	Resources r = getResources();
		// cat_status must hold at least four entries, in the order term, level, experience,
		// credit.
		COMMAND_MESSAGE = r.getStringArray(R.array.exe_command);
		String status[] = r.getStringArray(R.array.cat_status);
		TERM = status[0];
		NOW_LEVEL = status[1];
		NOW_EXP = status[2];   
		NOW_CREDIT = status[3];
	}

	/**
	 * Runs on every onResume, so listeners are reattached each time; r must be set first because
	 * advertiseBlocco reads it.
	 */
	private void init() {
		r = getResources();
		advertiseBlocco();
		setGrowButton();
		initSetting();
		initStore();
	}

	private void initSetting() {
		Button setting = (Button)findViewById(R.id.settingBtn);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrowingCharaActivity.this,SettingActivity.class);
				// data is read at click time, so the settings screen gets the record loaded by the
				// latest onResume.
				intent.putExtra("LEVEL", data.comstamp6);
				startActivity(intent);
			};
		});
	}

    private void advertiseBlocco() {
    	mButtonOK = (Button)findViewById(R.id.bloccoOKBtn);
    	TextView advertMessage = (TextView)findViewById(R.id.senden);
    	if(isBlocco) {
    		// The remainder of nextInt() % 3 lies between -2 and 2, so abs gives an index from 0
    		// to 2. With Blocco installed the button uses is_blocco entries 1 to 3; otherwise it
    		// uses entry 0.
    		int advert = Math.abs(rand.nextInt() % 3);
    		mButtonOK.setText(r.getStringArray(R.array.is_blocco)[advert + 1]);
    		advertMessage.setText(r.getStringArray(R.array.maid_messages_blocco)[advert]);
    	} else {
    		int advert = Math.abs(rand.nextInt() % 3);
    		mButtonOK.setText(r.getStringArray(R.array.is_blocco)[0]);
    		advertMessage.setText(r.getStringArray(R.array.maid_messages_no_blocco)[advert]);
        }
    	
    	mButtonOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same install flag decides the action: a gallery search when installed, or a
				// market page otherwise.
				if(isBlocco) {
					BloccoLiveWallpaperTutorial.launchGallerySearch(GrowingCharaActivity.this);
				} else {
					BloccoLiveWallpaperTutorial.broadcastMarket(GrowingCharaActivity.this);
				}
			}
		});
	}

	private void initStore() {
		Button store = (Button)findViewById(R.id.shopBtn);
		store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrowingCharaActivity.this,AccessoryStoreActivity.class);
				// The store gets the current credit as POINT and the zero-based level index as
				// LEVEL.
				intent.putExtra("POINT", data.comstamp5);
				intent.putExtra("LEVEL", data.now);
				startActivity(intent);
			};
		});
	}


	private void initGage() {
		lives = new ImageView[5];
		for(int i=0;i<5;i++) {
			// Looks up views named life1 to life5 by name in the maid package. Each heart stands
			// for two points of data.positive, so 10 fills the meter.
			int id = r.getIdentifier("life" + (i+1), "id", "com.almevex.app.action.livewallpaper.maid");
			lives[i] = (ImageView)findViewById(id);
		}
	}

    public void setGrowButton() {
    	// Array slots follow the COMSTAMP indices, so onClick can match the pressed view against
    	// grows[COMSTAMP_N].
    	grows = new Button[4];
    	grows[GrowingCharaActivity.COMSTAMP1] = (Button)findViewById(R.id.work);
    	grows[GrowingCharaActivity.COMSTAMP2] = (Button)findViewById(R.id.praise);
    	grows[GrowingCharaActivity.COMSTAMP3] = (Button)findViewById(R.id.swim);
    	grows[GrowingCharaActivity.COMSTAMP4] = (Button)findViewById(R.id.scold);
    	for(int i=0;i<grows.length;i++) {
    		grows[i].setOnClickListener(this);
    	}
    }

	public void onClick(View v) {
    	// While a duplicate action screen exists, presses are ignored.
    	if(!growing.isExistDuplicateActivity(this)) {
	    		 if(v.equals(grows[GrowingCharaActivity.COMSTAMP1])) {
	    			if(commandState[GrowingCharaActivity.COMSTAMP1]) {
	    				if(isDebug) {
	    					growDebug1();
	    				} else {
	    					growCommand1();
	    				}
	    			} else {
	    				// Not enough hearts: shows how many points the command needs and closes
	    				// any open action screen.
	    				showDefaultLimit(DEFAULT_LIMIT[GrowingCharaActivity.COMSTAMP1]);
	    				growing.finishActivity();
	    			}
	    		} else if(v.equals(grows[GrowingCharaActivity.COMSTAMP2])) {
		    		if(commandState[GrowingCharaActivity.COMSTAMP2]) {
		    			if(isDebug) {
	    					growDebug2();
	    				} else {
		    				growCommand2();
	    				}
		    		} else {
		    			showDefaultLimit(DEFAULT_LIMIT[GrowingCharaActivity.COMSTAMP2]);
		    			growing.finishActivity();
		    		}
		    	} else if(v.equals(grows[GrowingCharaActivity.COMSTAMP3])) {
			    	if(commandState[GrowingCharaActivity.COMSTAMP3]) {
			    		if(isDebug) {
	    					growDebug3();
	    				} else {
			    			growCommand3();
	    				}
			    	} else {
			    		showDefaultLimit(DEFAULT_LIMIT[GrowingCharaActivity.COMSTAMP3]);
			    		growing.finishActivity();
			    	}
		    	} else if(v.equals(grows[GrowingCharaActivity.COMSTAMP4])) {
		    		if(commandState[GrowingCharaActivity.COMSTAMP4]) {
		    			if(isDebug) {
	    					growDebug4();
	    				} else {
		    				growCommand4();
	    				}
		    		} else {
		    			showDefaultLimit(DEFAULT_LIMIT[GrowingCharaActivity.COMSTAMP4]);
		    			growing.finishActivity();
		    		}
		    	} else if(v.equals(grows[GrowingCharaActivity.COMSTAMP5])) {
		    		if(commandState[GrowingCharaActivity.COMSTAMP5]) {
		    			showDebugLevel();
		    		}
		    	}
    	}
    }

	private void showDebugLevel(){
		// Options are told apart by comparing their text, so labels in this array and in the
		// checks below must match exactly.
		final String strItems[]= {"レベル5","レベル10","レベル15","レベル20","レベル25","セリフデバッグモード","体力"};

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle("Debug Level")
                .setSingleChoiceItems(strItems,data.comstamp6,new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    	// Switching dialogue-debug on restarts every command's test lines at the
                    	// first set and line.
                    	if(strItems[which].equals("セリフデバッグモード")){
                    		if(!isDebug) {
                    			isDebug = true;
                    			for(int i=0;i<comstampDebug.length;i++) {
                    				comstampDebug[i] = 0;
                    				comstampIDebug[i] = 0;
                    			}
                        		Toast.makeText(GrowingCharaActivity.this, "セリフデバッグモードをONにしました", Toast.LENGTH_SHORT).show();
                    		} else {
                    			isDebug = false;
                        		Toast.makeText(GrowingCharaActivity.this, "セリフデバッグモードをOFFにしました", Toast.LENGTH_SHORT).show();
                    		}
                    	} else {
	                        // Each level preset sets credit to the sum of the credit earned so far
	                        // and exp to the threshold just crossed. For level 5: 75+75+75+75+100
	                        // = 400, now 4, exp EXPS[3] = 101. For level 10: 1075, now 9, exp 769.
	                        if(strItems[which].equals("レベル5")){
	                            data.comstamp5 = 0;
	                            for(int i=0;i<5;i++){
	                            	data.comstamp5 += COMMAND_POINT[i];
	                            }
	                            data.now = 4;
	                            data.exp = EXPS[3];
	                        }else if(strItems[which].equals("レベル10")){
	                        	data.comstamp5 = 0;
	                            for(int i=0;i<10;i++){
	                            	data.comstamp5 += COMMAND_POINT[i];
	                            }
	                            data.now = 9;
	                            data.exp = EXPS[8];
	                        }else if(strItems[which].equals("レベル15")){
	                        	data.comstamp5 = 0;
	                            for(int i=0;i<15;i++){
	                            	data.comstamp5 += COMMAND_POINT[i];
	                            }
	                            data.now = 14;
	                            data.exp = EXPS[13];
	                        }else if(strItems[which].equals("レベル20")){
	                        	data.comstamp5 = 0;
	                            // COMMAND_POINT has only 18 entries, so the level 20 and 25
	                            // presets both sum all of them, giving 2000.
	                            for(int i=0;i<18;i++){
	                            	data.comstamp5 += COMMAND_POINT[i];
	                            }
	                            data.now = 19;
	                            data.exp = EXPS[18];
	                        }else if(strItems[which].equals("レベル25")){
	                        	data.comstamp5 = 0;
	                            for(int i=0;i<18;i++){
	                            	data.comstamp5 += COMMAND_POINT[i];
	                            }
	                            // LIMIT_LEVEL (24) is the top level, and
	                            // EXPS[23] equals LIMIT_EXP.
	                            data.now = LIMIT_LEVEL;
	                            data.exp = EXPS[23];
	                        }else {
	                            // The remaining option sets hearts to 10, a full meter.
	                            data.positive = 10;
	                        }
	                    }
                    }
                })
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {                	
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// Taps change data at once, and OK then refreshes the screen and saves.
                    	// setMeter clamps hearts before judgeCommand reads them. Cancel only
                    	// closes the dialog, and values already tapped stay in data.
                    	nowStatus();
                		setMeter();
                		judgeCommand();
                		GrowDatabase.updateDatabase(GrowingCharaActivity.this,data);
                	}
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show() ;
	}

	private void growDebug1() {
		int jump;
		String debugExp = null;
		String debugResult = null;
		// debugs lists the names of experience-line arrays, and debugResults lists the parallel
		// result arrays; both need the same order and length.
		String debugs[] = r.getStringArray(R.array.debug_exp_grow1);
		String debugResults[] = r.getStringArray(R.array.debug_result_grow1);
		debugExp = debugs[comstampDebug[0]];
		debugResult = debugResults[comstampDebug[0]];
		int i = r.getIdentifier(debugExp, "array", "com.almevex.app.action.livewallpaper.maid");
		String exppers[] = r.getStringArray(i);
		int j = r.getIdentifier(debugResult, "array", "com.almevex.app.action.livewallpaper.maid");
		String results[] = r.getStringArray(j);
		int id = comstampIDebug[0];
		comstampIDebug[0]++;
		// The points value is the last character of the set's array name, so a name ending in 3
		// gives 3; a name not ending in a digit throws NumberFormatException.
		jump = Integer.parseInt(debugExp.substring(debugExp.length() - 1));

		// After the last line of a set, moves to the next set, and after the last set, back to the
		// first. Example: in a 4-line set, sending id 3 moves to the next set.
		if(comstampIDebug[0] >= exppers.length) {
			comstampDebug[0]++;
			comstampIDebug[0] = 0;
		}
		if(comstampDebug[0] >= debugs.length) {
			comstampDebug[0] = 0;
		}

		// No hearts are spent and no experience is added here, although sendIntent still runs its
		// level check.
		sendIntent(COMMAND_MESSAGE[COMSTAMP1],exppers[id],results[id],jump,data.exp);
	}

	/**
	 * Same walk as growDebug1, using the second command's arrays and cursor slot 1.
	 */
	private void growDebug2() {
		int jump;
		String debugExp = null;
		String debugResult = null;
		String debugs[] = r.getStringArray(R.array.debug_exp_grow2);
		String debugResults[] = r.getStringArray(R.array.debug_result_grow2);
		debugExp = debugs[comstampDebug[1]];
		debugResult = debugResults[comstampDebug[1]];
		int i = r.getIdentifier(debugExp, "array", "com.almevex.app.action.livewallpaper.maid");
		String exppers[] = r.getStringArray(i);
		int j = r.getIdentifier(debugResult, "array", "com.almevex.app.action.livewallpaper.maid");
		String results[] = r.getStringArray(j);
		int id = comstampIDebug[1];
		jump = Integer.parseInt(debugExp.substring(debugExp.length() - 1));
		comstampIDebug[1]++;

		if(comstampIDebug[1] >= exppers.length) {
			comstampDebug[1]++;
			comstampIDebug[1] = 0;
		}
		if(comstampDebug[1] >= debugs.length) {
			comstampDebug[1] = 0;
		}

		sendIntent(COMMAND_MESSAGE[COMSTAMP2],exppers[id],results[id],jump,data.exp);
	}

	/**
	 * Same walk as growDebug1, using the third command's arrays and cursor slot 2.
	 */
	private void growDebug3() {
		int jump;
		String debugExp = null;
		String debugResult = null;
		String debugs[] = r.getStringArray(R.array.debug_exp_grow3);
		String debugResults[] = r.getStringArray(R.array.debug_result_grow3);
		debugExp = debugs[comstampDebug[2]];
		debugResult = debugResults[comstampDebug[2]];
		int i = r.getIdentifier(debugExp, "array", "com.almevex.app.action.livewallpaper.maid");
		String exppers[] = r.getStringArray(i);
		int j = r.getIdentifier(debugResult, "array", "com.almevex.app.action.livewallpaper.maid");
		String results[] = r.getStringArray(j);
		int id = comstampIDebug[2];
		jump = Integer.parseInt(debugExp.substring(debugExp.length() - 1));
		comstampIDebug[2]++;

		if(comstampIDebug[2] >= exppers.length) {
			comstampDebug[2]++;
			comstampIDebug[2] = 0;
		}
		if(comstampDebug[2] >= debugs.length) {
			comstampDebug[2] = 0;
		}

		sendIntent(COMMAND_MESSAGE[COMSTAMP3],exppers[id],results[id],jump,data.exp);
	}

	/**
	 * Same walk as growDebug1, using the fourth command's arrays and cursor slot 3.
	 */
	private void growDebug4() {
		int jump;
		String debugExp = null;
		String debugResult = null;
		String debugs[] = r.getStringArray(R.array.debug_exp_grow4);
		String debugResults[] = r.getStringArray(R.array.debug_result_grow4);
		debugExp = debugs[comstampDebug[3]];
		debugResult = debugResults[comstampDebug[3]];
		int i = r.getIdentifier(debugExp, "array", "com.almevex.app.action.livewallpaper.maid");
		String exppers[] = r.getStringArray(i);
		int j = r.getIdentifier(debugResult, "array", "com.almevex.app.action.livewallpaper.maid");
		String results[] = r.getStringArray(j);
		int id = comstampIDebug[3];
		jump = Integer.parseInt(debugExp.substring(debugExp.length() - 1));
		comstampIDebug[3]++;

		if(comstampIDebug[3] >= exppers.length) {
			comstampDebug[3]++;
			comstampIDebug[3] = 0;
		}
		if(comstampDebug[3] >= debugs.length) {
			comstampDebug[3] = 0;
		}

		sendIntent(COMMAND_MESSAGE[COMSTAMP4],exppers[id],results[id],jump,data.exp);
	}

	private void growCommand1() {
    	// Example: a draw of 13 gives 3 points, which selects comstamp1_exp_3 and
    	// comstamp1_result_3.
    	int index = Math.abs(rand.nextInt() % COM1_POINT.length);
		int points = COM1_POINT[index];
		String[] mes = getExpMessages(GrowingCharaActivity.COMSTAMP1,points);

		// The heart cost is paid even at the level limit, where no experience is added;
		// judgeCommand only enables this command when positive is at least 1.
		data.positive -= 1;
		if(data.now < LIMIT_LEVEL) {
			data.exp += points;
			data.comstamp1 += 1;
		}
		// One random index picks both the line and its result, so the result array must be at
		// least as long as the message array.
		int random = Math.abs(rand.nextInt() % mes.length);
		String result[] = getResultMessages(GrowingCharaActivity.COMSTAMP1,points);
		sendIntent(COMMAND_MESSAGE[COMSTAMP1],mes[random],result[random],points,data.exp);
    }

	/**
	 * Same as growCommand1 for the second command: it draws from the 19-entry COM2_POINT and costs
	 * 2 heart points.
	 */
	private void growCommand2() {
    	int index = Math.abs(rand.nextInt() % COM2_POINT.length);
		int points = COM2_POINT[index];
		String[] mes = getExpMessages(GrowingCharaActivity.COMSTAMP2,points);

		data.positive -= 2;
		if(data.now < LIMIT_LEVEL) {
			data.exp += points;
			data.comstamp2 += 1;
		}
		int random = Math.abs(rand.nextInt() % mes.length);
		String result[] = getResultMessages(GrowingCharaActivity.COMSTAMP2,points);
		sendIntent(COMMAND_MESSAGE[COMSTAMP2],mes[random],result[random],points,data.exp);
	}

	/**
	 * Same as growCommand1 for the third command, costing 3 heart points.
	 */
	private void growCommand3() {
    	int index = Math.abs(rand.nextInt() % COM3_POINT.length);
		int points = COM3_POINT[index];
		String[] mes = getExpMessages(GrowingCharaActivity.COMSTAMP3,points);

		data.positive -= 3;
		if(data.now < LIMIT_LEVEL) {
			data.exp += points;
			data.comstamp3 += 1;
		}
		int random = Math.abs(rand.nextInt() % mes.length);
		String result[] = getResultMessages(GrowingCharaActivity.COMSTAMP3,points);
		sendIntent(COMMAND_MESSAGE[COMSTAMP3],mes[random],result[random],points,data.exp);
	}

	/**
	 * Same as growCommand1 for the fourth command, costing 4 heart points; gains range from 1 to
	 * 8.
	 */
	private void growCommand4() {
		int index = Math.abs(rand.nextInt() % COM4_POINT.length);
		int points = COM4_POINT[index];
		String[] mes = getExpMessages(GrowingCharaActivity.COMSTAMP4,points);

		data.positive -= 4;
		if(data.now < LIMIT_LEVEL) {
			data.exp += points;
			data.comstamp4 += 1;
		}
		int random = Math.abs(rand.nextInt() % mes.length);
		String result[] = getResultMessages(GrowingCharaActivity.COMSTAMP4,points);
		sendIntent(COMMAND_MESSAGE[COMSTAMP4],mes[random],result[random],points,data.exp);
	}

	private void sendIntent(String command,String message,String result,int point,int expAll) {
		// level up once the experience for the current level is reached
		if(data.now < LIMIT_LEVEL && data.exp >= EXPS[data.now]) {
			// At most one level is gained per call, even if exp has passed several thresholds.
			// Example: now 0, exp 29 + 3 = 32 ≥ 30, so credit rises by 75 and now becomes 1.
			if(data.now < 18) {
				data.comstamp5 += COMMAND_POINT[data.now];
			}
			data.now++;
		}
		// expAll was captured by the caller before this pin, so EXPALL carries the unpinned total
		// on the call that reaches the limit.
		if(data.now == LIMIT_LEVEL) {
			data.exp = LIMIT_EXP;
		}

		// The stored master name, as typed, replaces every "::1::" placeholder; until one is
		// stored, ご主人様 stands in.
		String myMaster = regexMessage();
		String s = message.replace("::1::", myMaster == null ? "ご主人様" : myMaster);

		// LEVEL carries data.comstamp6, the same value given to MaidFactory and to the settings
		// screen.
		Intent intent = new Intent(this,GrowingActionActivity.class);
		intent.putExtra("COMMAND", command);
		intent.putExtra("MESSAGE", s);
		intent.putExtra("LEVEL", data.comstamp6);
		intent.putExtra("RESULT", result);
		intent.putExtra("POINT", point);
		intent.putExtra("EXPALL",expAll);
		startActivity(intent);
	}

    private String[] getExpMessages(int command, int point) {
    	// Example: command 0 and point 3 give "comstamp1_exp_3". An unknown name makes
    	// getIdentifier return 0, and getStringArray then throws Resources.NotFoundException.
    	int i = r.getIdentifier("comstamp"+ (command+1) +"_exp_"+ point, "array", "com.almevex.app.action.livewallpaper.maid");
    	return r.getStringArray(i);
    }

    /**
     * Same naming as getExpMessages, but with _result_ in the name.
     */
    private String[] getResultMessages(int command, int point) {
    	// Example: command 3 and point 8 give "comstamp4_result_8".
    	int i = r.getIdentifier("comstamp"+ (command+1) +"_result_"+ point, "array", "com.almevex.app.action.livewallpaper.maid");
    	return r.getStringArray(i);
    }

	public  void setImage() {
        // Requests a collection before decoding the large background; RGB_565 stores 2 bytes per
        // pixel instead of the 4 of ARGB_8888.
        System.gc();
        this.image = (ImageView)findViewById(R.id.nowCharacter);
        this.detail = (ImageView)findViewById(R.id.SendenImageView);

		//背景画像をリソースから読み込み
        BitmapFactory.Options opt= new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        background = BitmapFactory.decodeResource(r, R.drawable.maidroom2, opt);
        LinearLayout l = (LinearLayout)findViewById(R.id.LinearLayout03);
        l.setBackgroundDrawable(new BitmapDrawable(background));
        // charactor must already be built by getGrowData, and both views show the same frame.
        image.setImageBitmap(charactor[animeCount]);
        detail.setImageBitmap(charactor[animeCount]);
    }

    private void recycleImageView() {
    	// Called after super.onDestroy; it frees the shown frame bitmaps, the background and every
    	// frame, setting fields to null so they are not reused.
    	Drawable toRecycle = image.getDrawable();
		if (toRecycle != null) {
			((BitmapDrawable)toRecycle).getBitmap().recycle();
		}
		Drawable toRecycleDetail = detail.getDrawable();
		if (toRecycleDetail != null) {
			((BitmapDrawable)toRecycleDetail).getBitmap().recycle();
		}
		if(background != null){
			background.recycle();
			background = null;
		}
		if(charactor != null) {
			for(int i=0;i<charactor.length;i++) {
				if(charactor[i] != null){
					charactor[i].recycle();
					charactor[i] = null;
				}
			}
		}
		System.gc();
	}

    private void setMeter() {
    	// Clamps hearts to 0 to 10, then draws two points per heart: full hearts, one half heart
    	// if odd, and empty hearts for the rest. Example: 7 gives three full, a half at index 3
    	// and an empty heart at index 4.
    	int meter = data.positive;
    	if( meter < 0) {
    		data.positive = 0;
    	} else if(meter > 10) {
    		data.positive = 10;
    	}

        int life = data.positive / 2;
        int mod = data.positive % 2;
        int i = 0;
        for(i=0;i<life;i++) {
        	lives[i].setImageResource(R.drawable.hart1);
        }
        if(lives.length > life) {
	        if(mod != 0 ){
	        	lives[i].setImageResource(R.drawable.hart2);
	        }else {
	        	lives[i].setImageResource(R.drawable.hart3);
	        }
	        i++;
	        for(int j = i;j<lives.length;j++) {
	        	lives[j].setImageResource(R.drawable.hart3);
	        }
        }else {
        	for(int j = i;j<lives.length;j++) {
	        	lives[j].setImageResource(R.drawable.hart3);
	        }
        }
    }

    @Override
    public void onResume() {
    	// Order matters: views are bound first, data is loaded before the frames are built in
    	// getGrowData, frames exist before setImage, and hearts are found by initGage before
    	// setMeter draws them.
    	init();
    	initAccessoryDatabase();
        animeCount = 0;

    	data = GrowDatabase.getDatabese(this);
    	getGrowData();

        setImage();
        initGage();
    	setMeter();
    	setTerm();
    	getDebug();
    	// Returning here closes any action screen still open.
    	growing.finishActivity();

    	// Run only to prompt for the master name when none is stored; the result is not used here.
    	regexMessage();

        super.onResume();
    }

	private String regexMessage() {
        // Without a stored name, this launches the question screen and returns null. Because both
        // onResume and sendIntent call it, the prompt reappears until a name is saved.
        String myMaster = QDatabase.getDatabese(this,"::1::");
        if(myMaster == null){
        	myMaster = "教えて？様♪";
			Intent intent = new Intent(this,GrowingQuestionActivity.class);
    		intent.putExtra("LEVEL", data.comstamp6);
    		intent.putExtra("TITLE", myMaster);
    		intent.putExtra("QUESTION", "1");
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    		myMaster = null;
        }
        return myMaster;
    }

	private void getDebug() {
    	// Reads back the keys setDebug writes; with no saved state, debug is off and all cursors
    	// are 0.
    	shared = getSharedPreferences("disprop_debug",Context.MODE_WORLD_READABLE);
    	isDebug = shared.getBoolean("serifings",false);
    	comstampDebug[0] = shared.getInt("comstamp1_serif", 0);
    	comstampDebug[1] = shared.getInt("comstamp2_serif", 0);
    	comstampDebug[2] = shared.getInt("comstamp3_serif", 0);
    	comstampDebug[3] = shared.getInt("comstamp4_serif", 0);

    	comstampIDebug[0] = shared.getInt("comstamp1_serif_i", 0);
    	comstampIDebug[1] = shared.getInt("comstamp2_serif_i", 0);
    	comstampIDebug[2] = shared.getInt("comstamp3_serif_i", 0);
    	comstampIDebug[3] = shared.getInt("comstamp4_serif_i", 0);
	}

    private void setTerm() {
    	TextView term = (TextView)findViewById(R.id.nowTerm);
    	PackageInfo packageInfo = null;
    	try {
			packageInfo = getPackageManager().getPackageInfo("com.almevex.app.action.livewallpaper.maid", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// install time via reflection, otherwise the stored term or now
		long installTime;
		try {
			// Reading firstInstallTime by reflection throws if the field is absent or packageInfo
			// is null. The fallback is a stored millisecond string under "maidTerm", or else now,
			// which shows "1ヶ月未満".
			installTime = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
		} catch (Exception e){
			String savedTerm = QDatabase.getDatabese(this,"maidTerm");
			if(savedTerm !=null) {
				installTime = Long.parseLong(savedTerm);
			} else {
				installTime = System.currentTimeMillis();
			}
		}

		long year = 0;
		long month = 0;

		try {
			long now = System.currentTimeMillis() - installTime;
			// Example: 400 days elapsed is 34560000 s, which gives year 1 and month (3456000 /
			// 2592000) = 1, shown as 1年1ヶ月.
			year = (now / 1000) / YEAR;
			month = ((now / 1000) % YEAR) / MONTH;
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder terms = new StringBuilder();
		if(year > 0) terms.append(year).append("年");
		if(month > 0 && month < 12) terms.append(month).append("ヶ月");
		else if(month >= 12 ) {
			terms = new StringBuilder();
			terms.append(year+1).append("年");
		}

		if(year <= 0 && month <= 0) terms.append("1ヶ月未満");
		term.setText(TERM + terms.toString());
	}

	private void initAccessoryDatabase() {
		access = AccessoryDatabase.getDatabese(this);
		// With fewer than two accessory rows, seeds one row per accessory_buy_init entry, using
		// the entry's position as rowid and its parsed integer as the buy value.
		if (access.size() < 2) {
			String[] isBuy = getResources().getStringArray(R.array.accessory_buy_init);
			for(int i=0;i<isBuy.length;i++) {
				AccessoryData accessory = new AccessoryData();
				accessory.rowid = i;
				accessory.buy = Integer.valueOf(isBuy[i]);
				AccessoryDatabase.putDatabase(this,accessory);
			}
		}
	}

	@Override
	public void onPause() {
		// While dialogue-debug mode is on, this pause does not save growth changes; the debug
		// dialog's OK still saves directly. Debug cursors are saved either way.
		if(!isDebug) {
    		GrowDatabase.updateDatabase(this,data);
		}
    	setDebug();
		super.onPause();
	}

	@Override
	public void onDestroy() {
    	super.onDestroy();
    	recycleImageView();
	}

    private void setDebug() {
    	shared = getSharedPreferences("disprop_debug",Context.MODE_WORLD_READABLE);
    	SharedPreferences.Editor editor = shared.edit();
    	editor.putBoolean("serifings",isDebug);
    	editor.putInt("comstamp1_serif", comstampDebug[0]);
    	editor.putInt("comstamp2_serif", comstampDebug[1]);
    	editor.putInt("comstamp3_serif", comstampDebug[2]);
    	editor.putInt("comstamp4_serif", comstampDebug[3]);
    	editor.putInt("comstamp1_serif_i", comstampIDebug[0]);
    	editor.putInt("comstamp2_serif_i", comstampIDebug[1]);
    	editor.putInt("comstamp3_serif_i", comstampIDebug[2]);
    	editor.putInt("comstamp4_serif_i", comstampIDebug[3]);
    	// commit writes synchronously before the pause completes.
    	editor.commit();
    }

	private void getGrowData() {
    	// With no stored record, command availability, frames and status text are all skipped.
    	if(data != null){
    		judgeCommand();
	    	checkLevelUp();
	    	nowStatus();
		}
    }

	private void nowStatus() {
    	TextView level = (TextView)findViewById(R.id.nowLevel);
		TextView exp = (TextView)findViewById(R.id.nowExp);
		TextView credit = (TextView)findViewById(R.id.nowCredit);
        // data.now is zero-based, so it is shown plus one; index 24 appears as "25(限界)".
        String nowLevel = "" + (data.now+1);
        if(data.now >= LIMIT_LEVEL) {
        	nowLevel += "(限界)";
        }
		level.setText(NOW_LEVEL + nowLevel);
		exp.setText(NOW_EXP + data.exp);
		credit.setText(NOW_CREDIT + data.comstamp5);
    }

    private void judgeCommand() {
    	// Command N is enabled when hearts are at least N, the same amount it costs, so a command
    	// that passes this check leaves hearts at zero or above. Example: 3 enables the first
    	// three commands only.
    	if(data.positive >= 1) {
			commandState[GrowingCharaActivity.COMSTAMP1] = true;
		} else {
			commandState[GrowingCharaActivity.COMSTAMP1] = false;
		}if(data.positive >= 2) {
			commandState[GrowingCharaActivity.COMSTAMP2] = true;
		} else {
			commandState[GrowingCharaActivity.COMSTAMP2] = false;
		}if(data.positive >= 3) {
			commandState[GrowingCharaActivity.COMSTAMP3] = true;
		} else {
			commandState[GrowingCharaActivity.COMSTAMP3] = false;
		}if(data.positive >= 4) {
			commandState[GrowingCharaActivity.COMSTAMP4] = true;
		} else {
			commandState[GrowingCharaActivity.COMSTAMP4] = false;
		}
    }

    private void checkLevelUp() {
    	// The frames depend only on data.comstamp6 and the fixed 20; no level check happens here.
    	charactor = MaidFactory.createMaid(this, data.comstamp6, 20);
    }

    private void showAccessoryLimit(){
        // Shows the accessory-limit message under the Blocco room title, with a plain OK.
        new AlertDialog.Builder(this)
        .setTitle(r.getString(R.string.blocco_grows_room))
        .setMessage(r.getString(R.string.accessory_limit))
        .setPositiveButton("OK", null)
        .show();
    }

	private void showDefaultLimit(int limit){
        // Fills the grows_default_limit format with the needed heart points, for example 3 for the
        // third command.
        new AlertDialog.Builder(this)
        .setMessage(String.format(r.getString(R.string.grows_default_limit), limit))
        .setPositiveButton("OK", null)
        .show();
    }

	private void showIndictOfBlocco(){
    	// Choosing yes opens the Blocco market page; no just closes the dialog.
    	new AlertDialog.Builder(this)
        .setIcon(R.drawable.blocco_c2)
        .setTitle(r.getString(R.string.blocco_grows_room))
        .setMessage(r.getString(R.string.induction_of_blocco))
        .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int whichButton) {
                	BloccoLiveWallpaperTutorial.broadcastMarket(GrowingCharaActivity.this);
                }
            })
        .setNegativeButton("いいえ", null)
        .show();
    }

    private void showBloccoLimit(){
        // Shows the Blocco limit message under the same room title, with a plain OK.
        new AlertDialog.Builder(this)
        .setTitle(r.getString(R.string.blocco_grows_room))
        .setMessage(r.getString(R.string.grows_blocco_limit))
        .setPositiveButton("OK", null)
        .show();
    }
}
