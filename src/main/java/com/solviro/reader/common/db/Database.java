/*
 * Static wrappers over the one database that DatabaseHelper opens. Reads hand back the raw Cursor
 * and let any SQLite error propagate. Writes catch every exception, print the stack trace and, for
 * SQLite errors, post a long toast on the main thread, so callers never see the exception. Only
 * insert reports failure, through its -1 return.
 */
package com.solviro.reader.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solviro.reader.application.ReaderApplication;

/**
 * 数据库
 * 
 */
public class Database {
	
	/**
	 * The cursor is returned open, so the caller owns it and must close it; an error in the query
	 * is not caught here.
	 */
	public static Cursor findAllBySql(String sql) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		return db.rawQuery(sql, null);
	}
	
	public static Cursor findAllBySql(String sql, String[] args) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
		return db.rawQuery(sql, args);
	}
	
	/**
	 * Returns the new rowid, or -1 on failure: SQLiteDatabase.insert itself returns -1 on error,
	 * and every catch branch leaves code at its initial -1.
	 */
	public static long insert(String table, String nullColumnHack, ContentValues values) {
		long code = -1;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			// The catch order matters: the disk-I/O and full-disk exceptions extend
			// SQLiteException, so they must be caught before it to get their own message.
			code = db.insert(table, nullColumnHack, values);
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			showIOException();
		} catch (SQLiteFullException e) {
			e.printStackTrace();
			showFullException();
		} catch (SQLiteException e) {
			e.printStackTrace();
			showSQLException();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * Failure handling matches insert, but nothing tells the caller the statement failed.
	 */
	public static void execSql(String sql) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.execSQL(sql);
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			showIOException();
		} catch (SQLiteFullException e) {
			e.printStackTrace();
			showFullException();
		} catch (SQLiteException e) {
			e.printStackTrace();
			showSQLException();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The args are bound to the ? placeholders in sql, in order.
	 */
	public static void execSql(String sql, Object[] args) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		try {
			db.execSQL(sql, args);
		} catch (SQLiteDiskIOException e) {
			e.printStackTrace();
			showIOException();
		} catch (SQLiteFullException e) {
			e.printStackTrace();
			showFullException();
		} catch (SQLiteException e) {
			e.printStackTrace();
			showSQLException();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void showIOException() {
		showToast("数据库IO异常");
	}
	
	private static void showFullException() {
		showToast("数据库已满，请清理磁盘空间");
	}
	
	private static void showSQLException() {
		showToast("数据库异常");
	}
	
	/**
	 * Posting to a Handler on the main Looper lets the write methods run on any thread, since a
	 * Toast needs a Looper thread; a new Handler is made for each message.
	 */
	private static void showToast(final String message) {
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	Toast.makeText(ReaderApplication.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
		
	}

}
