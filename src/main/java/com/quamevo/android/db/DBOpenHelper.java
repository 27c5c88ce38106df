/*
 * SQLite helper for the database file hjsg_db at schema version 1, which holds a single
 * filedownlog table of rows with a download path, a thread id and a downloaded length. onCreate
 * builds the table. onUpgrade drops it and rebuilds it by calling onCreate, so any version bump
 * discards every stored row.
 */
package com.quamevo.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevo.android.utils.LogUtil;

/**
 * <p>功能: 数据库</p>
 */
public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = DBOpenHelper.class.getSimpleName();

    private static final String DBNAME = "hjsg_db";
    private static final int DB_VERSION = 1;
	//下载
    private static final String FILE_DOWNLOAD_LOG_TABLE_NAME = "filedownlog";

    private static final String CARETE_FILE_DOWNLOAD_LOG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS filedownlog(id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";
    
    public DBOpenHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// A failure here is printed and swallowed, so the success log below is written even if the
    	// table was not created.
    	try{
    		db.execSQL(CARETE_FILE_DOWNLOAD_LOG_TABLE_SQL);    	
    	}catch (SQLException sqlExcept) {
    		sqlExcept.printStackTrace();
    	}
        
        LogUtil.i(TAG, "===========created database successfully!!!");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    	// The drop must come before onCreate because the create statement uses IF NOT EXISTS and
    	// would otherwise keep the old table as it is.
    	db.execSQL("DROP TABLE IF EXISTS " +FILE_DOWNLOAD_LOG_TABLE_NAME);
        onCreate(db);
        LogUtil.i(TAG, "===========updated database successfully!!!");
    }

}
