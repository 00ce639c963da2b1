/*
 * Loads the maid's animation frame sets from bitmap assets and picks which set to play.
 * getCatAnimation maps a numeric selection to one loader, each reading the frames named by a
 * resource array through BitmapUtil.getAssetsDatas, while two right-facing sets pass every frame
 * of another set through BitmapUtil.reverse. selectCharactor, selectRandamCharacter, getMaidList
 * and init all reach frames through getCatAnimation. A static pool map, created lazily and dropped
 * by destroy, holds frame arrays by key.
 */
package com.almevex.app.action.livewallpaper.assets.maid;

import android.content.Context;
import android.graphics.Bitmap;

import com.almevex.app.action.livewallpaper.condition.GrowData;
import com.almevex.app.action.livewallpaper.maid.BloccoLiveWallpaper;
import com.almevex.app.action.livewallpaper.maid.R;
import com.almevex.app.action.livewallpaper.util.BitmapUtil;

import java.util.HashMap;
import java.util.Map;

public class Maid{
	private static final String TAG = "Maid";
	private static final boolean DEBUG = false;

	/**
	 * Created lazily by getCache or setCache; destroy clears it and sets it to null, and the next
	 * access makes a fresh empty map.
	 */
	private static Map<Integer, Bitmap[]> pool;
	private Maid(){
	}
	
	public static final int LEVEL_BIGINNER = 0;
	public static final int LEVEL_INTERMEDIATE = 1;
	public static final int LEVEL_SENIOR = 2;
	
	public static final int MAID = 0;
	public static final int MAID_FRONT = 0;
	public static final int MAID_BACK = 1;
	public static final int MAID_LEFT = 2;
	public static final int MAID_RIGHT = 3;

