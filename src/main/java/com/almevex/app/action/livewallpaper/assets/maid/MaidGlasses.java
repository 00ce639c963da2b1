/*
 * Loads the glasses maid's animation frames from its own set of array resources through BitmapUtil
 * and selects them by number in getCatAnimation, using the same 0 to 24 numbering as MaidCat.
 * selectCharactor, selectRandamCharacter, getMaidList, init and the package-level getters called
 * by MaidFactory all end in that switch, and each call loads the frames anew. The static pool map
 * is created lazily by getCache or setCache and emptied by destroy, which
 * MaidFactory.curiosityKilledTheMaid triggers.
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

/**
 * めがねメイド
 * @see Maid
 */
public class MaidGlasses {
	private final static boolean DEBUG = false;
	private final static String TAG = "MaidGlasses";
	/**
	 * MaidFactory compares its index argument against this key to send requests to this class.
	 */
	public static final int MAID_GLASSES = 2;
	public static final int MAID_FRONT = 0;
	public static final int MAID_BACK = 1;
	public static final int MAID_LEFT = 2;
	public static final int MAID_RIGHT = 3;
	public static final int LEVEL_BIGINNER = 0;
	public static final int LEVEL_INTERMEDIATE = 1;
	public static final int LEVEL_SENIOR = 2;
	/**
	 * Holds frame arrays keyed by Integer. It is null until getCache or setCache first runs, and
	 * null again after destroy.
	 */
	private static Map<Integer, Bitmap[]> pool;

	private MaidGlasses() {
	}

	/**
	 * メイドの正面歩き
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getFrontWalk(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_front_walk3);
	}

	/**
	 * メイドの後ろ歩き
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getBackWalk(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_back_walk3);
	}

	/**
	 * メイドの左右歩き左側
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getLeftWalk(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_side_walk3);
	}

	/**
	 * メイドの左右歩き右側
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getRightWalk(Context context) {
		// Right-walk loads the side-walk array that getLeftWalk uses and runs each frame through
		// BitmapUtil.reverse into a new array of equal length. Selections 2 and 3 therefore share
		// a frame count.
		Bitmap[] maid = BitmapUtil.getAssetsDatas(context,
				R.array.maid_side_walk3);
		Bitmap[] temp = new Bitmap[maid.length];
		for (int i = 0; i < maid.length; i++) {
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
	}

	/**
	 * メイドの待機状態
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getSleep(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_sleep3);
	}

	/**
	 * こける
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getTrip(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_trip3);
	}

	/**
	 * 箒
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getBroom(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_broom3);
	}

	/**
	 * もっぷ
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMop(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mop3);
	}

	/**
	 * 料理成功
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getCookSuccess(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cook_success3);
	}

	/**
	 * 料理失敗
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getCookFail(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cook_fail3);
	}

	/**
	 * お茶入れ
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getTea(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_tea3);
	}

	/**
	 * ケーキ
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getCake(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cake3);
	}

	/**
	 * メール着信
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMailA(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_a3);
	}

	/**
	 * メール受信
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMailB(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_b3);
	}

	/**
	 * メール送信
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMailC(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mail_c3);
	}

	/**
	 * 電話
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMobile(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_mobile3);
	}

	/**
	 * ニュース
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getNews(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_news3);
	}

	/**
	 * プレゼント
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getPresent(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_present3);
	}

	/**
	 * つぶやき
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getTwit(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_twit3);
	}

	/**
	 * つぶやき
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getTwitb(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_twitb3);
	}

	/**
	 * 通常
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getNormal(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_normal3);
	}

	/**
	 * なく
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getCry(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_cry3);
	}

	/**
	 * にっこり
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getSmile(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_smile3);
	}

	/**
	 * おこる
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getAngry(Context context) {
		return BitmapUtil.getAssetsDatas(context, R.array.maid_angry3);
	}

	/**
	 * もっぷ
	 * 
	 * @param context
	 * @return
	 */
	private static Bitmap[] getMopRight(Context context) {
		// Selection 24 builds on the selection 7 mop array, passing each frame through
		// BitmapUtil.reverse. The loaded array's slots are not overwritten.
		Bitmap[] maid = BitmapUtil
				.getAssetsDatas(context, R.array.maid_mop3);
		Bitmap[] temp = new Bitmap[maid.length];
		for (int i = 0; i < maid.length; i++) {
			temp[i] = BitmapUtil.reverse(maid[i]);
		}
		return temp;
	}
	
	
	
