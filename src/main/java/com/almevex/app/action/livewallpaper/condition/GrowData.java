/*
 * Holds one growth row as public fields: experience, level, stamina and stamp values. Callers read
 * the row, change it and write it back whole.
 */
package com.almevex.app.action.livewallpaper.condition;

/**
 * 育成データ (GrowDatabase の1行)
 */
public class GrowData {
	public int rowid;
	public int exp;
	public int now;
	public int positive;
	public long firestamp;
	public long comstamp1;
	public long comstamp2;
	public long comstamp3;
	public long comstamp4;
	public int comstamp5;
	public int comstamp6;
}