	private static Bitmap[] getFrontWalk(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_front_walk1);
	}

	private static Bitmap[] getBackWalk(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_back_walk1);
	}

	private static Bitmap[] getLeftWalk(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_side_walk1);
	}

	private static Bitmap[] getRightWalk(Context context){
		// Uses the same side-walk array as getLeftWalk, with each frame passed through
		// BitmapUtil.reverse and kept in the same order.
		Bitmap[] maid = BitmapUtil.getAssetsDatas(context, R.array.maid_side_walk1);
		Bitmap[] temp = new Bitmap[maid.length];
		for(int i=0; i<maid.length; i++){
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
	}
	private static Bitmap[] getSleep(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_sleep1);
	}
	private static Bitmap[] getTrip(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_trip1);
	}
	private static Bitmap[] getBroom(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_broom1);
	}
	private static Bitmap[] getMop(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mop1);
	}
	private static Bitmap[] getCookSuccess(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cook_success1);
	}
	private static Bitmap[] getCookFail(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cook_fail1);
	}
	private static Bitmap[] getTea(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_tea1);
	}
	private static Bitmap[] getCake(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cake1);
	}
	private static Bitmap[] getMailA(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_a1);
	}
	
	private static Bitmap[] getMailB(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_b1);
	}
	private static Bitmap[] getMailC(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_c1);
	}
	private static Bitmap[] getMobile(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mobile1);
	}
	private static Bitmap[] getNews(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_news1);
	}
	private static Bitmap[] getPresent(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_present1);
	}
	private static Bitmap[] getTwit(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_twit1);
	}
	private static Bitmap[] getTwitb(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_twitb1);
	}

	private static Bitmap[] getNormal(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_normal1);
	}
	private static Bitmap[] getCry(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cry1);
	}
	private static Bitmap[] getSmile(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_smile1);
	}
	private static Bitmap[] getAngry(Context context){
		return BitmapUtil.getAssetsDatas(context, R.array.maid_angry1);
	}
	private static Bitmap[] getMopRight(Context context){
		// Built like getRightWalk, but from the mop array that selection 7 returns unchanged.
		Bitmap[] maid = BitmapUtil.getAssetsDatas(context, R.array.maid_mop1);
		Bitmap[] temp = new Bitmap[maid.length];
		for(int i=0; i<maid.length; i++){
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
		
	}

	/**
	 * Selections 0 to 24 each map to one frame set; any other value, negatives included, falls
	 * back to the front walk set that 0 also returns.
	 */
	public static Bitmap[] getCatAnimation(Context context, int select){
		Bitmap[] anime;
		switch(select){
		case 0 :
			anime = getFrontWalk(context);
			break;
		case 1 :
			anime = getBackWalk(context);
			break;
		case 2 :
			anime = getLeftWalk(context);
			break;
		case 3 :
			anime = getRightWalk(context);
			break;
		case 4 :
			anime = getSleep(context);
			break;
		case 5 :
			anime = getTrip(context);
			break;
		case 6 :
			anime = getBroom(context);
			break;
		case 7 :
			anime = getMop(context);
			break;
		case 8 :
			anime = getCookSuccess(context);
			break;
		case 9 :
			anime = getCookFail(context);
			break;
		case 10 :
			anime = getTea(context);
			break;
		case 11 :
			anime = getCake(context);
			break;
		case 12 :
			anime = getMailA(context);
			break;
		case 13 :
			anime = getMailB(context);
			break;
		case 14 :
			anime = getMailC(context);
			break;
		case 15 :
			anime = getMobile(context);
			break;
		case 16 :
			anime = getNews(context);
			break;
		case 17 :
			anime = getPresent(context);
			break;
		case 18 :
			anime = getTwit(context);
			break;
		case 19 :
			anime = getTwitb(context);
			break;

		case 20 :
			anime = getNormal(context);
			break;
		case 21 :
			anime = getCry(context);
			break;
		case 22 :
			anime = getSmile(context);
			break;
		case 23 :
			anime = getAngry(context);
			break;
		case 24 :
			anime = getMopRight(context);
			break;

		default :
			anime = getFrontWalk(context);

		}

		return anime;
	}

	public static Bitmap[] selectCharactor(Context context, GrowData growData){
		Bitmap[] frames;
		
		// Stage 0 plays set 4, 1 plays set 7, 2 plays set 8, and any other stage plays set 0;
		// growData must be non-null or reading now throws NullPointerException.
		switch(growData.now){
		case 0: 
			frames = getChacher(context, 4);
			break;
		case 1: 
			frames = getChacher(context, 7);
			break;
		case 2: 
			frames = getChacher(context, 8);
			break;
		default:
			frames = getChacher(context, 0);
		}
		return frames;
	}
	
	public static Bitmap[] selectRandamCharacter(Context context){
		// The remainder of nextInt() by 20 lies in -19..19 and Math.abs folds it to 0..19, so -7
		// becomes 7; sets 20 to 24 are never chosen here.
		int rand = Math.abs(BloccoLiveWallpaper.rand.nextInt() % 20);
		return getChacher(context, rand);
	}
	
	public static Bitmap[] getMaidList(Context context){
		// Eight slots for selections 12 through 19; j tracks i-12, so selection 12 fills slot 0
		// and 19 fills slot 7, each with only the first frame of its set.
		Bitmap[] frames =  new Bitmap[8];
		int j=0;
		for(int i=12; i<20; i++){
			frames[j] = getCatAnimation(context, i)[0];
			j++;
		}
		return frames;
	}

	public static void init(Context context){
		// Calls getChacher for selections 0 to 19 in order, the same range selectRandamCharacter
		// draws from.
		for(int i=0; i<20; i++){
			getChacher(context, i);
		}
	}
	
	/**
	 * A null id throws NullPointerException when unboxed into getCatAnimation's int parameter.
	 */
	static Bitmap[] getChacher(Context context, Integer id){
		return getCatAnimation(context, id);
	}
	
	static Bitmap[] getChacherWalk(Context context, Integer id){
		return getCatAnimation(context, id);
	}
	
	private static Bitmap[] getCache(Integer key){
		if(pool==null){
			pool = new HashMap<Integer, Bitmap[]>();
		}
		// Returns null both for an absent key and for a key stored with a null array.
		return pool.containsKey(key) ? pool.get(key) : null;
	}
	
	private static void setCache(Integer key, Bitmap[] image){
		if(pool==null){
			pool = new HashMap<Integer, Bitmap[]>();
		}
		pool.put(key, image);
	}

	public static void destroy(){
		if(pool != null){
			// Clearing first drops the map's references to every stored array before the map
			// itself is released.
			pool.clear();
		}
		pool = null;
	}
}
