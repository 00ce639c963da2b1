/*
 * Shows a one-off result screen built from the launching Intent's command, message, level, result
 * text and point values. It creates character frames with MaidFactory and reveals the texts in
 * steps driven by a Timer. Timer ticks are posted to a Handler created on the UI thread, so
 * setImage touches views on the main thread. The OK button appears on the fourth tick and returns
 * RESULT_OK; onPause also finishes the screen, and onDestroy stops the timer.
 */
package com.almevex.app.action.livewallpaper.grow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.Timer;
import java.util.TimerTask;

public class GrowingActionActivity extends Activity{
	
	private final static String TAG = "GrowingActionActivity";
	public final static boolean DEBUG = false;
	private Button mButtonOK = null;
	private TextView[] messageView;
	private Bitmap[] charactor;
	private ImageView image;
	private String message = null;
	private String command = null;
	private String result = null;
	private int animeCount = 0;
	private int point = 0;	
	private int allPoint = 0;
	private Timer timer;
	private int timing;
	private boolean isBlocco = false;	

	private Activity activity = null;
	
	//同一アクティビティが同時に上がるのを防ぐ
	public boolean isExistDuplicateActivity (Activity activity) {

		boolean flag = false;
		if (this.activity != null) {
			flag = true;
		}else{
			this.activity = activity;
		}
		return flag;
	}
	//Activity削除
	public void finishActivity() {

		activity = null;
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// これはタイトルを非表示にするためのものです.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    WindowManager windowmanager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display disp = windowmanager.getDefaultDisplay();
		int width = disp.getWidth();
		int height = disp.getHeight();
	    
	    
	    // Heights above 1000 get the big layout, only an exact 320 by 480 display gets the small
	    // one, and every other display gets the default.
	    if(height>1000){
	    	setContentView(R.layout.grow_action_big);
	    }else if(height==480 && width==320){
	    	setContentView(R.layout.grow_action_small);
	    }else {
	    	setContentView(R.layout.grow_action);
	    }
		
	    setBackground();
	    
	    Intent intent = getIntent();
	    mButtonOK = (Button)findViewById(R.id.buttonOK);
		command = intent.getStringExtra("COMMAND");
		message = intent.getStringExtra("MESSAGE");
		int level = intent.getIntExtra("LEVEL", 0);
		result = intent.getStringExtra("RESULT");
	    mButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();			
			}
		});
	    animeCount = 0;
	    timing = 0;
	    point = intent.getIntExtra("POINT", 0);
	    allPoint = intent.getIntExtra("EXPALL", 0);
	    charactor = selectCharacter(command,level,point);
		messageView = new TextView[3];
		messageView[0] = (TextView)findViewById(R.id.actionMessage);
		messageView[1] = (TextView)findViewById(R.id.nowPoint);
		messageView[2] = (TextView)findViewById(R.id.nowPointAll);
		messageView[2].setText(command);
		drawImageView();
	}
	private void setBackground(){
		 LinearLayout linear = (LinearLayout)findViewById(R.id.allWallpaper);
		 BitmapFactory.Options opt = new BitmapFactory.Options();
		 // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving the memory
		 // of the full-screen background.
		 opt.inPreferredConfig = Bitmap.Config.RGB_565;
		 Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.maidroom,opt);
		 linear.setBackgroundDrawable(new BitmapDrawable(background));
	}
	private Bitmap[] selectCharacter(
			String select,
			int level,
			int point)
	{
		// select must not be null. Each of the first four COMMAND_MESSAGE entries picks maid type
		// 21 when point is 1 and 22 otherwise; any other command uses 9.
		return 	select.equals(GrowingCharaActivity.COMMAND_MESSAGE[0])
				?point == 1?MaidFactory.createMaid(this, level, 21):MaidFactory.createMaid(this, level, 22):
				select.equals(GrowingCharaActivity.COMMAND_MESSAGE[1])
				?point == 1?MaidFactory.createMaid(this, level, 21):MaidFactory.createMaid(this, level, 22):
				select.equals(GrowingCharaActivity.COMMAND_MESSAGE[2])
				?point == 1?MaidFactory.createMaid(this, level, 21):MaidFactory.createMaid(this, level, 22):
				select.equals(GrowingCharaActivity.COMMAND_MESSAGE[3])
				?point == 1?MaidFactory.createMaid(this, level, 21):MaidFactory.createMaid(this, level, 22):
					MaidFactory.createMaid(this, level, 9);
}
	private void drawImageView(){
		final Handler handle = new Handler();
		timer = new Timer();
		timer.schedule( new TimerTask() { 
			@Override
			public void run() 
			{ 
				handle.post( new Runnable() 
				{ 
					@Override
					public void run() 
					{
						setImage();
						
					} 
				}); 
			} 
		}
		, 100, 300); 
	}
	public void setImage(){
		timing++;
		image = (ImageView)findViewById(R.id.nowCharacter);
		// animeCount stays 0 after onCreate, so each tick shows the first frame.
		image.setImageBitmap(charactor[animeCount]);
		if(timing==3){
			messageView[0].setText(message);
		}
		// On tick 4 the command text that onCreate placed in nowPointAll is replaced with result,
		// and the points line is formatted from the get_exp_point string. Later ticks redraw the
		// image but change no text.
		if(timing==4){
			messageView[2].setText(result);
			messageView[1].setText(String.format(getResources().getString(R.string.get_exp_point), point));
		}

		if(timing==4){
			mButtonOK.setVisibility(View.VISIBLE);
			}	
	}
	@Override
	public void onDestroy(){
		
		// Cancelling stops further ticks, so no new setImage calls are posted once the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
			timer = null;		
		}
		super.onDestroy();
	}
	@Override
	public void onPause(){
		
		super.onPause();
	
		// Clearing the recorded activity and finishing here means the screen never survives a
		// pause, so the OK button is not the only way out.
		finishActivity();
		
		finish();
	}
}
