/*
 * Answers history queries about temperature readings for one monitor. Each query turns calendar
 * arguments into a millisecond range with BusinessUtil.getLongTime, fetches DbTemp rows from the
 * DatabaseManager held in a static field, and converts them to PgTemp through HistoryDataAdapter.
 * init must run before any query because it fills that field; getInstance creates one shared
 * instance on first use and does not call init. The module also stores the currently selected
 * monitor, splits one day's readings into type 0 and type 1 segments, and runs the
 * highest-temperature lookup on a single background thread that reports to a listener.
 */
package business.core;

import android.app.Application;
import android.content.Context;

import business.core.obj.HistoryDetails;
import business.core.obj.PgMonitor;
import business.core.obj.PgTemp;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.util.BusinessUtil;

import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 描述：体温历史数据模块
 */
public class HistoryDataModule {

    /**
     * Filled by init. getInstance passes it to the constructor, which neither stores nor uses it.
     */
    private static Context mContext;
    /**
     * Null until init runs. Each query method dereferences it, so a query made before init throws
     * NullPointerException.
     */
    private static DatabaseManager mDatabaseManager;

    private static HistoryDataModule mHistoryDataModule;
    /**
     * The constructor is private and getInstance hands out one shared instance, so this selection
     * is effectively shared across callers. It stays null until setHistoryMonitor is called.
     */
    private PgMonitor mPgMonitor;

    /**
     * Runs asynchronous highest-temperature requests one at a time, in the order they are
     * submitted.
     */
    private Executor mThreadPool = Executors.newSingleThreadExecutor();

    private HistoryDataModule(Context context) {

    }

    /**
     * The first call creates the instance and later calls return that same object. Callers still
     * need init for the database field.
     */
    public static HistoryDataModule getInstance() {

        if (mHistoryDataModule == null) {
            mHistoryDataModule = new HistoryDataModule(mContext);
        }
        return mHistoryDataModule;
    }

    public void init(Application application) {
        mContext = application;
        mDatabaseManager = DatabaseManager.getInstance();
    }

    /**
     * 选择监护人
     *
     * @param mPgMonitor
     */
    public void setHistoryMonitor(PgMonitor mPgMonitor) {
        Ln.d("选择当前监护人：" + mPgMonitor);
        // Stores the reference as given, so passing null clears the selection.
        this.mPgMonitor = mPgMonitor;
    }

    /**
     * 获取当前监护人
     *
     * @return
     */
    public PgMonitor getHistoryMonitor() {
        Ln.d("获取当前监护人:" + mPgMonitor);
        return mPgMonitor;
    }

