/*
 * Opens the app's SQLite database named by Constant.DATABASE_NAME at version 1. On first creation
 * it builds three tables: temperature readings keyed by monitorId, monitor profiles, and per-day
 * highest temperatures keyed by monitorId.
 */
package business.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import business.util.Constant;

/**
 * 创建表
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper helper = null;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored at a lower version.
	 */
	private static final int DATABASE_VERSION = 1;// 升级

	public DatabaseHelper(Context context) {
		super(context, Constant.DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String TABLE_NAME_TEMPERATURE = "CREATE TABLE IF NOT EXISTS temperature (_id INTEGER PRIMARY KEY AUTOINCREMENT,monitorId int,temp float,date long,type int,status int)";
		String TABLE_NAME_MONITORS = "CREATE TABLE IF NOT EXISTS monitors (_id INTEGER PRIMARY KEY AUTOINCREMENT,templateId int,serverId String,name String,age int,sex int,iconUrl String,lastMonitorDate long,warnTemp String,defaultWarnTemp String,icon int,status int)";
		String TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS = "CREATE TABLE IF NOT EXISTS TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS (_id INTEGER PRIMARY KEY AUTOINCREMENT,monitorId int,temp float,date long)";
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
		// fails, all three are rolled back.
		db.execSQL(TABLE_NAME_TEMPERATURE);
		db.execSQL(TABLE_NAME_MONITORS);
		db.execSQL(TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS);
	}

	/**
	 * Runs only when DATABASE_VERSION exceeds the stored version, and this empty body leaves the
	 * existing tables untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
