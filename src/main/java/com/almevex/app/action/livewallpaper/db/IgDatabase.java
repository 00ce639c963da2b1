/*
 * Stores history entries in a SQLite table through static helpers, each of which opens a fresh
 * IgDatabase, does one operation and closes the connection. putDatabase inserts a row and puts
 * placeholders in place of a null comment or command. getDatabese reads rows newest first into
 * IgData objects and attaches an icon to each. Once it has num rows, it deletes every older row
 * through deleteDatabase. A failing query makes it drop and recreate the table before retrying, so
 * that path returns an empty list.
 */
package com.almevex.app.action.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.almevex.app.action.livewallpaper.assets.maid.MaidFactory;
import com.almevex.app.action.livewallpaper.condition.IgData;
import com.almevex.app.action.livewallpaper.util.DownloadTask;
import com.almevex.app.action.livewallpaper.util.LiveWallpaperUtil;
import com.almevex.app.action.livewallpaper.util.Util;

import java.util.ArrayList;

public class IgDatabase extends SQLiteOpenHelper {
	
	private final static boolean DEBUG = false;
	private final static String TAG = "IgDatabaseLiveWallpaper";

	private final static String DBNAME = "sample08";
	private final static int DBVERSION = 1;

	private final static String TABLE_NAME	= "memotb";
	private final static String COLUMN_ID	= "rowid";
	private final static String COLUMN_COMMENT	= "comment";
	private final static String COLUMN_COMMAND = "command";
	private final static String COLUMN_TIME = "time";
	private final static String COLUMN_TYPE = "type";
	private final static String COLUMN_PACKAGE = "package";
	/**
	 * Order matters: positions 0 to 4 match the TABLE_ constants used with Cursor.getString, and
	 * getDatabese reads rowid by index 5 to prune old rows.
	 */
	private static final String[] COLUMNS = new String[]{
	COLUMN_COMMENT,
	COLUMN_COMMAND,
	COLUMN_TIME,
	COLUMN_TYPE,
	COLUMN_PACKAGE,
	COLUMN_ID};
	
	private static final int TABLE_COMMENT = 0;
	private static final int TABLE_COMMAND = 1;
	private static final int TABLE_TIME = 2;
	private static final int TABLE_TYPE = 3;
	private static final int TABLE_PACKAGE = 4;
	
	private static final String CREATE_TABLE_SQL =
		"create table " + TABLE_NAME + " (" +
		COLUMN_ID + " integer primary key autoincrement," + 
		COLUMN_COMMENT + " text not null," +
		COLUMN_COMMAND + " text not null," +
		COLUMN_TIME + " text not null," +
		COLUMN_TYPE + " text not null," +
		COLUMN_PACKAGE + " text no null)";

	private static final String DROP_TABLE_SQL =
		"drop table if exists " + TABLE_NAME;


	public IgDatabase(Context context) {
		
		super(context, DBNAME, null, DBVERSION);
		
	}
	//データベース作成
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_TABLE_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);

	}

	// データ登録
	public static synchronized long putDatabase(Context context, String time, String comment,String command, String type, String packageName) {
		
		IgDatabase dbHelper = new IgDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// getDatabese maps the placeholder command stored below back to "0" before the icon
		// lookup.
		if(comment == null){
			comment = "found wrong value";
		}
		if(command ==null){
			command = "<avoid></avoid>";
		}
		
		values.put(COLUMN_COMMENT, comment);
		values.put(COLUMN_COMMAND, command);
		values.put(COLUMN_TIME, LiveWallpaperUtil.getClock(context, time));
		values.put(COLUMN_TYPE, type);
		values.put(COLUMN_PACKAGE, packageName);
		
		long insertReturn = db.insert(TABLE_NAME, null, values);
		db.close();
		return insertReturn;
		
	}
	// データの削除
	public static void deleteDatabase(Context context, String tag) {
		
		IgDatabase dbHelper = new IgDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// tag is used as a raw SQL where clause; a null tag deletes every row.
		String where = tag;
		db.delete(TABLE_NAME, where, null);

		db.close();
	
	}
	//データ読込
	public static ArrayList<IgData> getDatabese(Context context, String tag, int num) {	
		
		IgDatabase dbHelper = new IgDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		String where = tag;
		Cursor cur;
		try {
			// Rows come newest first because rowid autoincrements, so the first num rows read are
			// the most recent entries.
			cur = db.query(TABLE_NAME, COLUMNS, where, null, null, null, COLUMN_ID + " desc");
		}catch(SQLException e){

			// Recover by rebuilding the table, then query again on a newly opened connection; the
			// rebuilt table has no rows.
			db.execSQL(DROP_TABLE_SQL);
			db.execSQL(CREATE_TABLE_SQL);
			IgDatabase dbHelper2 = new IgDatabase(context);
			db.close();
			db = dbHelper2.getWritableDatabase();
			cur = db.query(TABLE_NAME, COLUMNS, where, null, null, null, COLUMN_ID + " desc");
		}
		ArrayList<IgData> histArray = new ArrayList<IgData>();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
		
		for(;cur.moveToNext();){
		IgData data = new IgData();	
			data.comment = cur.getString(TABLE_COMMENT);
			data.command = cur.getString(TABLE_COMMAND);
			data.title = cur.getString(TABLE_TIME);
			data.type = cur.getString(TABLE_TYPE);
			// URL commands take their icon from Util's cache. On a miss, a DownloadTask is started
			// with this IgData, and the entry is added with a null icon.
			if (data.command.startsWith("http://")) {
				Bitmap bm =Util.getCache(data.command);
				data.icon = bm;
				if (bm == null) {
					if(data.command.length() > 0){
						DownloadTask task = new DownloadTask(context, data);
						task.execute(data.command);
					}			
				}
			}else {
				if(data.command.equals("<avoid></avoid>")){
					data.command = Integer.toString(0);
				}
				// メイドアイコン張り付け
				data.icon = MaidFactory.getIcons(context, Integer.valueOf(data.command))[0];
				Util.setCache(data.command, data.icon);
			}
			data.packageName = cur.getString(TABLE_PACKAGE);
			data.link = new ArrayList<>();
			data.linkPoint = new Point();
			histArray.add(count, data);
			count++;
			// Example with num 3 and rowids 10, 9, 8, 7: the third row read has id 8, so rows with
			// rowid up to 7 are deleted and the newest three remain. A num of 0 or less never
			// matches, so all rows are returned and none are removed.
			if (num == count) {
				// 件数を超えた古いデータを削除
				int id = cur.getInt(5);
				where = COLUMN_ID + "<='" + (id-1) + "'";
				// The cursor and connection are closed before deleteDatabase opens its own
				// connection.
				cur.close();
				db.close();
				deleteDatabase(context, where);
				return histArray;
			}
		}
		cur.close();	
		db.close();
		return histArray;
	}
	
}
