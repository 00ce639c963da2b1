/*
 * Shows one growth-mode question whose text, answer type and replies come from a string array
 * chosen by the "QUESTION" extra, and records the player's answer through QDatabase. onCreate
 * picks the layout, loads the array and starts one of two question animations. The answer comes
 * from agree/disagree buttons, a text dialog or a date picker, and each path ends in
 * drawResultView. Every animation is a 300 ms Timer whose ticks are posted to a Handler made on
 * the UI thread, and the ticks share the timing and animeCount counters. The OK button closes the
 * screen only once the result timer exists.
 */
package com.almevex.app.action.livewallpaper.grow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.db.QDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

/**
 * 育成モードでの質問と確認アクション
 * 
 */
public class GrowingQuestionActivity extends Activity {

	public static final boolean DEBUG = false;
	private static final String TAG = "GrowingFarewellActivity";
	
	// フォルダ
	private static final String PKG 
	= "/data/data/com.almevex.app.action.livewallpaper.cat/";

	private LinearLayout fLayout;
	private Resources r;
	private int level;
	/**
	 * Number of ticks of the running animation, checked against fixed ticks to show text and
	 * buttons; the first tick fires at 0 ms, so tick 3 is reached after about 600 ms and tick 10
	 * after about 2700 ms.
	 */
	private Timer splitSentence;
	/**
	 * Index into anime that moves one frame each tick and then stays on the last frame.
	 */
	private int animeCount = 0;
	private ImageView image;
	private Bitmap[] anime;
	private int timing;
	private Bitmap[] charactor;
	private TextView messageView;
	/**
	 * Question data: [0] is the database key and also the token replaced in the result text, [1]
	 * is the question, [2] the result template, [3] the answer mode, [4]/[5] the button labels and
	 * [6]/[7] the values stored for them.
	 */
	private String[] message;
	private Button mAgree, mDisagree;
	private Button mButtonOK = null;
	private String type;
	private String command;
	/**
	 * Set when the result animation starts; the OK handler reads a non-null value as "result
	 * already shown".
	 */
	private String result;
	private Timer continuity;
	private boolean isBlocco = false;
	private Timer farewell;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowManager windowmanager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// ディスプレイのインスタンス生成
		Display disp = windowmanager.getDefaultDisplay();
		int height = disp.getHeight();
		int width = disp.getWidth();

		// Any display taller than 1000 px gets the big layout, and only exactly 480x320 gets the
		// small one; every other size uses the default.
		if (height > 1000) {
			setContentView(R.layout.grow_action_big);
		} else {
			if (height == 480 && width == 320) {
				setContentView(R.layout.grow_action_small);
			} else {
				setContentView(R.layout.grow_action);
			}

		}

		r = getResources();
		setBackground();
		

		RelativeLayout mMyMessage = (RelativeLayout) findViewById(R.id.myMessage);
		mMyMessage.setVisibility(View.GONE);

		Intent intent = getIntent();
		mButtonOK = (Button) findViewById(R.id.buttonOK);
		mAgree = (Button) findViewById(R.id.yesItIs);
		mDisagree = (Button) findViewById(R.id.noItIsnt);
		fLayout = (LinearLayout) findViewById(R.id.questionLayout);
			
		TextView titleGrow = (TextView) findViewById(R.id.action_title);
		String title = intent.getStringExtra("TITLE");
		titleGrow.setText(title);

		level = intent.getIntExtra("LEVEL", 0);
		type = intent.getStringExtra("QUESTION");
		
		// Looks up the array resource by name, for example QUESTION "12" reads the array named
		// "q12".
		int id = r.getIdentifier("q" + type, "array",
				"com.almevex.app.action.livewallpaper.maid");
		message = r.getStringArray(id);

