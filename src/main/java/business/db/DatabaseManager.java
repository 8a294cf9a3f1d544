/*
 * Stores monitored people, their temperature readings and a table of per-day highest readings in
 * one SQLite database opened through DatabaseHelper. init must be called once with the Application
 * before any other method, because every method asks the helper for the writable database and
 * keeps it in the shared db field. Each reader turns cursor rows into DbThermoMonitor or DbTemp
 * objects by column name and closes the cursor before returning. The max-temperature queries step
 * a start time through fixed hour or day windows and run one query per window. closeDb closes
 * whichever handle the most recent call stored.
 */
package business.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.util.Constant;

import com.google.gson.Gson;
import com.velnozo.ln.Ln;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * The one shared instance, created lazily by getInstance and kept for the life of the process.
     */
    public static DatabaseManager mDatabaseManager;
    private Handler mHandler;
    /**
     * Application context passed to init, which the long-lived singleton can hold without keeping
     * any single screen alive.
     */
    private Context mContext;
    /**
     * Handle from the most recent helper call; each method reassigns it before use, and closeDb
     * closes this one.
     */
    private SQLiteDatabase db;
    /**
     * Null until init runs; every other method dereferences it, so init has to come first.
     */
    private DatabaseHelper helper;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private DatabaseManager() {
    }

    /**
     * Returns the same object on every call and builds it on the first; init must still be called
     * on it before any database work.
     */
    public static final DatabaseManager getInstance() {
        if (mDatabaseManager == null) {
            mDatabaseManager = new DatabaseManager();
        }
        return mDatabaseManager;
    }

    public void init(Application application) {
        mContext = application;
        helper = new DatabaseHelper(mContext);
    }

    /**
     * Inserts all rows in one transaction, so either every row is stored or none is, and returns
     * false when none is. A null or empty list inserts nothing, though the writable database is
     * still opened.
     */
    public boolean insertHistoryDataList(List<DbTemp> dbTemps) {
        long start = System.currentTimeMillis();
        db = helper.getWritableDatabase();
        if (dbTemps != null && !dbTemps.isEmpty()) {
            SQLiteStatement stmt = null;
            try {
                db.beginTransaction();
                // One compiled statement is reused for every row; only the bound values change,
                // and clearBindings after each insert resets them for the next row.
                String sql = "INSERT INTO temperature (monitorId, temp, date, type, status) VALUES (?,?,?,?,?)";
                stmt = db.compileStatement(sql);
                for (DbTemp dbTemp : dbTemps) {
                    // Parameter positions 1 to 5 follow the column order in the SQL text, and all
                    // five are bound as longs.
                    stmt.bindLong(1, dbTemp.getMonitorId());
                    stmt.bindLong(2, dbTemp.getTemp());
                    stmt.bindLong(3, dbTemp.getDate());
                    stmt.bindLong(4, dbTemp.getType());
                    stmt.bindLong(5, dbTemp.getStatus());
                    stmt.executeInsert();
                    stmt.clearBindings();
                }
                // Only reached when every insert succeeded. Any exception skips it, so
                // endTransaction rolls all rows back and the caller is told.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Ln.e("插入数据失败：" + e);
                // A return inside try still runs finally, which closes the statement and ends the
                // transaction without the success mark, so nothing from this batch is stored.
                return false;
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
                try {
                    // Ending the transaction is wrapped on its own, so a failure here is logged
                    // rather than thrown, and the method can still return true.
                    db.endTransaction();
                } catch (Exception e) {
                    Ln.e(e);
                }
            }
            // Logged only when a non-empty list was given; the time counts from before the
            // database was opened.
            Ln.d("DatabaseManager:想数据库中插入数据:" + "共耗时 " + (System.currentTimeMillis() - start) + " 毫秒");
        }
        return true;
    }

    public int insertMonitor(DbThermoMonitor dbThermoMonitor) {
        long startTime = System.currentTimeMillis();
        // The whole object is serialised with Gson only for the debug log.
        Ln.d("Insert People:" + new Gson().toJson(dbThermoMonitor));
        db = helper.getWritableDatabase();
        // These keys must match the monitor table's column names; defaultWarnTemp takes the string
        // form from getDefaultWarnTempStr.
        ContentValues values = new ContentValues();
        values.put("templateId", dbThermoMonitor.getTemplateId());
        values.put("serverId", dbThermoMonitor.getServerId());
        values.put("iconUrl", dbThermoMonitor.getIconUrl());
        values.put("name", dbThermoMonitor.getName());
        values.put("age", dbThermoMonitor.getAge());
        values.put("sex", dbThermoMonitor.getSex());
        values.put("lastMonitorDate", dbThermoMonitor.getLastMonitorDate());
        values.put("warnTemp", dbThermoMonitor.getWarnTemp());
        values.put("defaultWarnTemp", dbThermoMonitor.getDefaultWarnTempStr());
        values.put("status", dbThermoMonitor.getStatus());
        values.put("icon", dbThermoMonitor.getIcon());
        // SQLiteDatabase.insert returns the new row id, or -1 when the row is not stored, and the
        // cast keeps the low 32 bits. deleteMonitor, updateMonitor and queryMonitorsByID match
        // this id against _id.
        int monitorId = (int) db.insert(Constant.TABLE_NAME_MONITOR, null, values);
        Ln.d("MonitorModule:向数据库中插入监测人" + (System.currentTimeMillis() - startTime) + "毫秒");
        return monitorId;
    }

    public void deleteMonitor(int monitorId) {
        db = helper.getWritableDatabase();
        String[] args = {String.valueOf(monitorId)};
        // Deletes only the monitor row, matched by its _id; temperature rows that carry this
        // monitorId are not touched here.
        db.delete(Constant.TABLE_NAME_MONITOR, "_id=?", args);
    }

    /**
     * Overwrites every stored column except _id with the object's values, matched by getMonitorId.
     * The row count from update is ignored, so the method returns true even when no row matched.
     */
    public boolean updateMonitor(DbThermoMonitor dbThermoMonitor) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", dbThermoMonitor.getName());
        values.put("age", dbThermoMonitor.getAge());
        values.put("sex", dbThermoMonitor.getSex());
        values.put("warnTemp", dbThermoMonitor.getWarnTemp());
        values.put("templateId", dbThermoMonitor.getTemplateId());
        values.put("serverId", dbThermoMonitor.getServerId());
        values.put("iconUrl", dbThermoMonitor.getIconUrl());
        values.put("lastMonitorDate", dbThermoMonitor.getLastMonitorDate());
        values.put("defaultWarnTemp", dbThermoMonitor.getDefaultWarnTempStr());
        values.put("status", dbThermoMonitor.getStatus());
        values.put("icon", dbThermoMonitor.getIcon());
        db.update(Constant.TABLE_NAME_MONITOR, values, "_id = ?", new String[]{String.valueOf(dbThermoMonitor.getMonitorId())});
        return true;
    }

    public List<DbThermoMonitor> queryAllMonitor() {
        db = helper.getWritableDatabase();
        List<DbThermoMonitor> lists = new ArrayList<>();
        // Rows whose status is 3 are left out; every other status is returned.
        String sql = "select * from monitors where status != 3";
        Cursor cursor = db.rawQuery(sql, null);
        DbThermoMonitor dbThermoMonitor;
        while (cursor.moveToNext()) {
            dbThermoMonitor = new DbThermoMonitor();
            // Each field is read by column name, so the column order of select * does not matter.
            dbThermoMonitor.setMonitorId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbThermoMonitor.setTemplateId(cursor.getInt(cursor.getColumnIndex("templateId")));
            dbThermoMonitor.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
            dbThermoMonitor.setName(cursor.getString(cursor.getColumnIndex("name")));
            dbThermoMonitor.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            dbThermoMonitor.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            dbThermoMonitor.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            dbThermoMonitor.setLastMonitorDate(cursor.getLong(cursor.getColumnIndex("lastMonitorDate")));
            dbThermoMonitor.setWarnTemp(cursor.getInt(cursor.getColumnIndex("warnTemp")));
            dbThermoMonitor.setDefaultWarnTemp(cursor.getString(cursor.getColumnIndex("defaultWarnTemp")));
            dbThermoMonitor.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            dbThermoMonitor.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
            lists.add(dbThermoMonitor);
        }
        cursor.close();
        return lists;
    }

    /**
     * Always returns an object: when no row has this id it is a fresh DbThermoMonitor with default
     * field values, so callers cannot test the result for null.
     */
    public DbThermoMonitor queryMonitorsByID(int monitorId) {
        Ln.d("queryMonitorsByID:id:" + monitorId);
        DbThermoMonitor dbThermoMonitor;
        db = helper.getWritableDatabase();
        // The int id is written straight into the SQL text, so it can only add digits and a sign.
        String sql = "select * from monitors where _id = " + monitorId;
        Cursor cursor = db.rawQuery(sql, null);
        dbThermoMonitor = new DbThermoMonitor();
        // Only the first matching row, if any, is read.
        if (cursor.moveToNext()) {
            dbThermoMonitor.setMonitorId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbThermoMonitor.setTemplateId(cursor.getInt(cursor.getColumnIndex("templateId")));
            dbThermoMonitor.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
            dbThermoMonitor.setName(cursor.getString(cursor.getColumnIndex("name")));
            dbThermoMonitor.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            dbThermoMonitor.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            dbThermoMonitor.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            dbThermoMonitor.setLastMonitorDate(cursor.getLong(cursor.getColumnIndex("lastMonitorDate")));
            dbThermoMonitor.setWarnTemp(cursor.getInt(cursor.getColumnIndex("warnTemp")));
            dbThermoMonitor.setDefaultWarnTemp(cursor.getString(cursor.getColumnIndex("defaultWarnTemp")));
            dbThermoMonitor.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            dbThermoMonitor.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
        }
        cursor.close();
        Ln.d("DatabaseManager:dbTheimoMonitor:" + dbThermoMonitor.toString());
        return dbThermoMonitor;
    }

    /**
     * Returns every monitor whose status is exactly this value, in database row order, or an empty
     * list when none match.
     */
    public List<DbThermoMonitor> queryMonitors(int status) {
        db = helper.getWritableDatabase();
        String sql = "select * from monitors where status = " + status;
        Cursor cursor = db.rawQuery(sql, null);
        DbThermoMonitor dbThermoMonitor = null;
        List<DbThermoMonitor> lists = new ArrayList<DbThermoMonitor>();
        while (cursor.moveToNext()) {
            dbThermoMonitor = new DbThermoMonitor();
            dbThermoMonitor.setMonitorId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbThermoMonitor.setTemplateId(cursor.getInt(cursor.getColumnIndex("templateId")));
            dbThermoMonitor.setServerId(cursor.getString(cursor.getColumnIndex("serverId")));
            dbThermoMonitor.setName(cursor.getString(cursor.getColumnIndex("name")));
            dbThermoMonitor.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            dbThermoMonitor.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            dbThermoMonitor.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
            dbThermoMonitor.setLastMonitorDate(cursor.getLong(cursor.getColumnIndex("lastMonitorDate")));
            dbThermoMonitor.setWarnTemp(cursor.getInt(cursor.getColumnIndex("warnTemp")));
            dbThermoMonitor.setDefaultWarnTemp(cursor.getString(cursor.getColumnIndex("defaultWarnTemp")));
            dbThermoMonitor.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            dbThermoMonitor.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
            lists.add(dbThermoMonitor);
        }
        cursor.close();
        return lists;
    }

    /**
     * Returns one monitor's readings that have one status value, with no ORDER BY.
     */
    public List<DbTemp> queryTemps(int monitorId, int status) {
        db = helper.getWritableDatabase();
        String sql = "select * from temperature where monitorId = " + monitorId + " and status = " + status;
        Cursor cursor = db.rawQuery(sql, null);
        DbTemp dbTemp = null;
        List<DbTemp> lists = new ArrayList<>();
        // temp is stored as an int in tenths of a degree; ThermoAdapter divides it by 10, so 365
        // stands for 36.5.
        while (cursor.moveToNext()) {
            dbTemp = new DbTemp();
            dbTemp.setTempId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbTemp.setMonitorId(cursor.getInt(cursor.getColumnIndex("monitorId")));
            dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("temp")));
            dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            dbTemp.setType(cursor.getInt(cursor.getColumnIndex("type")));
            dbTemp.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            lists.add(dbTemp);
        }
        cursor.close();
        return lists;
    }

    /**
     * Inserts a single row outside any transaction; the new row id is not passed back to the
     * caller.
     */
    public void insertTemp(DbTemp dbTemp) {
        long startTime = System.currentTimeMillis();
        Ln.d("Insert Temp:" + new Gson().toJson(dbTemp));
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("monitorId", dbTemp.getMonitorId());
        values.put("temp", dbTemp.getTemp());
        values.put("date", dbTemp.getDate());
        values.put("type", dbTemp.getType());
        values.put("status", dbTemp.getStatus());
        db.insert(Constant.TABLE_NAME_TEMP, null, values);
        Ln.d("MonitorModule:向数据库中插入数据" + (System.currentTimeMillis() - startTime) + "毫秒");
    }

    /**
     * Only the status column changes, matched by getTempId, which is the _id read back by the
     * query methods. The method returns true regardless of how many rows matched.
     */
    public boolean updateTemp(DbTemp dbTemp) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", dbTemp.getStatus());
        db.update(Constant.TABLE_NAME_TEMP, values, "_id = ?", new String[]{String.valueOf(dbTemp.getTempId())});
        return true;
    }

    /**
     * Returns all of the monitor's readings, of any status, in row order.
     */
    public List<DbTemp> queryAllTemps(int monitorId) {
        db = helper.getWritableDatabase();
        String sql = "select * from temperature where monitorId = " + monitorId;
        Cursor cursor = db.rawQuery(sql, null);
        DbTemp dbTemp = null;
        List<DbTemp> lists = new ArrayList<DbTemp>();
        while (cursor.moveToNext()) {
            dbTemp = new DbTemp();
            dbTemp.setTempId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbTemp.setMonitorId(cursor.getInt(cursor.getColumnIndex("monitorId")));
            dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("temp")));
            dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            dbTemp.setType(cursor.getInt(cursor.getColumnIndex("type")));
            dbTemp.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            lists.add(dbTemp);
        }
        cursor.close();
        return lists;
    }

    public List<DbTemp> queryOneDayTemps(int monitorId, long startDate, long endDate) {
        db = helper.getWritableDatabase();
        // Both bounds are inclusive, and rows come back oldest first.
        String sql = "select * from temperature where monitorId = " + monitorId + " and date >= " + startDate + " and date <= " + endDate + " order by date asc";
        Ln.d("查询　sqlStr:" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        DbTemp dbTemp = null;
        List<DbTemp> lists = new ArrayList<DbTemp>();
        while (cursor.moveToNext()) {
            dbTemp = new DbTemp();
            dbTemp.setTempId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbTemp.setMonitorId(cursor.getInt(cursor.getColumnIndex("monitorId")));
            dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("temp")));
            dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            dbTemp.setType(cursor.getInt(cursor.getColumnIndex("type")));
            dbTemp.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            lists.add(dbTemp);
        }
        cursor.close();
        return lists;
    }

    /**
     * summary:  查询一个月内每天的最高温度列表
     */
    public List<DbTemp> queryMonthEveryDayTemps(int monitorId, long starTime, long endTime) {
        db = helper.getWritableDatabase();
        List<DbTemp> highestTemps = new ArrayList<>();
        // One day in milliseconds is 24*60*60*1000 = 86,400,000, which fits in an int, so the
        // product does not overflow before it widens to long.
        long everyDayTime = 24 * 60 * 60 * 1000;
        DbTemp dbTemp = null;
        // Steps from starTime in one-day windows while the window start is before endTime. For
        // example, start 0 and end 172,800,000 give two queries, over [0, 86,400,000] and
        // [86,400,000, 172,800,000]. Both ends are inclusive, so a reading that falls exactly on a
        // boundary counts in both neighbouring days.
        while (starTime < endTime) {
            // max() with no GROUP BY makes SQLite return exactly one row even when nothing
            // matches, with max_temp NULL. The bare date column then comes from the row that holds
            // the maximum.
            String sql = "select max(temp) as max_temp,date from temperature where monitorId = " + monitorId + " and date >= " + starTime + " and date <= " + (starTime + everyDayTime);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                dbTemp = new DbTemp();
                dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("max_temp")));
                dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                Ln.d("queryMonthEveryDayTemps:dbTemp:" + dbTemp.toString());
                // A window with no readings gives a NULL maximum, which Android's cursor reads as
                // 0, so that day is skipped. A stored reading of exactly 0 is skipped the same
                // way, and the result can therefore have fewer entries than days.
                if (cursor.getInt(cursor.getColumnIndex("max_temp")) != 0) {
                    highestTemps.add(dbTemp);
                }
            }
            // Each window opens its own cursor and closes it before the next query.
            starTime += everyDayTime;
            cursor.close();
        }
        Ln.d("queryMonthEveryDayTemps:highestTemps:" + highestTemps.toString());
        return highestTemps;
    }

    /**
     * summary: 查询一天内每小时的最高温度
     */
    public List<DbTemp> queryOneDayEveryHourTemps(int monitorId, long starTime, long endTime) {
        // One hour is 3,600,000 ms; the loop below walks hourly windows the same way the daily
        // version walks days.
        long everyHourTime = 60 * 60 * 1000;
        db = helper.getWritableDatabase();
        DbTemp dbTemp = null;
        List<DbTemp> highestTemps = new ArrayList<>();
        while (starTime < endTime) {
            String sql = "select max(temp) as max_temp,date from temperature where monitorId = " + monitorId + " and date >= " + starTime + " and date <= " + (starTime + everyHourTime);
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                // The maximum is read as a float for the emptiness test and stored as an int; both
                // reads turn NULL into 0.
                float dbMaxTemp = cursor.getFloat(cursor.getColumnIndex("max_temp"));
                dbTemp = new DbTemp();
                dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("max_temp")));
                dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                // An empty hour yields 0 and is dropped, so gaps in the list have to be found from
                // the dates rather than the positions.
                if (dbMaxTemp != 0) {
                    highestTemps.add(dbTemp);
                }
            }
            starTime += everyHourTime;
            cursor.close();
        }
        return highestTemps;
    }

    /**
     * summary: 查询每天的最高体温是多少
     */
    public DbTemp queryMonthOneDayHighestTemp(int monitorId, long starTime) {
        // Used only for the timing log; the queried window starts at the parameter starTime.
        long startTime = System.currentTimeMillis();
        long everyDayTime = 24 * 60 * 60 * 1000;
        db = helper.getWritableDatabase();
        // Created before the query, so when there are no readings the aggregate row leaves temp
        // and date at 0 and this object is still returned.
        DbTemp dbTemp = new DbTemp();
        // Uses the same inclusive one-day window as queryMonthEveryDayTemps, but for a single day.
        String sql = "select max(temp) as max_temp , date from temperature where monitorId = " + monitorId + " and date >= " + starTime + " and date <= " + (starTime + everyDayTime);
        Ln.d("查询　sqlStr：" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToNext()) {
            dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("max_temp")));
            dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            Ln.d("queryMonthOneDayHighestTemp:dbTemp:" + dbTemp.toString());
        }
        cursor.close();
        Ln.d("queryMonthTempCostTime:" + (System.currentTimeMillis() - startTime));
        return dbTemp;
    }

    /**
     * summary: 将每天的最高体温放入新的数据库
     */
    public void insertTempToMonthEveryDayHighestTemps(List<DbTemp> listsTemp) {
        // Each row is a separate insert outside any transaction. Only monitorId, temp and date are
        // written, so type and status are left unset.
        db = helper.getWritableDatabase();
        for (DbTemp dbTemp : listsTemp) {
            Ln.d("Insert Temp:" + new Gson().toJson(dbTemp));
            ContentValues values = new ContentValues();
            values.put("monitorId", dbTemp.getMonitorId());
            values.put("temp", dbTemp.getTemp());
            values.put("date", dbTemp.getDate());
            db.insert(Constant.TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS, null, values);
        }
    }

    /**
     * Summary: 根据monitorId,date取出每日最高体温表中每一天的最高体温
     */
    public List<DbTemp> queryMonthEveryDayHighestTempsByOtherDb(int monitorId, long startDate, long endDate) {
        db = helper.getWritableDatabase();
        // Bounds are inclusive and results run oldest first. type and status are read back,
        // although insertTempToMonthEveryDayHighestTemps writes neither.
        String sql = "select * from TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS where monitorId = " + monitorId + " and date >= " + startDate + " and date <= " + endDate + " order by date asc";
        Ln.d("查询　sqlStr:" + sql);
        Cursor cursor = db.rawQuery(sql, null);
        DbTemp dbTemp;
        List<DbTemp> lists = new ArrayList<>();
        while (cursor.moveToNext()) {
            dbTemp = new DbTemp();
            dbTemp.setTempId(cursor.getInt(cursor.getColumnIndex("_id")));
            dbTemp.setMonitorId(cursor.getInt(cursor.getColumnIndex("monitorId")));
            dbTemp.setTemp(cursor.getInt(cursor.getColumnIndex("temp")));
            dbTemp.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            dbTemp.setType(cursor.getInt(cursor.getColumnIndex("type")));
            dbTemp.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            lists.add(dbTemp);
        }
        cursor.close();
        return lists;
    }

    /**
     * Closes the handle stored by the most recent call; the next method reopens a database through
     * the helper.
     */
    public void closeDb() {
        db.close();
    }

    /**
     * Empties all three tables but keeps them. The three deletes run as separate statements, not
     * as one transaction.
     */
    public void clearDb() {
        db = helper.getWritableDatabase();
        db.delete(Constant.TABLE_NAME_TEMP, null, null);
        db.delete(Constant.TABLE_NAME_MONITOR, null, null);
        db.delete(Constant.TABLE_NAME_MONTH_EVERY_DAY_HIGHEST_TEMPS, null, null);
    }
}
