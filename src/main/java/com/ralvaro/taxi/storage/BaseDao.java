/*
 * Wraps one shared SQLite database for table-specific subclasses, which pass table names,
 * ContentValues and where clauses through its create, insert, update, delete and query helpers.
 * The constructor opens the database through the singleton DbOpenHelper, so every DAO instance
 * shares the same helper. Each write helper first replaces the shared database field with the
 * writable handle, and queryRecords reads through whatever handle that field holds at the time.
 * Queries return rows newest first, and the caller owns the returned Cursor and must close it.
 */
package com.ralvaro.taxi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralvaro.taxi.utils.Logger;

public class BaseDao {
	
	private final String logTag = BaseDao.class.getSimpleName();
	/**
	 * Kept so openDatabase can fetch the singleton helper.
	 */
	private Context context;
	protected DbOpenHelper dbHelper = null;
	/**
	 * Starts as the readable handle and is replaced by the writable one on the first write;
	 * subclasses read through it via queryRecords.
	 */
	protected SQLiteDatabase database = null;
	
	public BaseDao(Context context) {
		this.context = context;
		openDatabase();
	}
	
	/**
	 * Runs from the constructor, so a subclass can use the helpers right after super(context); the
	 * first open of the file makes the helper run its onCreate.
	 */
	public void openDatabase() {
		this.dbHelper = DbOpenHelper.getInstance(this.context);
		this.database = this.dbHelper.getReadableDatabase();
	}
	
	/**
	 * Returns true only when the SQL runs; a plain "create table" for a table that already exists
	 * throws SQLiteException, so from the second construction on this returns false and leaves the
	 * existing table and rows alone.
	 */
	public boolean createTable(String sql){
		boolean isExist = false;
		this.database = this.dbHelper.getWritableDatabase();
		try {
			this.database.execSQL(sql);
			Logger.logInfo(this.logTag, "createTable: " + sql);
			isExist = true;
		} catch (SQLiteException e) {
			isExist = false;
		}
		return isExist;
	}
	
	public void insertRecord(String tableName, ContentValues value) {
		this.database = this.dbHelper.getWritableDatabase();
		// insert returns the new row id, or -1 on failure; the value is only logged here, not
		// returned.
		long retRow = this.database.insert(tableName, null, value);
		// Only the column names are logged; the values may hold card data
		Logger.logInfo(this.logTag, "insert date to " + tableName + " values: " + value.keySet() + "\r\n" +
								  	"retRow:" + retRow);
	}
	
	public void deleteRecords(String tableName, String whereClause, String[] whereArgs) {
		this.database = this.dbHelper.getWritableDatabase();
		this.database.delete(tableName, whereClause, whereArgs);
		Logger.logInfo(this.logTag, "delete date for " + tableName + " where: " + whereClause + 
									" whereValue:" + formatArgs(whereArgs));
	}
	
	public void updateRecords(String tableName, ContentValues value, String whereClause, String[] whereArgs) {
		this.database = this.dbHelper.getWritableDatabase();
		// The count of changed rows from update is not returned, so callers cannot tell whether
		// any row matched.
		this.database.update(tableName, value, whereClause, whereArgs);
		Logger.logInfo(this.logTag, "update date to " + tableName + " keys: " + value.keySet());
	}
	
	public Cursor queryRecords(String tableName, String whereClause, String[] whereArgs) {
		Cursor cursor;
		try {
			// Passing null for the columns selects every column; "_id DESC" puts the most recently
			// inserted row first, which is why single-row lookups in subclasses get the latest
			// match.
			cursor = this.database.query(tableName, null, whereClause, whereArgs, null, null, "_id DESC");
			if(null == cursor)
				return null;
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logVerbose(this.logTag, "Exception" + e);
			// Any failure in the query yields null rather than an exception, so callers must check
			// for null before reading.
			return null;
		}
		// moveToFirst runs a second time only for the log; it leaves the cursor on the first row,
		// or reports false for an empty result.
		Logger.logInfo(this.logTag, "find date from " + tableName + " result: " + cursor.moveToFirst());
		return cursor;
	}
	
	/**
	 * Example: {"a","b"} gives "('a', 'b')", and an empty or null array gives "('')".
	 */
	public static String formatArgs(String[] values) {
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append("('");
		// The null test in the loop condition makes a null array behave like an empty one; the
		// separator goes after every element except the last.
		for (int i = 0; values != null && i < values.length; i++) {
			if (i == values.length - 1) {
				sbBuffer.append(values[i]);
			} else {
				sbBuffer.append(values[i]);
				sbBuffer.append("', '");
			}
		}
		sbBuffer.append("')");
		return sbBuffer.toString();
	}
	
}
