/*
 * Handles the RECOVER broadcast by raising the stored "positive" growth value by 5, capped at 10,
 * and saving it.
 */
package com.almevex.app.action.livewallpaper.grow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;

public class GrowingReceiver extends BroadcastReceiver {
	private static final boolean DEBUG = false;
	private static final String TAG = "GrowingReceiver";
	public static boolean initMaid = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.almevex.action.livewallpaper.maid.RECOVER")){
 			GrowData db = GrowDatabase.getDatabese(context);
 			if(db == null){
 				db = new GrowData();
 			}
 			
 			// The static flag skips the increase on the first broadcast after the process starts,
 			// so the value is only clamped and saved that time.
 			if(initMaid){
 				db.positive = db.positive + 5;
 			}
 			if(db.positive >= 10){
 				db.positive = 10;
 			}
 			initMaid = true;
			GrowDatabase.updateDatabase(context, db);
 		}
	}
}
