/*
 * Stores purchase flags for accessories in table accessorytb of the SQLite file sample10, one row
 * per rowid with an integer buy value. Each static operation builds its own helper, opens a
 * writable connection, runs one statement and closes it, so no connection is held between calls.
 * The three writers are synchronized on the class, and getDatabese reads every row back as
 * AccessoryData ordered by rowid.
 */
package com.almevex.app.action.livewallpaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almevex.app.action.livewallpaper.condition.AccessoryData;

import java.util.ArrayList;
import java.util.List;

public class AccessoryDatabase extends SQLiteOpenHelper {
	private final static boolean DEBUG = false;
	private static final String TAG = "AccessoryDatabase";

	private static final String TABLE_NAME = "accessorytb";

	private static final String DROP_TABLE_SQL
			= "drop table if exists " + TABLE_NAME;

	private static final int DBVERSION = 1;

	private static final String DBNAME = "sample10";

	/**
	 * Cursor indices into COLUMNS; they must follow that array's order.
	 */
	private static final int  TABLE_ID           = 0;   // for id  column
	private static final int  TABLE_IS_BUY       = 1;   // for buy  column

	private static final String COLUMN_ID          = "rowid";
	private static final String COLUMN_IS_BUY      = "buy";

	private static final String[] COLUMNS = {
			COLUMN_ID,
			COLUMN_IS_BUY,
	};

	private static final String CREATE_TABLE_SQL =
			"create table " + TABLE_NAME + " ("
			+ COLUMN_ID        + " integer primary key ,"
			+ COLUMN_IS_BUY    + " integer not null"
					+ ")";

	public AccessoryDatabase(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * Any version change drops the table and recreates it empty, losing all stored flags.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DROP_TABLE_SQL);
		onCreate(db);
	}

	// ----------------------------------------------------------------
	//   DB操作
	// ----------------------------------------------------------------

	public static synchronized long updateDatabase(Context context,AccessoryData dat, int id) {
		// データ登録（newRow()）
		long rownum = -1L;
		AccessoryDatabase database = new AccessoryDatabase(context);
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues newRow = new ContentValues();
		newRow.put(COLUMN_ID, dat.rowid);
		newRow.put(COLUMN_IS_BUY, dat.buy);
		
		// Writes both fields of dat, rowid included, to the row whose key equals id; for id 3 the
		// clause is rowid='3'. Update returns the count of rows changed, which is 0 when no row
		// has that key.
		String sql = COLUMN_ID+"='"+id+"'";
		// update
		rownum = db.update(TABLE_NAME, newRow, sql, null);
		db.close();
		return rownum;
	}
	public static synchronized long putDatabase(Context context,AccessoryData dat) {
		// データ登録（newRow()）
		long rownum = -1L;
		// insert returns the new row id, or -1 when the statement fails, for example when
		// dat.rowid already exists as a primary key.
		AccessoryDatabase database = new AccessoryDatabase(context);
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues newRow = new ContentValues();
		newRow.put(COLUMN_ID, dat.rowid);
		newRow.put(COLUMN_IS_BUY, dat.buy);
		
		// insert
		rownum = db.insert(TABLE_NAME, null, newRow);
		db.close();
		return rownum;
	}
	public static synchronized void deleteDatabase(Context context){
		AccessoryDatabase mDb = new AccessoryDatabase(context);
		SQLiteDatabase db = mDb.getWritableDatabase();
		// Removes every row but keeps the table itself.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
	
	public static List<AccessoryData> getDatabese(Context context) {
		ArrayList<AccessoryData> acces = new ArrayList<AccessoryData>();
		AccessoryDatabase accessDatabase = new AccessoryDatabase(context);
		SQLiteDatabase db = accessDatabase.getWritableDatabase();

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
			// A failed first query drops and recreates the table, discarding every stored row,
			// then queries again on a fresh connection, so the list comes back empty.
			db.execSQL(CREATE_TABLE_SQL);
			AccessoryDatabase aDb = new AccessoryDatabase(context);
			db.close();
			db = aDb.getWritableDatabase();
			cursor = db.query(TABLE_NAME,
				COLUMNS,
				null, null, null, null,
				COLUMN_ID);
		}
		AccessoryData rdata = null;
		while( cursor.moveToNext() ) {
			rdata = new AccessoryData();
			int rowid = cursor.getInt(TABLE_ID);
			rdata.rowid = rowid;
			rdata.buy = cursor.getInt(TABLE_IS_BUY);
			
			acces.add(rdata);
		}
		cursor.close();
		db.close();
		return acces;
	}
}
