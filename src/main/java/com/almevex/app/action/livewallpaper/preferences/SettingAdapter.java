/*
 * Grid adapter for the character settings screen: each addImage call appends one entry at the next
 * position, holding a title number, an icon array and a state of selected, selectable or locked.
 * getView inflates a cell and shows the icon the state picks; tapping a selectable icon makes it
 * the only selected entry, and tapping a locked one shows a message. The activity reads the result
 * with getActiveCharactor and calls recyleAdapter at teardown.
 */
package com.almevex.app.action.livewallpaper.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SettingAdapter extends BaseAdapter {
	private static final String TAG = "PreAdapter";
	private static final boolean DEBUG = false;
	private LayoutInflater mInflater;  
	/**
	 * Positions 0..n-1 map to title numbers; its size is the item count and the next position for
	 * addImage.
	 */
	private HashMap<Integer, Integer> mHashTitle;
	private HashMap<Integer, Bitmap[]> mHashImage;
	// per item: 0 = selected, 1 = selectable, 2 = locked (also the icon index)
	private HashMap<Integer, Integer> mHashCheck;
	ViewHolder holder;
	int id;
	private Activity activity;
	/**
	 * Loaded once at construction; comstamp6 holds the previously saved selection.
	 */
	private GrowData grow;

	public SettingAdapter(Activity activity, int id) {
		this.id = id;
		this.activity = activity;
		mInflater = LayoutInflater.from(activity);
		mHashTitle = new HashMap<Integer, Integer>();
		mHashImage = new HashMap<Integer, Bitmap[]>();
		mHashCheck = new HashMap<Integer, Integer>();
		
		grow = GrowDatabase.getDatabese(activity);
	}

	/**
	 * Buy value 3 locks the entry (state 2). Otherwise the entry whose title equals comstamp6
	 * takes its buy value as its state, and every other entry is selectable. Example: comstamp6 2,
	 * title 2, buy 0 gives state 0; title 1, buy 1 gives state 1.
	 */
	public void addImage(int title, Bitmap[] img, int isBuy) {
		mHashTitle.put(mHashTitle.size(), title);
		mHashImage.put(mHashImage.size(), img);
		if (isBuy == 3) {
			mHashCheck.put(mHashCheck.size(), 2);
		} else {
			if (grow.comstamp6 != title) {
				mHashCheck.put(mHashCheck.size(), 1);
			} else {
				mHashCheck.put(mHashCheck.size(), isBuy);
			}
		}
	}
	public int getCount() {
		return mHashTitle.size();
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		try {
			// A fresh cell is inflated on every call; convertView is never reused.
			convertView = mInflater.inflate(id, null);
		} catch(Exception e){
		}
		holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.icons);
		holder.title = (TextView) convertView.findViewById(R.id.prices);
		holder.image
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						View parent = (View)v.getParent();
						// Relies on the image's direct parent being the inflated cell, whose tag
						// is set below.
						holder = (ViewHolder)parent.getTag();
						// A selected entry (state 0) matches neither branch and only redraws.
						if (mHashCheck.get(pos) == 2) {
							showAccessoryLimit(activity.getResources().getStringArray(R.array.e)[3]);
						} else 	if (mHashCheck.get(pos) == 1) {
							// Single selection: the tapped entry becomes 0 and every other
							// unlocked entry 1; locked entries keep 2.
							for (int i = 0; i < mHashCheck.size(); i++) {
								if (i==pos){
									if (mHashCheck.get(i) != 2)
										mHashCheck.put(i, 0);
								} else {
									if (mHashCheck.get(i) != 2)
										mHashCheck.put(i, 1);
								}
							}
						}
						updateHolder(pos, holder);
						notifyDataSetChanged();
						}
				});
		convertView.setTag(holder);
		updateHolder(position, holder);
		return convertView;
	}

	public void updateHolder(int position, ViewHolder holder) {
		int check = mHashCheck.get(position);
		// Icon arrays need at least three bitmaps, since state 2 is used as an index.
		Bitmap image = mHashImage.get(position)[check];
		holder.image.setImageBitmap(image);
	}

	/**
	 * Returns the first position found in state 0, or 0 when none is; taps leave at most one entry
	 * at 0.
	 */
	public int getActiveCharactor() {
		int key = 0;
		Set<Entry<Integer, Integer>>entrySet = mHashCheck.entrySet();
		Iterator<Entry<Integer, Integer>>entryIte = entrySet.iterator();
		while(entryIte.hasNext()){
		 Map.Entry<Integer, Integer>obj = entryIte.next();
		Integer state = obj.getValue();
		if (state == 0){
		     key = obj.getKey();
		     break;
		 }
		}
		return key;
	}

	public void recyleAdapter() {
		Set<Entry<Integer, Bitmap[]>>entrySet = mHashImage.entrySet();
		Iterator<Entry<Integer, Bitmap[]>>entryIte = entrySet.iterator();
		while(entryIte.hasNext()){
		 Map.Entry<Integer, Bitmap[]>obj = entryIte.next();
		Bitmap [] icons = obj.getValue();
		if (icons != null) {
			for (int i = 0; i < icons.length; i++) {
				if (icons[i] != null) {
					icons[i].recycle();
					icons[i] = null;
				}
			}
		}
		}
		// With the map cleared and bitmaps recycled, getView and updateHolder must not run
		// afterwards, so call this only at teardown.
		mHashImage.clear();
		System.gc();
	}
	
	static class ViewHolder {
		ImageView image;
		TextView title;
	}

	private void showAccessoryLimit(String message) {
	    new AlertDialog.Builder(activity)
	        .setTitle(activity.getResources().getString(R.string.settings))
	        .setMessage(message)
	        .setPositiveButton("OK",null)
	        .show();
	}
}
