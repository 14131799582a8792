/*
 * A SQLiteOpenHelper kept as one instance per process, built lazily from the application instance.
 * The schema version is fixed at 1, so onCreate builds the whole schema the first time the
 * database file is opened. onUpgrade only logs, so raising the version would change no tables.
 * Database calls getInstance for each read and write.
 */
package com.solviro.reader.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.LogUtil;

/**
 * 数据库帮助类
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String TAG = "DatabaseHelper";
	
    /**
     * Lazily created singleton; it is only assigned inside the class lock in getInstance.
     */
    private static DatabaseHelper dbHelper;
    private Context mContext;

    /**
     * 构造函数
     * @param context
     */
    private DatabaseHelper(Context context){
        // The null factory gives default cursors; the version passed here is what drives onCreate,
        // onUpgrade and onDowngrade.
        super(context, Constants.ANDROID_DB_NAME, null, 1);
        mContext = context;
    }
    
    /**
     * 创建数据库表
     */
	public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is new, and it runs inside
        // one transaction, so a failing statement rolls back all the tables. A table added here
        // never reaches an existing install.
        db.execSQL("CREATE TABLE IF NOT EXISTS Book (bookId int, bookName varchar(64), authorId int,  authorName varchar(64), iconUrlSmall varchar(64), " +
        		"updateTime datetime, lastChapterId int, lastChapterName varchar(255), introduce varchar(2000), notifyNum int, followStatus int, bookStatus int, " +
        		"finished int, primary key (bookId))");
        // Keyed by bookId, so each book keeps a single bookmark row.
        db.execSQL("CREATE TABLE IF NOT EXISTS Bookmark (bookId int, chapterId int, position int, createTime datatime, primary key (bookId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS BookContent (bookId int, content BLOB, primary key (bookId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ChapterVisitor (bookId int, chapterId int, createTime datatime, primary key (bookId, chapterId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS LocalMsg (id integer, type int, objectId int, time datatime, str varchar(255), primary key (id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ServerMsg (id integer, type int, time datatime, content BLOB, primary key (id))");
        db.execSQL("CREATE TABLE IF NOT EXISTS BookHistory (bookId int, bookName varchar(64), authorId int,  authorName varchar(64), iconUrlSmall varchar(64), " +
        		"updateTime datetime, lastChapterId int, lastChapterName varchar(255), introduce varchar(2000), notifyNum int, followStatus int, bookStatus int, " +
        						"finished int, readTime INTEGER, primary key (bookId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ChatMessage (msgId int, msgFrom varchar(64), msgTo varchar(64),  msgType varchar(64), msgContent varchar(64), " +
        		"msgIscoming int, msgDate varchar(64), msgIsReaded varchar(64), msgBak1 varchar(64), primary key (msgId))");
        // Unlike the CREATE statements, this ALTER has no existence guard, so it can succeed only
        // once per table; onCreate runs it once on a fresh file.
        db.execSQL("ALTER TABLE Book ADD COLUMN positionInShelf long");
        // Keyed by chapterId alone, so there is one row per chapter rather than one per book.
        db.execSQL("CREATE TABLE IF NOT EXISTS HookedBookmark (bookId int, chapterId int, position int, progress int, createTime datatime, primary key (chapterId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS Comic (bookId int, bookName varchar(64), authorId int,  authorName varchar(64), iconUrlSmall varchar(64), " +
        		"updateTime datetime, lastChapterId int, lastChapterName varchar(255), introduce varchar(2000), notifyNum int, followStatus int, bookStatus int, " +
        		"finished int, positionInShelf long,iconUrlHori varchar(64), lastReadChapterId int, primary key (bookId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS ComicMark (bookId int, chapterId int, position int, createTime datatime, primary key (bookId))");
        // Existing rows and inserts without a bookType get 0.
        db.execSQL("ALTER TABLE BookHistory ADD COLUMN bookType int default 0");
        //搜索框搜索历史记录	
        db.execSQL("CREATE TABLE IF NOT EXISTS SearchHistory (searchName String, searchTime long, primary key (searchName))");
	}
	
	/**
	 * 获取DatabaseHelper类的实例
	 */
    public static DatabaseHelper getInstance()
    {
        // The lock covers both the null check and the construction, so two threads racing here
        // cannot build two helpers.
        synchronized (DatabaseHelper.class)
        {
            if (dbHelper == null)
            {
            	// The application instance is used rather than a caller's context, so the helper
            	// does not hold on to a short-lived Activity.
            	dbHelper = new DatabaseHelper(ReaderApplication.getInstance());
            }
        }
        return dbHelper;
    }
	
	/**
	 * 数据库升级
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; no table is touched on a version increase.
		LogUtil.logd(TAG, "数据库升级...");
	}
	
	 @Override
     public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
     {
         // The default SQLiteOpenHelper.onDowngrade throws SQLiteException, so opening a database
         // with a higher version than 1 fails.
         super.onDowngrade(db, oldVersion, newVersion);
     }

}
