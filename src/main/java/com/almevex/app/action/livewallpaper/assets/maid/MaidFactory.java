/*
 * Routes requests for maid frames and icon lists to the per-type classes. An index or pos of 2
 * goes to MaidGlasses, 1 goes to MaidCat, Maid.MAID goes to Maid, and every other value goes to
 * MaidOther, which also receives that value. getIcons and getMaidNotifyIcons load icon arrays
 * straight through BitmapUtil. curiosityKilledTheMaid empties the stored state of all four maid
 * classes.
 */
package com.almevex.app.action.livewallpaper.assets.maid;

import android.content.Context;
import android.graphics.Bitmap;

import com.almevex.app.action.livewallpaper.maid.R;
import com.almevex.app.action.livewallpaper.util.BitmapUtil;

/**
 * メイドのファクトリ
 * めいど実装空間
 */
public class MaidFactory {
	private final static boolean DEBUG = false;
	private final static String TAG = "MaidFactory";

	public static final int BLOCCO_MODE = 20;

	private MaidFactory() {
	}

	/**
	 * メイドの生成
	 * 0:通常
	 * 1:ねこ
	 * 2:めがね
	 * 
	 * @param ctx
	 * @param index
	 * @param select 動作
	 * @return　画像の配列
	 */
	public static Bitmap[] createMaid(Context ctx, int index, int select) {
		Bitmap[] charactor = null;
		// Java rejects duplicate case labels, so Maid.MAID must differ from
		// MaidGlasses.MAID_GLASSES (2) and MaidCat.MAID_CAT (1). A type number outside these three
		// goes to MaidOther without changing this switch.
		switch (index) {
		case MaidGlasses.MAID_GLASSES:
			// めがねモード
			charactor = MaidGlasses.getChacher(ctx, select);
			break;
		case MaidCat.MAID_CAT:
			// ねこモード
			charactor = MaidCat.getChacher(ctx, select);
			break;
		case Maid.MAID:
			// 通常
			charactor = Maid.getChacher(ctx, select);
			break;
		default:
			charactor = MaidOther.getChacher(ctx, select,
					index);
			break;
		}
		return charactor;
	}

	/**
	 * メイドの生成
	 * 0:通常
	 * 1:ねこ
	 * 2:めがね
	 * @param ctx
	 * @param index
	 * @param select 動作
	 * @return
	 */
	public static Bitmap[] walk(Context ctx, int index, int select) {
		Bitmap[] charactor = null;
		// Mirrors createMaid but calls the getChacherWalk variants. For MaidCat and MaidGlasses
		// these reach the same getCatAnimation switch as getChacher, so the frames match
		// createMaid for the same select.
		switch (index) {
		case MaidGlasses.MAID_GLASSES:
			// めがねモード
			charactor = MaidGlasses.getChacherWalk(ctx, select);
			break;
		case MaidCat.MAID_CAT:
			// ねこモード
			charactor = MaidCat.getChacherWalk(ctx, select);
			break;
		case Maid.MAID:
			// 通常
			charactor = Maid.getChacherWalk(ctx, select);
			break;
		default:
			charactor = MaidOther.getChacherWalk(ctx, select,
					index);
			break;
		}
		return charactor;
	}

	/**
	 * メイドアイコン配列 return アイコンの配列
	 */
	public static Bitmap[] getMaidLists(Context ctx, int pos) {
		Bitmap[] charactor = null;
		// For the cat and glasses types this returns 8 icons: the first frames of selections 12 to
		// 19.
		switch (pos) {
		case MaidGlasses.MAID_GLASSES:
			// めがねモード
			charactor = MaidGlasses.getMaidList(ctx);
			break;
		case MaidCat.MAID_CAT:
			charactor = MaidCat.getMaidList(ctx);
			break;
		case Maid.MAID:
			// 通常
			charactor = Maid.getMaidList(ctx);
			break;
		default:
			charactor = MaidOther.getMaidList(ctx, pos);
			break;
		}
		return charactor;
	}

