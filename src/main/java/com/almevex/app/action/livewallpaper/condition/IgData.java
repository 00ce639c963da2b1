/*
 * Holds one stored notification: its text fields, the sender's package, an icon, a list of links
 * and a Point.
 */
package com.almevex.app.action.livewallpaper.condition;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

/**
 * 通知の履歴1件 (IgDatabase の1行)
 */
public class IgData {
	public String title;
	public String comment;
	public String command;
	public String type;
	public String packageName;
	public Bitmap icon;
	public List<String> link;
	public Point linkPoint;
}
