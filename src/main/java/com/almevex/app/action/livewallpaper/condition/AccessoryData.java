/*
 * Holds one accessory's purchase state, name, price text and icon bitmap as public fields.
 */
package com.almevex.app.action.livewallpaper.condition;

import android.graphics.Bitmap;

/**
 * アクセサリーの購入状態と表示データ
 */
public class AccessoryData {
	public int rowid;
	public int buy;
	public String accessory;
	public String price;
	public Bitmap icons;
}
