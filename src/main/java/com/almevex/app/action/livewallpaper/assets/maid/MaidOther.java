/*
 * Turns an integer animation type and a talent value into an array of Bitmap frames for the maid
 * character. getCatAnimation is the single dispatch point. Each code from 0 to 24 maps to one
 * private loader, which passes a resource array id and the talent to BitmapUtil.getDownloadDatas.
 * Unknown codes fall back to the front walk. selectCharactor, selectRandamCharacter, getMaidList,
 * init and the package helpers all go through getCatAnimation, and a lazily created static map
 * that destroy empties sits beside them.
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

public class MaidOther {
	private final static boolean DEBUG = false;
	private final static String TAG="MaidGlasses";
	
	public static final int LEVEL_BIGINNER = 0x00;
	public static final int LEVEL_INTERMEDIATE = 0x01;
	public static final int LEVEL_SENIOR = 0x02;	
	
	/**
	 * Direction codes 0 to 3 serve as case labels in getCatAnimation; codes above 3 appear there
	 * only as bare hex literals.
	 */
	public static final int MAID_FRONT = 0x00;
	public static final int MAID_BACK = 0x01;
	public static final int MAID_LEFT = 0x02;
	public static final int MAID_RIGHT = 0x03;
	public static final int MAID_OTHER = 0x03;
	
	private MaidOther() {
	}

	private static Bitmap[] getFrontWalk(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_front_walk4, talent);
	}

	private static Bitmap[] getBackWalk(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_back_walk4, talent);
	}
	private static Bitmap[] getLeftWalk(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_side_walk4, talent);
	}
	/**
	 * Loads the same side-walk array as getLeftWalk and returns a new array of equal length, each
	 * entry being the matching frame passed through BitmapUtil.reverse; the loaded array itself is
	 * not reassigned.
	 */
	private static Bitmap[] getRightWalk(Context context, int talent) {
		Bitmap[] maid = BitmapUtil.getDownloadDatas(context, R.array.maid_side_walk4, talent);
		Bitmap[] temp = new Bitmap[maid.length];
		for(int i=0; i<maid.length; i++) {
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
	}

	private static Bitmap[] getSleep(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_sleep4, talent);
	}

	private static Bitmap[] getTrip(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_trip4, talent);
	}

	private static Bitmap[] getBroom(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_broom4, talent);
	}
	private static Bitmap[] getMop(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_mop4, talent);
	}
	private static Bitmap[] getCookSuccess(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_cook_success4, talent);
	}
	private static Bitmap[] getCookFail(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_cook_fail4, talent);
	}
	private static Bitmap[] getTea(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_tea4, talent);
	}
	private static Bitmap[] getCake(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_cake4, talent);
	}
	private static Bitmap[] getMailA(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_mail_a4, talent);
	}

	private static Bitmap[] getMailB(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_mail_b4, talent);
	}

	private static Bitmap[] getMailC(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_mail_c4, talent);
	}
	private static Bitmap[] getMobile(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_mobile4, talent);
	}
	private static Bitmap[] getNews(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_news4, talent);
	}
	private static Bitmap[] getPresent(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_present4, talent);
	}
	private static Bitmap[] getTwit(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_twit4, talent);
	}
	private static Bitmap[] getTwitb(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_twitb4, talent);
	}
	private static Bitmap[] getNormal(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_normal4, talent);
	}
	private static Bitmap[] getCry(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_cry4, talent);
	}
	private static Bitmap[] getSmile(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_smile4, talent);
	}
	private static Bitmap[] getAngry(Context context, int talent) {
		return BitmapUtil.getDownloadDatas(context, R.array.maid_angry4, talent);
	}
	/**
	 * Follows the getRightWalk pattern over the mop frames; type 0x18 selects this, while type
	 * 0x07 returns the mop frames as loaded.
	 */
	private static Bitmap[] getMopRight(Context context,  int talent) {
		Bitmap[] maid = BitmapUtil.getDownloadDatas(context, R.array.maid_mop4, talent);
		Bitmap[] temp = new Bitmap[maid.length];
		for(int i=0; i<maid.length; i++) {
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
	}
	
	/**
	 * Every call loads through its loader afresh, and nothing here reads or fills the pool map.
	 * For example, type 0x0a calls getTea, while type 30 reaches default and returns the same
	 * front-walk frames as type 0.
	 */
	public static Bitmap[] getCatAnimation(Context context, int type, int talent) {
		//アニメーションオブジェクト
		Bitmap[] anim = null;
		switch(type) {
		case MAID_FRONT:
			anim = getFrontWalk(context, talent);
			break;
		case MAID_BACK:
			anim = getBackWalk(context, talent);
		
			break;
		case MAID_LEFT:
			anim = getLeftWalk(context, talent);
		
			break;
		case MAID_RIGHT:
			anim = getRightWalk(context, talent);
		
			break;
		case 0x04:
			anim = getSleep(context, talent);
		
			break;
		case 0x05:
			anim = getTrip(context, talent);
			
			break;
		case 0x06:
			anim = getBroom(context, talent);
			
			break;
		case 0x07:
			anim = getMop(context, talent);
			
			break;
		case 0x08:
			anim = getCookSuccess(context, talent);
			
			break;
		case 0x09:
			anim = getCookFail(context, talent);
			
			break;
		case 0x0a:
			anim = getTea(context, talent);
			break;
		case 0x0b:
			anim = getCake(context, talent);
			break;
		case 0x0c:
			anim = getMailA(context, talent);
				
			break;
		case 0x0d:
			anim = getMailB(context, talent);
				
			break;
		case 0x0e:
			anim = getMailC(context, talent);
				
			break;
		case 0x0f:
			anim = getMobile(context, talent);
				
			break;
		case 0x10:
			anim = getNews(context, talent);
				
			break;
		case 0x11:
			anim = getPresent(context, talent);
				
			break;
		case 0x12:
			anim = getTwit(context, talent);
			break;
		case 0x13:
			anim = getTwitb(context, talent);
			break;
		case 0x14:
			anim = getNormal(context, talent);
			break;
		case 0x15:
			anim = getCry(context, talent);				
			break;
		case 0x16:
			anim = getSmile(context, talent);				
			break;
		case 0x17:
			anim = getAngry(context, talent);				
			break;	
		case 0x18:
			anim = getMopRight(context, talent);
			
			break;			
		default:        //未認識の場合
			anim = getFrontWalk(context, talent);
			break;
		}
		return anim;
	}

	/**
	 * Maps the growth stage grow.now to a type: 0 gives 4 (sleep), 1 gives 7 (mop), 2 gives 8
	 * (cook success), and any other value, negatives included, gives 0 (front walk); grow must not
	 * be null.
	 */
	public static Bitmap[] selectCharactor(Context context, GrowData grow, int talent) {
		Bitmap[] anim;
		if(grow.now == 0) {
			anim = getChacher(context, 4, talent);
		} else if(grow.now==1) {
			anim = getChacher(context, 7, talent);
		} else if(grow.now == 2) {
			anim = getChacher(context, 8, talent);
		} else {
			anim = getChacher(context, 0, talent);
		}
		return anim;
	}
	
	/**
	 * nextInt()%20 lies in -19..19 and Math.abs folds it into 0..19, so types 20 to 24 are never
	 * picked here. For example, -45 % 20 is -5, which gives type 5, the trip frames.
	 */
	public static Bitmap[] selectRandamCharacter(Context context, int talent) {
		int rand = Math.abs(BloccoLiveWallpaper.rand.nextInt()%20);
		return getChacher(context, rand, talent);
	}
	

	/**
	 * Collects the first frame of types 12 through 19 (mail A, mail B, mail C, mobile, news,
	 * present, twit, twitb) into eight slots, with j equal to i minus 12. Each of those arrays
	 * must hold at least one frame, or the [0] access throws.
	 */
	public static Bitmap[] getMaidList(Context context, int talent) {
		Bitmap[] frames = new Bitmap[8];
		int j = 0;
		for(int i=12; i<20; i++) {
			frames[j] = getCatAnimation(context, i, talent)[0];
			j++;
		}
		return frames;
	}
	
	/**
	 * Requests types 0 through 19 once each and discards the returned arrays; this is the same
	 * range selectRandamCharacter draws from.
	 */
	public static void init(Context context, int talent) {
		for(int i=0; i<20; i++) {
			getChacher(context, i, talent);
		}
	}
	
	/**
	 * The Integer id is unboxed on the way into getCatAnimation, so a null id throws
	 * NullPointerException; getChacherWalk behaves the same.
	 */
	static Bitmap[] getChacher(Context context, Integer id, int talent) {
		return getCatAnimation(context, id, talent);
	}
	static Bitmap[] getChacherWalk(Context context,Integer id,int talent) {
		return getCatAnimation(context, id, talent);
	}

	/**
	 * Created on first use by getCache or setCache and reset to null by destroy, which is why both
	 * accessors keep their null check.
	 */
	private static Map<String, Bitmap[]> pool;

	private static Bitmap[] getCache(String resourceId) {
		if(pool==null) {
			pool = new HashMap<String, Bitmap[]>();
		}
		return (pool.containsKey(resourceId))?pool.get(resourceId):null;
	}
	
	private static void setCache(String resourceId, Bitmap[] image) {
		if(pool==null) {
			pool = new HashMap<String, Bitmap[]>();
		}
		pool.put(resourceId, image);
	}

	/**
	 * Clears the entries before dropping the reference, so any other holder of this map sees it
	 * empty; the next cache call builds a new map.
	 */
	public static void destroy() {
		if(pool!=null) pool.clear();
		pool = null;
	}
}
