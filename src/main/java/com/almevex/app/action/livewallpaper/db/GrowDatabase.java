/*
 * Keeps one growth record, key 0, in table growtb of the SQLite file sample09: experience, stage,
 * a positive value and a set of timestamp columns. putDatabase seeds that record only when
 * getDatabese finds no row. updateDatabase rewrites it in place, and getDatabese maps it back into
 * a GrowData. Every call opens its own writable connection and closes it before returning, and the
 * writers are synchronized on the class.
 */
package com.almevex.app.action.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.almevex.app.action.livewallpaper.condition.GrowData;

public class GrowDatabase extends SQLiteOpenHelper {
	private final static boolean DEBUG = false;
	private static final String TAG = "GrowDatabase";

	private static final String TABLE_NAME = "growtb";

	private static final String DROP_TABLE_SQL
			= "drop table if exists " + TABLE_NAME;

	private static final int DBVERSION = 1;

	private static final String DBNAME = "sample09";

	/**
	 * Cursor positions matching the order of COLUMNS; reordering one without the other would mix
	 * up the fields.
	 */
	private static final int  TABLE_ID           = 0;   // for id  column
	private static final int  TABLE_EXP     = 1;   // for exp  column
	private static final int  TABLE_NOW      = 2;   // for now  column
	private static final int  TABLE_POSITIVE   = 3;   // for positive  column
	private static final int  TABLE_TIMESTAMP   = 4;   // for timestamp  column
	private static final int  TABLE_COMSTAMP1   = 5;   // for comstamp1  column
	private static final int  TABLE_COMSTAMP2   = 6;   // for comstamp2  column
	private static final int  TABLE_COMSTAMP3   = 7;   // for comstamp3  column
	private static final int  TABLE_COMSTAMP4   = 8;   // for comstamp4  column
	private static final int  TABLE_COMSTAMP5   = 9;   // for comstamp5  column
	private static final int  TABLE_COMSTAMP6   = 10;   // for comstamp6  column

	private static final String COLUMN_ID          = "rowid";
	private static final String COLUMN_EXP    = "exp";
	private static final String COLUMN_NOW     = "now";
	private static final String COLUMN_POSITIVE  = "positive";
	private static final String COLUMN_TIMESTAMP  = "timestamp";
	private static final String COLUMN_COMSTAMP1  = "comstamp1";
	private static final String COLUMN_COMSTAMP2  = "comstamp2";
	private static final String COLUMN_COMSTAMP3  = "comstamp3";
	private static final String COLUMN_COMSTAMP4  = "comstamp4";
	private static final String COLUMN_COMSTAMP5  = "comstamp5";
	private static final String COLUMN_COMSTAMP6  = "comstamp6";
	
	private static final String[] COLUMNS = {
		COLUMN_ID,
		COLUMN_EXP,
		COLUMN_NOW,
		COLUMN_POSITIVE,
		COLUMN_TIMESTAMP,
		COLUMN_COMSTAMP1,
		COLUMN_COMSTAMP2,
		COLUMN_COMSTAMP3,
		COLUMN_COMSTAMP4,
		COLUMN_COMSTAMP5,
		COLUMN_COMSTAMP6,
	};

	private static final String CREATE_TABLE_SQL =
			"create table " + TABLE_NAME + " ("
			+ COLUMN_ID        + " integer primary key ,"
			+ COLUMN_EXP    + " integer not null,"
			+ COLUMN_NOW    + " integer not null,"
			+ COLUMN_POSITIVE + " integer not null,"
			+ COLUMN_TIMESTAMP + " long,"
			+ COLUMN_COMSTAMP1 + " long,"
			+ COLUMN_COMSTAMP2 + " long,"
			+ COLUMN_COMSTAMP3 + " long,"
			+ COLUMN_COMSTAMP4 + " long,"
			+ COLUMN_COMSTAMP5 + " int,"
			+ COLUMN_COMSTAMP6 + " int"
					+ ")";

	public GrowDatabase(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the table, so all growth data is lost and must be seeded again.
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}

	// ----------------------------------------------------------------
	//   DB操作
	// ----------------------------------------------------------------