	public static Bitmap[] getMaidNotifyIcons(Context ctx) {
		return BitmapUtil.getAssetsDatas(ctx, R.array.maid_icons);
	}

	/**
	 * メイドの始末
	 */
	public static void curiosityKilledTheMaid(int pos) {
		// The pos argument is not read, and all four classes are cleared regardless. System.gc
		// only asks the runtime to collect the released bitmaps.
		Maid.destroy();
		MaidCat.destroy();
		MaidGlasses.destroy();
		MaidOther.destroy();
		System.gc();
	}

	/**
	 * メイドの通常アイコン default
	 */
	private static Bitmap[] getNormalMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_normal_icon1);
	}

	/**
	 * ねこアイコン pos 3
	 */
	private static Bitmap[] getCatMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_normal_icon2);
	}

	/**
	 * めがねアイコン pos 4
	 */
	private static Bitmap[] getGlassesMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_normal_icon3);
	}

	/**
	 * こけアイコン pos 0
	 */
	private static Bitmap[] getTripMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_trip_icon1);
	}

	/**
	 * 箒アイコン pos 1
	 */
	private static Bitmap[] getBroomMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_broom_icon1);
	}

	/**
	 * 料理アイコン pos 2
	 */
	private static Bitmap[] getCookMaidIcons(Context ctx) {
		return BitmapUtil.getAssetsDatasIcon(ctx, R.array.maid_cook_icon1);
	}

	/**
	 * ダウンロード版ブラウン通常
	 * 
	 * @param ctx
	 * @return
	 */
	private static Bitmap[] getBrownDefaultMaidIcons(Context ctx) {
		// The three download variants read the same maid_normal_icon4 array. They differ only in
		// the third argument passed to getDownloadDatasIcon: 3, 4 or 5.
		return BitmapUtil.getDownloadDatasIcon(ctx,
				R.array.maid_normal_icon4, 3);
	}

	/**
	 * ダウンロード版ブラウンねこ
	 * 
	 * @param ctx
	 * @return
	 */
	private static Bitmap[] getBrownCatMaidIcons(Context ctx) {
		return BitmapUtil.getDownloadDatasIcon(ctx,
				R.array.maid_normal_icon4, 4);
	}

	/**
	 * ダウンロード版ブラウンめがね
	 * 
	 * @param ctx
	 * @return
	 */
	private static Bitmap[] getBrownGlassesMaidIcons(Context ctx) {
		return BitmapUtil.getDownloadDatasIcon(ctx,
				R.array.maid_normal_icon4, 5);
	}
	
	/**
	 * アイコンの配列を渡す
	 * @param ctx
	 * @param pos
	 * @return
	 */
	public static Bitmap[] getIcons(Context ctx, int pos) {
		Bitmap[] charactor = null;
		// A pos of 0 to 7 picks a specific icon set, and any other value, negative included, falls
		// back to the normal icons. For example, pos 6 returns getDownloadDatasIcon(ctx,
		// maid_normal_icon4, 4).
		switch (pos) {
		case 0:
			charactor = getTripMaidIcons(ctx);
			break;
		case 1:
			charactor = getBroomMaidIcons(ctx);
			break;
		case 2:
			charactor = getCookMaidIcons(ctx);
			break;
		case 3:
			charactor = getCatMaidIcons(ctx);
			break;
		case 4:
			charactor = getGlassesMaidIcons(ctx);
			break;
		case 5:
			charactor = getBrownDefaultMaidIcons(ctx);
			break;
		case 6:
			charactor = getBrownCatMaidIcons(ctx);
			break;
		case 7:
			charactor = getBrownGlassesMaidIcons(ctx);
			break;
		default: // 通常
			charactor = getNormalMaidIcons(ctx);
			break;
		}
		return charactor;
	}

}