		messageView = (TextView) findViewById(R.id.actionMessage);

		

		
		mButtonOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Once the result is shown, OK closes the screen with RESULT_OK; before that
					// it opens the text dialog for mode "1" and the date picker for any other
					// mode.
					if(continuity != null){
						setResult(RESULT_OK);
						finish();
					}else if (message[3].equals("1")) {
						
						showInput();
					} else {
						showDay();
					}
				}
			});
		
		
		animeCount = 0;
		timing = 0;
		mAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agree stores message[6] under message[0] and shows the template with message[0]
				// replaced by that value; disagree does the same with message[7].
				QDatabase.putDatabase(GrowingQuestionActivity.this,
						message[0], message[6]);
				drawResultView(message[2].replaceAll(message[0], message[6]));
			}
		});

		mDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QDatabase.putDatabase(GrowingQuestionActivity.this,
						message[0], message[7]);
				drawResultView(message[2].replaceAll(message[0], message[7]));
			}
		});
		// Mode "0" shows the two choice buttons, and every other mode shows the OK button that
		// opens an input.
		if(message[3].equals("0")){
			drawQuestionSelectView();
		}else if(message[3].equals("1")){
			drawQuestionInputView();
		}else{
			drawQuestionInputView();
		}

	}

	/**
	 * メッセージ内の”::1::”を取り外して名前を入れた文字列を抜き取る
	 * 
	 * @return ::1::を入れ替えた名前
	 */
	private String regexMessage() {
		// Returns the value stored under "::1::", quoted as a replaceAll replacement, which is
		// substituted wherever a message contains that token.
		String myMaster = QDatabase
				.getDatabese(this, "::1::");
		return myMaster == null ? null : Matcher.quoteReplacement(myMaster);
	}
		
	/**
	 * Stores a birthday as three keys built from message[0]: suffix "1" for the birthday text with
	 * the name inserted, "2" for the month and "3" for the day.
	 */
	private void showDay(){
		Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                     public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    	 
                    	 QDatabase.putDatabase(GrowingQuestionActivity.this, message[0] + "1", getResources().getString(R.string.maid_season_birthday)
										.replaceAll("::1::", regexMessage()));
                    	 // DatePicker months start at 0, so choosing March 5 gives monthOfYear 2,
                    	 // stores "3", and the result text reads "<year>年3月5日".
                    	 QDatabase.putDatabase(GrowingQuestionActivity.this, message[0] + "2", monthOfYear + 1 +"");
                    	 QDatabase.putDatabase(GrowingQuestionActivity.this, message[0] + "3", dayOfMonth +"");
                    	
                    	 String date = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                    	   String result = message[2].replaceAll(message[0], date);
                    	   drawResultView(result);
                    	 
                     }
                },
                year,
                month,
                day
               ).show();
	}
	
	/**
	 * 背景画像のセット
	 */
	private void setBackground() {
		LinearLayout linear = (LinearLayout) findViewById(R.id.allWallpaper);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four, which halves the memory of the
		// full-screen background.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap background = BitmapFactory
				.decodeResource(getResources(), R.drawable.maidroom, opt);

		Drawable draw = new BitmapDrawable(background);
		linear.setBackgroundDrawable(draw);
	}
	/**
	 * Plays pose 21 with the error text and brings back the OK button at tick 10. The result timer
	 * is not started, so pressing OK reopens the input.
	 */
	private void drawErrorView(final String e) {
		animeCount = 0;
		timing = 0;
		anime = MaidFactory.createMaid(this, level,
				21);
		// Cancels the question animation so that two timers do not drive the same counters and
		// image.
		if (splitSentence != null) {
			splitSentence.cancel();
			splitSentence = null;
		}
		// The Handler is bound to the calling UI thread, so view updates run there and not on the
		// Timer thread.
		Handler handle = new Handler();

		mButtonOK.setVisibility(View.GONE);
		splitSentence = new Timer();
		splitSentence.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.post(new Runnable() {
					@Override
					public void run() {
						timing++;
						image = (ImageView) findViewById(R.id.nowCharacter);
						image.setImageBitmap(anime[animeCount]);
						if (animeCount >= anime.length - 1) {
							animeCount = anime.length - 1;

						} else {
							animeCount++;
						}
						if (timing == 3) {
							messageView.setText(e);
						}
						if(timing == 10){
							mButtonOK.setText("答える");
							mButtonOK.setVisibility(View.VISIBLE);
						}
					}
				});

			}

		}, 0, 300);
	}
	
	/**
	 * Plays pose 22, shows the question with "::1::" replaced at tick 3, and shows OK labelled
	 * "答える" at tick 10.
	 */
	private void drawQuestionInputView() {
		animeCount = 0;
		timing = 0;
		anime = MaidFactory.createMaid(this, level,
				22);
		Handler handle = new Handler();
		
		splitSentence = new Timer();
		splitSentence.schedule(new TimerTask() {
			@Override
			public void run() {
				handle.post(new Runnable() {
					@Override
					public void run() {
						timing++;
						image = (ImageView) findViewById(R.id.nowCharacter);
						image.setImageBitmap(anime[animeCount]);
						if (animeCount >= anime.length - 1) {
							animeCount = anime.length - 1;

						} else {
							animeCount++;
						}
						if (timing == 3) {

							messageView
									.setText(message[1].replaceAll("::1::",
											regexMessage()));
						}
						if(timing == 10){
							mButtonOK.setText("答える");
							mButtonOK.setVisibility(View.VISIBLE);
						}
					}
				});

			}

		}, 0, 300);
	}
	
	/**
	 * 質問に対して回答を求める
	 */
	private void showInput() {
		// Asks for free text, removes half-width and full-width spaces, newlines and tabs, then
		// checks the length.
		final EditText edtInput = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(message[1].replaceAll("::1::", regexMessage()))
				.setView(edtInput).setPositiveButton("はい",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String answer = edtInput.getText().toString();
								if (answer != null) {
									answer = answer.trim()
											.replaceAll(" ", "")
											.replaceAll("　", "")
											.replaceAll("\n", "")
											.replaceAll("\t", "");
									// An answer that is empty after stripping shows errors[8], and
									// one longer than 8 characters shows errors[7].
									if (answer.trim().length() != 0) {
										if (answer.trim().length() > 8) {
											String[] errors = r
													.getStringArray(R.array.e);
											drawErrorView(errors[7]);
										} else {
											String result = answer;
											// Question "12" appends "様" to the answer, overwrites
											// the name stored under "::1::" and also stores it
											// under "::12::". Any other question stores the answer
											// under message[0].
											if(type.equals("12")){
												result = result + "様";
												QDatabase.updateDatabase(GrowingQuestionActivity.this, "::1::", result);
												QDatabase.putDatabase(GrowingQuestionActivity.this,"::12::", result);
											}else{
												
											QDatabase.putDatabase(GrowingQuestionActivity.this,message[0], result);
											}
											 // replace treats message[0] and the answer as literal
											 // text, while the agree and disagree paths use
											 // replaceAll, where message[0] is a regular
											 // expression.
											 drawResultView(message[2].replace(message[0], result));
										}
									} else {
										String[] errors = r
												.getStringArray(R.array.e);
										drawErrorView(errors[8]);

									}
								} else {
									String[] errors = r
											.getStringArray(R.array.e);
									drawErrorView(errors[8]);

								}
								

							}
						}).show();
	}
	
	/**
	 * Hides the choice buttons, replaces the question timer with the result timer, shows the
	 * result text at tick 5 (about 1200 ms) and a "閉じる" OK button at tick 6.
	 */
	private void drawResultView(final String result) {
		fLayout.setVisibility(View.GONE);
		timing = 0;
		animeCount = 0;
		anime = MaidFactory.createMaid(this, level,
				22);
		mButtonOK.setVisibility(View.GONE);
		if (splitSentence != null) {
			splitSentence.cancel();
			splitSentence = null;
		}
		Handler handler = new Handler();

		continuity = new Timer();
		continuity.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						
						timing++;
						image = (ImageView) findViewById(R.id.nowCharacter);
						image.setImageBitmap(anime[animeCount]);
						if (animeCount >= anime.length - 1) {
							animeCount = anime.length - 1;

						} else {
							animeCount++;
						}
						if (timing == 5) {

							messageView.setText(result);

						}
						if (timing == 6) {
							mButtonOK.setVisibility(View.VISIBLE);
							mButtonOK.setText("閉じる");
						}

					}
				});

			}

		}, 0, 300);
	}
		
	/**
	 * Runs like drawQuestionInputView but at tick 10 shows the agree/disagree row labelled from
	 * message[4] and message[5] instead of OK. It relies on timing already being 0 from onCreate.
	 */
	private void drawQuestionSelectView() {
		animeCount = 0;
		anime = MaidFactory.createMaid(this, level,
				22);
		Handler handle = new Handler();
				
		splitSentence = new Timer();

		splitSentence.schedule(new TimerTask() {
			@Override
			public void run() {
				
				handle.post(new Runnable() {
					@Override
					public void run() {
						timing++;
						image = (ImageView) findViewById(R.id.nowCharacter);
						image.setImageBitmap(anime[animeCount]);
						if (animeCount >= anime.length - 1) {
							animeCount = anime.length - 1;

						} else {
							animeCount++;
						}
						if (timing == 3) {
							messageView.setText(message[1].replaceAll("::1::",regexMessage()));
						}
						if(timing == 10){
							
							fLayout.setVisibility(View.VISIBLE);
							mAgree.setText(message[4]);

							mDisagree.setText(message[5]);
						}
					}
				});

			}

		}, 0, 300);
	}

	@Override
	public void onDestroy() {
		// Cancels every timer so that no tick is posted to views after the activity is destroyed.
		if (this.splitSentence != null) {
			this.splitSentence.cancel();
			this.splitSentence = null;
		}
		if(this.farewell != null){
			this.farewell.cancel();
			this.farewell = null;
		}
		if(this.continuity != null){
			this.continuity.cancel();
			this.continuity = null;
		}
		super.onDestroy();

	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Finishing on pause ends the question whenever the screen leaves the foreground, so any
		// unanswered question is dropped.
		finish();
	}





}