    /**
     * 获取一天的数据
     *
     * @param monitorId
     * @param year
     * @param month
     * @param date
     */
    public List<PgTemp> getOneDayTemps(int monitorId, int year, int month, int date) {
        // Start time used only to log how long the query and conversion took.
        long t1 = System.currentTimeMillis();
        long starTime = BusinessUtil.getLongTime(year, month, date);
        // The end boundary is computed from date + 1, so the range covers a single day.
        // queryOneDayTemps decides whether that boundary itself is included.
        long endTime = BusinessUtil.getLongTime(year, month, date + 1);
        List<DbTemp> mDbTemps = mDatabaseManager.queryOneDayTemps(monitorId, starTime, endTime);
        List<PgTemp> mPgTemps = new ArrayList<PgTemp>();
        for (DbTemp mDbTemp : mDbTemps) {
            PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(mDbTemp);
            mPgTemps.add(mPgTemp);
        }
        Ln.d("getOneDateDetailsTempsCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTemps;
    }

    /**
     * 获取儿保一段时间内的数据
     *
     * @param monitorId
     * @param startTime
     * @param endTime
     */
    public List<PgTemp> getChildCareTemps(int monitorId, long startTime, long endTime) {
        long t1 = System.currentTimeMillis();
        // Reuses the one-day query with the caller's own range, so the span can be any length. No
        // calendar conversion happens here.
        List<DbTemp> mDbTemps = mDatabaseManager.queryOneDayTemps(monitorId, startTime, endTime);
        List<PgTemp> mPgTemps = new ArrayList<PgTemp>();
        for (DbTemp mDbTemp : mDbTemps) {
            PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(mDbTemp);
            mPgTemps.add(mPgTemp);
        }
        Ln.d("getOneDateDetailsTempsCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTemps;
    }

    /**
     * 获取一天详细数据
     *
     * @param monitorId
     * @param year
     * @param month
     * @param date
     * @return
     */
    public List<HistoryDetails> getOneDateDetailsTemps(int monitorId, int year, int month, int date) {

        long t1 = System.currentTimeMillis();

        long starTime = BusinessUtil.getLongTime(year, month, date);
        long endTime = BusinessUtil.getLongTime(year, month, date + 1);
        List<DbTemp> mDbTemps = mDatabaseManager.queryOneDayTemps(monitorId, starTime, endTime);
        // Used only to log each row's time while debugging.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
        List<HistoryDetails> mPgTempsDetails = new ArrayList<HistoryDetails>();

        /**
         * 处于脱落状态时不设置当前监护人信息
         * 处于佩带状态时才设置当前监护人详细信息
         */
        List<PgTemp> mPgTemps = new ArrayList<PgTemp>();
        /**
         * 0 佩带
         * 1 脱落
         * 2 别的值
         */
        int lastMonitorState = 2;
        // Walks the rows in query order. Consecutive type 1 rows are collected into one group, and
        // each type 0 row gets its own entry. Example: types 1,1,0,1 give a type 1 entry holding
        // the first two readings, a type 0 entry for the third, and a type 1 entry holding the
        // fourth. Rows of any other type are skipped and leave lastMonitorState unchanged.
        for (DbTemp mDbTemp : mDbTemps) {
            PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(mDbTemp);

            Ln.d("getOneDateDetailsTemp Time:" + mSimpleDateFormat.format(mDbTemp.getDate()));

            // A type 0 row first flushes any pending type 1 group, so the group appears before
            // this reading in the output.
            if (mPgTemp.getType() == 0) {
                /**
                 * 添加一个脱落状态的HistoryDetails
                 */
                if (lastMonitorState == 1) {
                    HistoryDetails mHistoryDetails = new HistoryDetails();
                    List<PgTemp> mPgTempsNew = new ArrayList<PgTemp>();
                    // Copies the pending list because mPgTemps is cleared and reused right after.
                    // Without the copy, the stored entry would end up empty.
                    mPgTempsNew.addAll(mPgTemps);
                    mHistoryDetails.setPgTemp(null);
                    mHistoryDetails.setPgTemps(mPgTempsNew);
                    mHistoryDetails.setType(1);
                    mPgTempsDetails.add(mHistoryDetails);
                    mPgTemps.clear();
                }
                /**
                 * 添加一个佩戴状态的HistoryDetails
                 */
                HistoryDetails mHistoryDetails = new HistoryDetails();
                // A type 0 entry carries its single reading in pgTemp and leaves the list null.
                // Type 1 entries do the opposite.
                mHistoryDetails.setPgTemp(mPgTemp);
                mHistoryDetails.setPgTemps(null);
                mHistoryDetails.setType(0);
                mPgTempsDetails.add(mHistoryDetails);
                lastMonitorState = 0;
            } else if (mPgTemp.getType() == 1) {
                // Buffered until the next type 0 row or the end of the loop flushes it.
                mPgTemps.add(mPgTemp);
                lastMonitorState = 1;
            }
        }
        // Flushes a type 1 group still pending when the rows run out; otherwise readings after the
        // last type 0 row would be lost.
        if (lastMonitorState == 1) {
            /**
             * 添加一个脱落状态的HistoryDetails
             */
            HistoryDetails mHistoryDetails = new HistoryDetails();
            List<PgTemp> mPgTempsNew = new ArrayList<PgTemp>();
            mPgTempsNew.addAll(mPgTemps);
            mHistoryDetails.setPgTemp(null);
            mHistoryDetails.setPgTemps(mPgTempsNew);
            mHistoryDetails.setType(1);
            mPgTempsDetails.add(mHistoryDetails);
            mPgTemps.clear();
        }
        Ln.d("getOneDateDetailsTempsCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTempsDetails;
    }

    /**
     * 查询一个月的每一天的温度
     *
     * @param monitorId
     * @param year
     * @param month
     * @return
     */
    public List<PgTemp> getMonthEveryDayTemps(int monitorId, int year, int month) {

        long t1 = System.currentTimeMillis();

        // The month range runs from day 1 of month to day 1 of month + 1. getLongTime is relied on
        // to handle month values past the year's end.
        long starTime = BusinessUtil.getLongTime(year, month, 1);
        long endTime = BusinessUtil.getLongTime(year, month + 1, 1);

        // Any per-day grouping is done by queryMonthEveryDayTemps; this method only converts and
        // logs the rows.
        List<DbTemp> mDbTemps = mDatabaseManager.queryMonthEveryDayTemps(monitorId, starTime, endTime);
        List<PgTemp> mPgTemps = new ArrayList<PgTemp>();
        for (DbTemp mDbTemp : mDbTemps) {
            Ln.d("getMonthEveryDayTemps:dbTemps.size():" + mDbTemps.size() + ",dbTemp:" + mDbTemp.toString());
            PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(mDbTemp);
            Ln.d("getMonthEveryDayTemps:pgTemp:" + mPgTemp.toString());
            mPgTemps.add(mPgTemp);
        }
        Ln.d("getMonthEveryDayTemps：getMonthEveryDayTempsCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTemps;
    }

    /**
     * 获取一天每个小时的平均数据
     *
     * @param monitorId
     * @param year
     * @param month
     * @param date
     * @return
     */
    public List<PgTemp> getOneDayEveryHourTemps(int monitorId, int year, int month, int date) {
        long t1 = System.currentTimeMillis();
        long starTime = BusinessUtil.getLongTime(year, month, date);
        long endTime = BusinessUtil.getLongTime(year, month, date + 1);
        // Hourly averaging, if any, happens in queryOneDayEveryHourTemps; the rows are only
        // converted here.
        List<DbTemp> dbTemp = mDatabaseManager.queryOneDayEveryHourTemps(monitorId, starTime, endTime);
        Ln.d("getOneDayEveryHourTemps:dbTemp:" + dbTemp.toString());
        List<PgTemp> mPgTemps = new ArrayList<PgTemp>();
        for (DbTemp mDbTemp : dbTemp) {
            Ln.d("getOneDayEveryHourTempsCostTime:dbTemp:" + mDbTemp.toString());
            PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(mDbTemp);
            mPgTemps.add(mPgTemp);
        }
        Ln.d("getOneDayEveryHourTempsCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTemps;
    }

    /**
     * 根据年月日异步获取这一天的最高温度
     *
     * @param monitorId
     * @param year
     * @param month
     * @param date
     * @param listener
     */
    public void getMonthOneDayHighestTempAsync(final int monitorId, final int year, final int month, final int date,
                                               final OnGetTempListener listener) {
        // A result goes to onGet; a failure is logged in onException and handed to onError.
        SafeAsyncTask<PgTemp> mSafeAsyncTask = new SafeAsyncTask<PgTemp>() {

            @Override
            public PgTemp call() throws Exception {
                return getMonthOneDayHighestTemp(monitorId, year, month, date);
            }

            @Override
            protected void onException(Exception exception) throws RuntimeException {
                Ln.e(exception);
                listener.onError(exception.getMessage());
            }

            @Override
            protected void onSuccess(PgTemp pgTemp) throws Exception {
                listener.onGet(pgTemp);
            }
        };
        // future() wraps the task so the single-thread executor can run it. Requests queue behind
        // one another, and each outcome reaches the listener through onSuccess or onException.
        mThreadPool.execute(mSafeAsyncTask.future());
    }

    /**
     * Synchronous lookup. It can be called directly or through the async wrapper above.
     */
    public PgTemp getMonthOneDayHighestTemp(final int monitorId, final int year, final int month, final int date) {
        long t1 = System.currentTimeMillis();
        long starTime = BusinessUtil.getLongTime(year, month, date);
        // Only the day's start time is passed, so the query itself sets how far the day extends.
        DbTemp dbTemp = mDatabaseManager.queryMonthOneDayHighestTemp(monitorId, starTime);
        // A null row from the query would throw here. On the async path that exception reaches
        // listener.onError.
        PgTemp mPgTemp = HistoryDataAdapter.getPgTemp(dbTemp);
        Ln.d("getMonthOneDayHighestTemp:dbTemp:" + dbTemp.toString() + ",pgTemp:" + mPgTemp.toString());
        Ln.d("getMonthOneDayHighestTempCostTime:" + (System.currentTimeMillis() - t1) + "毫秒");
        return mPgTemp;
    }

    /**
     * Receives the outcome of getMonthOneDayHighestTempAsync: onGet gets the converted reading,
     * and onError gets the exception's message.
     */
    public interface OnGetTempListener {
        void onGet(PgTemp mPgTemp);

        void onError(String message);
    }

    public void clearData() {
        // Goes through DatabaseManager.getInstance() rather than the field set by init. The
        // selected monitor is left unchanged.
        DatabaseManager.getInstance().clearDb();
    }

}
