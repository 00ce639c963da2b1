/*
 * Lets the user pick a maid animation from a grid and relays the choice back to its caller.
 * createImages turns each MaidFactory notify icon into an entry titled with its index, the adapter
 * shows them, and a tap opens AnimationActivity with that index as BID plus the incoming IS_ENEMY
 * flag. The result AnimationActivity returns for REQ becomes this activity's own result.
 */
package com.almevex.app.action.livewallpaper.anime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.db.GrowDatabase;
import com.almevex.app.action.livewallpaper.maid.R;
import com.almevex.app.action.livewallpaper.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectAnimationActivity extends Activity{
	private static final String TAG = "SelectAnimationActivity";
	private static final boolean DEBUG = false;
	
	private List<PreferenceData> backgrounds = new ArrayList<PreferenceData>();
	
	private GridView mGridViewIcon;
	private static int REQ = 3;
	private boolean isEnemy;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.output_anime);
		mGridViewIcon = (GridView) findViewById(R.id.gridView);
		isEnemy = getIntent().getBooleanExtra("IS_ENEMY", false);
		createPreListView();
	}
	
	public void createPreListView(){
		AnimeAdapter adapter = new AnimeAdapter(SelectAnimationActivity.this , R.layout.grow_adapter);
		// createImages must run before the loop, which copies backgrounds in order so grid
		// position i matches backgrounds entry i.
		createImages();
		for ( int i = 0; i < backgrounds.size(); i++ ){
			String name = backgrounds.get(i).title;
			Bitmap icon = backgrounds.get(i).icon;
			adapter.addImage(name, icon, -1);
		}
		mGridViewIcon.setAdapter(adapter);
		mGridViewIcon.setFocusable(true);
		mGridViewIcon.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick (AdapterView<?> parent, View view,int position, long id){
				PreferenceData item = backgrounds.get(position);
				// The title is the icon's index as a string, which AnimationActivity parses as
				// BID.
				String bid = item.title;
				Intent intent = new Intent(SelectAnimationActivity.this, AnimationActivity.class);
				intent.putExtra("BID", bid);
				intent.putExtra("IS_ENEMY", isEnemy);
				// REQ is the request code onActivityResult checks before forwarding the result.
				startActivityForResult(intent, REQ);
			}

		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try{
			// Any result for REQ finishes this screen and is forwarded as is, so a cancel reaches
			// the host as RESULT_CANCELED with no data.
			if(requestCode == REQ){
				setResult(resultCode, data);
				finish();
			}
		}catch(Exception e){
		}
	}
	
	private void createImages(){
		//maid表示データ取得
		GrowDatabase.getDatabese(SelectAnimationActivity.this);
		Bitmap[] maid = MaidFactory.getMaidNotifyIcons(SelectAnimationActivity.this);

		for(int i=0; i<maid.length; i++){
			PreferenceData prefData = new PreferenceData();
			prefData.title = Integer.toString(i);
			// Icons from index 6 on go through BitmapUtil.resize at 100x100; indexes 0 to 5 are
			// used as returned.
			if(i>=6){
				prefData.icon = BitmapUtil.resize(maid[i], 100, 100);
			}else{
				prefData.icon = maid[i];
			}
			backgrounds.add(prefData);
		}
	}

	private class PreferenceData{
		public String title;
		public Bitmap icon;
		public int id;
	}
}