	public static synchronized long updateDatabase(Context context,GrowData dat) {
		// データ登録（newRow()）
		long rownum = -1L;
		GrowDatabase database = new GrowDatabase(context);
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues newRow = new ContentValues();
		newRow.put(COLUMN_ID, dat.rowid);
		// exp is capped at 0xffff (65535) before storing; 70000 is written as 65535, while 40000
		// is kept as is.
		if(dat.exp<=0xffff){
			newRow.put(COLUMN_EXP, dat.exp);
		}else{
			newRow.put(COLUMN_EXP, 0xffff);
		}
		newRow.put(COLUMN_NOW, dat.now);
		newRow.put(COLUMN_POSITIVE, dat.positive);
		// The timestamp column is filled from firestamp and read back into firestamp by
		// getDatabese.
		newRow.put(COLUMN_TIMESTAMP,dat.firestamp);
		newRow.put(COLUMN_COMSTAMP1,dat.comstamp1);
		newRow.put(COLUMN_COMSTAMP2,dat.comstamp2);
		newRow.put(COLUMN_COMSTAMP3,dat.comstamp3);
		newRow.put(COLUMN_COMSTAMP4,dat.comstamp4);
		newRow.put(COLUMN_COMSTAMP5,dat.comstamp5);
		newRow.put(COLUMN_COMSTAMP6,dat.comstamp6);
		// The row is always found by rowid 0 whatever dat.rowid holds, yet the rowid column is
		// also set to dat.rowid. Later updates therefore still find the row only while dat.rowid
		// is 0.
		String sql = COLUMN_ID+"='0'";
		// update
		rownum = db.update(TABLE_NAME, newRow, sql, null);
		db.close();
		return rownum;
	}
	public static synchronized long putDatabase(Context context) {
		// Any existing row makes getDatabese return non-null; then nothing is inserted and -1 is
		// returned, the same value insert gives on failure.
		if(getDatabese(context)!=null){
			return -1;
		}

		// データ登録（newRow()）
		long rownum = -1L;
		GrowDatabase database = new GrowDatabase(context);
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues newRow = new ContentValues();
		newRow.put(COLUMN_ID, 0);
		newRow.put(COLUMN_EXP, 0);
		newRow.put(COLUMN_NOW, 0);
		// A fresh record starts at exp 0, stage 0 and positive 10, with every stamp at zero.
		newRow.put(COLUMN_POSITIVE, 10);
		newRow.put(COLUMN_TIMESTAMP,0);
		newRow.put(COLUMN_COMSTAMP1,0);
		newRow.put(COLUMN_COMSTAMP2,0);
		newRow.put(COLUMN_COMSTAMP3,0);
		newRow.put(COLUMN_COMSTAMP4,0);
		newRow.put(COLUMN_COMSTAMP5,0);
		newRow.put(COLUMN_COMSTAMP6,0);

		// insert
		rownum = db.insert(TABLE_NAME, null, newRow);
		db.close();
		return rownum;
	}
	public static synchronized void deleteDatabase(Context context){
		GrowDatabase mDb = new GrowDatabase(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		// Toast.makeText needs a thread with a Looper, so this must run on such a thread, usually
		// the main thread.
		Toast.makeText(context, "DB deleted all!", Toast.LENGTH_LONG).show();
		db.close();
	}
	
	public static GrowData getDatabese(Context context){
		GrowDatabase mDb = new GrowDatabase(context);
		SQLiteDatabase db = mDb.getWritableDatabase();

		// query
		Cursor cursor = null;
		try{
			cursor = db.query(TABLE_NAME,
				COLUMNS,
				null, null, null, null,
				COLUMN_ID);
		} catch (SQLException e) {
			// recreate the table and query again
			db.execSQL(DROP_TABLE_SQL);
			// After a failed query the table is recreated empty, so the method then returns null.
			db. execSQL(CREATE_TABLE_SQL);
			GrowDatabase gDb = new GrowDatabase(context);
			db.close();
			db = gDb.getWritableDatabase();
			cursor = db.query(TABLE_NAME,
				COLUMNS,
				null, null, null, null,
				COLUMN_ID);
		}

		// Stays null when the table has no rows; putDatabase relies on that null to decide whether
		// to seed.
		GrowData rdata = null;
		// Each row overwrites rdata, so with several rows the one returned is the highest rowid,
		// since the query orders by rowid.
		while( cursor.moveToNext() ) {
			rdata = new GrowData();
			int rowid = cursor.getInt(TABLE_ID);
			rdata.rowid = rowid;
			rdata.exp = cursor.getInt(TABLE_EXP);
			rdata.now = cursor.getInt(TABLE_NOW);
			rdata.positive = cursor.getInt(TABLE_POSITIVE);
			rdata.firestamp = cursor.getLong(TABLE_TIMESTAMP);
			rdata.comstamp1 = cursor.getLong(TABLE_COMSTAMP1);
			rdata.comstamp2 = cursor.getLong(TABLE_COMSTAMP2);
			rdata.comstamp3 = cursor.getLong(TABLE_COMSTAMP3);
			rdata.comstamp4 = cursor.getLong(TABLE_COMSTAMP4);
			// comstamp5 and comstamp6 are read as int, while the earlier stamps are read as long.
			rdata.comstamp5 = cursor.getInt(TABLE_COMSTAMP5);
			rdata.comstamp6 = cursor.getInt(TABLE_COMSTAMP6);
		}
		cursor.close();
		db.close();
		return rdata;
	}

}
