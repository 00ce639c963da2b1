/*
 * Holds the single id of one output that is waiting to be played.
 */
package com.almevex.app.action.livewallpaper.condition;

/**
 * 再生待ちの出力
 */
public class BloccoQueue {
	public int bid;
}
