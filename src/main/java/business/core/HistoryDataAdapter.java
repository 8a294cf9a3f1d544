/*
 * Copies a stored temperature row's monitor id, date, temperature and type into a new presentation
 * object, one field at a time.
 */
package business.core;

import business.core.obj.PgTemp;
import business.db.obj.DbTemp;

/**
 * 描述：数据适配器
 */
public class HistoryDataAdapter {


    public static PgTemp getPgTemp(DbTemp mDbTemp) {
        PgTemp mPgTemp = new PgTemp();
        mPgTemp.setMonitorId(mDbTemp.getMonitorId());
        mPgTemp.setDate(mDbTemp.getDate());
        mPgTemp.setTemp(mDbTemp.getTemp());
        mPgTemp.setType(mDbTemp.getType());
        return mPgTemp;
    }

}