	/**
	 * 0:前歩き
	 * 1:後ろ歩き
	 * 2:横歩き左
	 * 3:横歩き右
	 * 4:待機
	 * 5:つまづき
	 * 6:箒
	 * 7:モップ 
	 * 8:料理成功
	 * 9:料理失敗
	 * 10:お茶入れ
	 * 11:ケーキ
	 * 12:メール着信
	 * 13:メール受信
	 * 14:メール送信
	 * 15:電話
	 * 16:ニュース
	 * 17:プレゼント
	 * 18:つぶやき
	 * 19:つぶやき
	 * 20:通常
	 * 21:なく
	 * 22:にっこり
	 * 23:おこる
	 * 24:もっぷ
	 * @param select
	 * @return
	 */
	public static Bitmap[] getCatAnimation(Context context,int select){
		// Any select outside 0 to 24, such as -1 or 25, gets the front walk, the same as 0.
		// MaidFactory's getChacher and getChacherWalk pass their kind straight into this switch.
		switch (select){
		case 0:return getFrontWalk(context);
		case 1:return getBackWalk(context);
		case 2:return getLeftWalk(context);
		case 3:return getRightWalk(context);
		case 4:return getSleep(context);
		case 5:return getTrip(context);
		case 6:return getBroom(context);
		case 7:return getMop(context);
		case 8:return getCookSuccess(context);
		case 9:return getCookFail(context);
		case 10:return getTea(context);
		case 11:return getCake(context);
		case 12:return getMailA(context);
		case 13:return getMailB(context);
		case 14:return getMailC(context);
		case 15:return getMobile(context);
		case 16:return getNews(context);
		case 17:return getPresent(context);
		case 18:return getTwit(context);
		case 19:return getTwitb(context);
		case 20:return getNormal(context);
		case 21:return getCry(context);
		case 22:return getSmile(context);
		case 23:return getAngry(context);
		case 24:return getMopRight(context);
		default :return getFrontWalk(context);
		}
	}
	
	public static Bitmap[] selectCharactor(Context ctx, GrowData data) {
		Bitmap[] frames = null;
		// A data.now of 0, 1 or 2 chooses sleep (4), mop (7) or cooking success (8). Any other
		// stage falls back to the front walk (0). The field is read directly, so data must not be
		// null.
		switch (data.now) {
		case 0:
			frames = getChacher(ctx, 4);
			break;
		case 1:
			frames = getChacher(ctx, 7);
			break;
		case 2:
			frames = getChacher(ctx, 8);
			break;
		default:
			frames = getChacher(ctx, 0);
			break;
		}
		return frames;
	}

	public static Bitmap[] selectRandamCharacter(Context ctx) {
		// The remainder is taken before Math.abs, so the result stays in 0 to 19 even for
		// Integer.MIN_VALUE. For example, nextInt() of 37 gives 17, and -37 gives -17, then 17.
		// Selections 20 to 24 are never picked here.
		int rand = Math.abs(BloccoLiveWallpaper.rand.nextInt() % 20);
		return getChacher(ctx, rand);
	}
	
	/**
	 * メイドの種類一覧
	 * @param ctx
	 * @return
	 */
	public static Bitmap[] getMaidList(Context ctx) {
		// Slot j holds the first frame of selection j + 12, so the list covers selections 12 to 19
		// in order. A selection whose array is empty would throw ArrayIndexOutOfBoundsException.
		Bitmap[] frames = new Bitmap[8];
		int j=0;
		for(int i=12;i<20;i++){
			frames[j] = getCatAnimation(ctx,i)[0];
			j++;
		}
		return frames;
	}

	/**
	 * Loads selections 0 to 19 once each through getChacher. The returned arrays are not stored.
	 */
	public static void init(Context ctx) {
		for (int i = 0; i < 20; i++) {
			getChacher(ctx, i);
		}
	}

	/**
	 * Called by MaidFactory.createMaid. The Integer is unboxed for the switch, so a null kind
	 * throws NullPointerException.
	 */
	static Bitmap[] getChacher(Context ctx, Integer kind) {
		return getCatAnimation(ctx,kind);
	}

	/**
	 * Called by MaidFactory.walk, and takes the same path as getChacher.
	 */
	static Bitmap[] getChacherWalk(Context ctx, Integer kind) {
		return getCatAnimation(ctx,kind);
	}

	/**
	 * Creates the map on first use, then returns the stored array, or null when the key is absent.
	 */
	private static Bitmap[] getCache(Integer key) {
		if (pool == null) {
			pool = new HashMap<Integer, Bitmap[]>();
		}
		return pool.containsKey(key) ? pool.get(key) : null;
	}

	/**
	 * Creates the map if needed and replaces any array already stored under the key.
	 */
	private static void setCache(Integer key, Bitmap[] image) {
		if (pool == null) {
			pool = new HashMap<Integer, Bitmap[]>();
		}
		pool.put(key, image);
	}

	/**
	 * Empties the map and sets pool to null, so the next getCache or setCache starts from a new
	 * empty map.
	 */
	public static void destroy() {
		if (pool != null)
			pool.clear();
		pool = null;
	}
}
