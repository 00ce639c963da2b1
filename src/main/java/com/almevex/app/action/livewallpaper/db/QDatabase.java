/*
 * Keeps a string-to-string map in one SQLite table whose key column is the primary key. Each
 * static helper opens its own QDatabase connection and closes it when done. putDatabase first
 * calls getDatabese and writes only when the key is absent, while updateDatabase changes only an
 * existing row, so callers choose between them by whether the key exists.
 */
package com.almevex.app.action.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;


public class QDatabase extends SQLiteOpenHelper {
	
	private final static boolean DEBUG = false;
	private final static String TAG = "QDatabase";
	private final static String DBNAME = "qtbs";
	private final static int DBVERSION = 1;
	private final static String TABLE_NAME	= "qtb";
	private final static String COLUMN_ID	= "key";
	private final static String COLUMN_COMMENT	= "value";
	private static final String[] COLUMNS = new String[]{
	COLUMN_ID,
	COLUMN_COMMENT};
	private static final int TABLE_ID = 0;
	private static final int TABLE_COMMENT = 1;
	private static final String CREATE_TABLE_SQL =
		"create table " + TABLE_NAME + " (" +
		COLUMN_ID + " text primary key ," + 
		COLUMN_COMMENT + " text not null)";

	private static final String DROP_TABLE_SQL =
		"drop table if exists " + TABLE_NAME;

	public QDatabase(Context context) {
		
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
	// データ更新
	public static synchronized long updateDatabase(Context context, String key, String comment) {
		
		QDatabase dbHelper = new QDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();	
		values.put(COLUMN_ID, key);
		values.put(COLUMN_COMMENT, comment);	
		String where = COLUMN_ID + "=?";
		// Returns the number of rows changed, which is 0 when the key is not present; no row is
		// created in that case.
		long insertReturn = db.update(TABLE_NAME, values, where, new String[]{String.valueOf(key)});
		db.close();

		return insertReturn;	
	}
	// データ登録
	public static synchronized long putDatabase(Context context, String key, String comment) {
		long insertReturn = 0;
		
		// An existing key leaves the stored value unchanged and returns 0.
		if(QDatabase.getDatabese(context, key)!=null)return insertReturn;
		QDatabase dbHelper = new QDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();	
		values.put(COLUMN_ID, key);
		values.put(COLUMN_COMMENT, comment);	
		try{
			insertReturn = db.insert(TABLE_NAME, null, values);
		}catch(Exception e){}finally{db.close();}
		return insertReturn;	
	}
	// データの削除
	public static void deleteDatabase(Context context) {
		
		QDatabase dbHelper = new QDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null where clause removes every key.
		db.delete(TABLE_NAME, null, null);

		db.close();
	
	}
	//データ読込
	public static String getDatabese(Context context, String k) {	
		QDatabase dbHelper = new QDatabase(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cur;
		String where = COLUMN_ID + "=?";
		String[] whereArgs = new String[]{String.valueOf(k)};
		try {
			cur = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, COLUMN_ID);
		}catch(SQLException e){
			// On a query failure the table is rebuilt empty and queried again, so the method
			// returns null.
			db.execSQL(DROP_TABLE_SQL);
			db.execSQL(CREATE_TABLE_SQL);
			QDatabase dbHelper2 = new QDatabase(context);
			db.close();
			db = dbHelper2.getWritableDatabase();
			cur = db.query(TABLE_NAME, COLUMNS, where, whereArgs, null, null, COLUMN_ID + " desc");
		}	
		String val = null;
		// At most one row can match because key is the primary key. No match leaves val null,
		// which putDatabase reads as absent.
		for(;cur.moveToNext();){
			val = cur.getString(TABLE_COMMENT);
		}
		cur.close();
		db.close();
		
		return val;
	}
}
