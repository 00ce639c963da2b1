/*
 * Shows a confirmation screen that loops a maid animation over a room background until the user
 * accepts or cancels. onCreate reads the BID and IS_ENEMY extras, builds the frame array from
 * MaidFactory using the stored growth count, then starts a timer whose ticks are posted to the
 * main thread to show the next frame every 300 ms. OK returns RESULT_OK with BID and IS_ENEMY set
 * to false, cancel returns RESULT_CANCELED with no data, and onDestroy stops the timer.
 */
package com.almevex.app.action.livewallpaper.anime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.Timer;
import java.util.TimerTask;

public class AnimationActivity extends Activity{
	private static final String TAG = "AnimationActivity";
	private static final boolean DEBUG = false;

	/**
	 * Frames cycled by setImage; it must hold at least one bitmap, since index 0 is read on the
	 * first tick.
	 */
	private Bitmap[] charactor;

	private ImageView image;
	private int animeCount = 0;
	private Timer timer;

	private boolean isEnemy;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		
		final String bid = getIntent().getStringExtra("BID");
		isEnemy = getIntent().getBooleanExtra("IS_ENEMY", false);

		setBackground();
		
		Button ok = (Button)findViewById(R.id.confirmOK);
		ok.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				intent.putExtra("IS_ENEMY", false);
				intent.putExtra("BID", bid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Button cancel = (Button)findViewById(R.id.confirmCANCEL);
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		GrowData growData = GrowDatabase.getDatabese(this);
		int growCount = 0;
		if(null != growData){
			growCount = growData.comstamp6;
		}
		
		// BID must parse as a decimal integer or Integer.valueOf throws; the index is shifted by
		// 12, so BID "3" passes 15.
		charactor = MaidFactory.createMaid(this, growCount, (Integer.valueOf(bid)+12));

		drawImageView();
	}
	
	private void setBackground(){
		LinearLayout linear = (LinearLayout)findViewById(R.id.allBackground);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel and no alpha, half the memory of ARGB_8888 for a
		// full-screen background.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.maidroom, opt);
		linear.setBackgroundDrawable(new BitmapDrawable(background));
	}

	private void drawImageView(){
		// Created on the main thread, so posted runnables run there, while TimerTask.run executes
		// on the Timer's own thread.
		final Handler handle = new Handler();
		timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				handle.post(new Runnable(){
					@Override
					public void run() {
						setImage();
					}
				});
			}
		}, 0, 300);

	}
	
	public void setImage(){
		image = (ImageView)findViewById(R.id.nowAnimation);
		image.setImageBitmap(charactor[animeCount]);

		// Frames exactly 100 pixels wide get a fixed, centered 100x100 layout; other widths keep
		// the XML layout.
		if(charactor[animeCount].getWidth() == 100){
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, 100);
			param.gravity=Gravity.CENTER;
			image.setLayoutParams(param);
		}
		
		// Wraps after the last frame: with 4 frames the shown indexes run 0, 1, 2, 3, 0.
		if(animeCount >= charactor.length-1){
			animeCount = 0;
		}else{
			animeCount++;
		}
	}

	@Override
	public void onDestroy(){
		// Cancelling stops further ticks, so setImage is no longer scheduled once the activity is
		// destroyed.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
