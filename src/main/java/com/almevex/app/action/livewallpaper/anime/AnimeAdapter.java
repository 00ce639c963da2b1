/*
 * Backs a list or grid with rows built from parallel maps keyed by insertion position. Callers
 * fill it through addImage, then getView inflates the layout given to the constructor, keeps the
 * found views in a ViewHolder stored as the view's tag, and updateHolder copies text and image for
 * the row's position. The layout id decides both which view ids are looked up and whether the
 * title text is shown.
 */
package com.almevex.app.action.livewallpaper.anime;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almevex.app.action.livewallpaper.maid.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AnimeAdapter extends BaseAdapter{
	private static final String TAG = "PreAdapter";
	private static final boolean DEBUG = false;
	private LayoutInflater mInflater;

	private HashMap<Integer,String> mHashTitle;
	private HashMap<Integer,Bitmap> mHashImage;
	private HashMap<Integer,String> mHashPrice;

	private HashMap<Integer,Integer> mHashCheck;

	int id;
	
	public AnimeAdapter(Context context, int id){
		this.id = id;
		mInflater = LayoutInflater.from(context);
		mHashTitle = new HashMap<Integer,String>();
		mHashImage = new HashMap<Integer,Bitmap>();
		mHashPrice = new HashMap<Integer,String>();
		mHashCheck = new HashMap<Integer,Integer>();
	}
	
	/**
	 * Each map's current size is used as the next key, so keys stay 0..n-1 in call order, and the
	 * title map's size is the item count.
	 */
	public void addImage(String title, Bitmap img, int isBuy){
		mHashTitle.put(mHashTitle.size(), title);
		mHashImage.put(mHashImage.size(), img);
		mHashCheck.put(mHashCheck.size(), isBuy);
	}

	@Override
	public int getCount() {
		return mHashTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared across calls; only the view's tag keeps each row's own holder.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			try{
				convertView = mInflater.inflate(id, null);
			}catch(Exception e){
			}
			holder = new ViewHolder();
			
			// The list-item layout exposes ITEM_TITLE and ITEM_IMAGE; any other layout is expected
			// to have icons and prices views.
			if(id == R.layout.plugin_output_blocco_livewallpaper_setting_add_app_list_item){
				holder.title = (TextView) convertView.findViewById(R.id.ITEM_TITLE);
				holder.image = (ImageView) convertView.findViewById(R.id.ITEM_IMAGE);
			}else {
				holder.image = (ImageView) convertView.findViewById(R.id.icons);
				holder.title = (TextView) convertView.findViewById(R.id.prices);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled view always carries the holder that the else branch
		// reads back.
		convertView.setTag(holder);
		updateHolder(position, holder);
		return convertView;
	}
	
	public void updateHolder(int position, ViewHolder holder) {
		if(id == R.layout.plugin_output_blocco_livewallpaper_setting_add_app_list_item){
			holder.title.setText(mHashTitle.get(position));
		}
		
		// A price entry, when one exists for the position, replaces any title text set just above.
		if(mHashPrice.get(position) != null){
			holder.title.setText(mHashPrice.get(position));
		}
		
		Bitmap image = mHashImage.get(position);
		holder.image.setImageBitmap(image);
		
		// Images exactly 100 pixels wide get a fixed 100x100 size with 10-pixel margins on every
		// side.
		if(image.getWidth() == 100){
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(100, 100);
			param.setMargins(10, 10, 10, 10);
			holder.image.setLayoutParams(param);
		}
	}

	/**
	 * Collects, for each position whose stored flag prints as "true", its price entry as key and
	 * its title as value; positions sharing a price keep only one of their titles.
	 */
	public HashMap<String, String> getCheckVid(){
		HashMap<String, String> vids = new HashMap<String, String>();
		Set entrySet = mHashCheck.entrySet();
		Iterator entryIte = entrySet.iterator();
		while (entryIte.hasNext()) {
			Map.Entry obj = (Map.Entry) entryIte.next();
			if (obj.getValue().toString().equals("true")) {
				String vid = mHashPrice.get(obj.getKey());
				String uid = mHashTitle.get(obj.getKey());
				vids.put(vid, uid);
			}
		}
		return vids;
	}
	
	static class ViewHolder{
		TextView title;
		ImageView image;
		CheckBox check;
	}
}
