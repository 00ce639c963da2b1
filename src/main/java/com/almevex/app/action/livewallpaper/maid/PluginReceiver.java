/*
 * Receives a notification broadcast and stores its time, comment, command, type and package extras
 * in IgDatabase. It then broadcasts the OUTPUT action with the BID as an int, which the wallpaper
 * waits for.
 */
package com.almevex.app.action.livewallpaper.maid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almevex.app.action.livewallpaper.db.IgDatabase;

/**
 * ホストアプリから渡された通知を履歴に保存し、壁紙に出力を知らせる
 */
public class PluginReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		IgDatabase.putDatabase(context, intent.getStringExtra("time"), intent.getStringExtra("comment"),
				intent.getStringExtra("command"), intent.getStringExtra("type"), intent.getStringExtra("package"));

		String bid = intent.getStringExtra("BID");
		Intent output = new Intent("com.almevex.action.livewallpaper.maid.OUTPUT");
		// A missing BID becomes -1. A non-numeric BID makes parseInt throw.
		output.putExtra("BID", bid == null ? -1 : Integer.parseInt(bid));
		context.sendBroadcast(output);
	}
}
