/*
 * Manages the people being monitored. It keeps a current monitor in memory and its id in shared
 * preferences, and turns database rows into view objects through MonitorAdapter. It inserts, edits
 * and marks people deleted in the local database, and after each change asks Uploader to sync with
 * the server. Lists can be merged with built-in template people. A nested background task
 * downloads the server's person list and then each person's past year of temperatures, which it
 * stores locally. init must run before any other method, since the context and database manager
 * are only set there.
 */
package business.core;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import business.core.obj.DefaultWarnTemp;
import business.core.obj.PgMonitor;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.net.Uploader;
import business.net.obj.GetPersonHistoryData;
import business.net.obj.GetPersonList;
import business.net.obj.NetMeasureTemperaturePoint;
import business.net.obj.NetPerson;
import business.util.Constant;
import business.util.MyGson;
import business.util.SPreferences;
import business.util.Template;

import com.velnozo.base_task.SafeAsyncTask;
import com.velnozo.ln.Ln;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MonitorModule {

    private static MonitorModule mMonitorModule = null;
    private PgMonitor mPgMonitor;
    /**
     * These are static and set only in init; the static nested task reads mDatabaseManager
     * directly, so init must have run before that task starts.
     */
    private static Context mContext;
    private static DatabaseManager mDatabaseManager;

    private Uploader mUploader;
    private DbThermoMonitor mSelectMonitor;

    /**
     * The context argument is ignored; all state is filled in later by init.
     */
    private MonitorModule(Context context) {

    }

    /**
     * Lazily creates the single instance with no locking; mContext may still be null at this
     * point, which is harmless because the constructor ignores it.
     */
    public static MonitorModule getInstance() {
        if (mMonitorModule == null) {
            mMonitorModule = new MonitorModule(mContext);
        }
        return mMonitorModule;
    }

    /**
     * Sets the application context, a fresh Uploader and the database manager; call
     * getInstance().init(...) once at startup, before other methods.
     */
    public void init(Application application) {
        mContext = application;
        mUploader = new Uploader();
        mDatabaseManager = DatabaseManager.getInstance();
    }

    // 设置当前监测人
    public void setCurrentMonitor(PgMonitor mPgMonitor) {
        this.mPgMonitor = mPgMonitor;

        // A saved id of 0 means no current monitor, so a null monitor or one without a database id
        // clears the stored value.
        if (this.mPgMonitor == null || this.mPgMonitor.getMonitorId() == 0) {
            SPreferences.putInt(mContext, Constant.SP_MONITOR_ID, 0);
        } else {
            SPreferences.putInt(mContext, Constant.SP_MONITOR_ID, this.mPgMonitor.getMonitorId());
        }
    }

    // 获得当前监测人
    public PgMonitor getCurrentMonitor() {
        int monitorId = SPreferences.getInt(mContext, Constant.SP_MONITOR_ID, 0);
        Ln.d("getCurrentMonitor:monitorId:" + monitorId);


        if (mPgMonitor  == null) {
            Ln.d("getCurrentMonitor:mPgMonitor == null");
        }

        // 从数据库重新读取已保存的监测人, also after a restart that left none in memory
        if ((mPgMonitor == null || mPgMonitor.getMonitorId() != 0) && monitorId != 0) {
            return getPgMonitor(monitorId);
        }
        return mPgMonitor;
    }

    /**
     * Reads the row by local id and adapts it to a PgMonitor; the result depends on what the
     * adapter does with a missing row.
     */
    public PgMonitor getPgMonitor(int monitorId) {
        DbThermoMonitor dbThermoMonitor = mDatabaseManager.queryMonitorsByID(monitorId);
        PgMonitor pgMonitor = MonitorAdapter.getPgMonitor(dbThermoMonitor);
        return pgMonitor;
    }

    /**
     * 获取监测人的预警信息
     * */
    private List<DefaultWarnTemp> getWarningSettingList(int age) {

        // Both lists come from MonitoringModule; the switch list is read by the same index, so it
        // must be at least as long as the age-based temperature list.
        List<Integer> warningSwitchStatusList = MonitoringModule.getInstance().getWarningSwitchStatusList();
        List<Integer> warningTemps = MonitoringModule.getInstance().getDefaultWarnTemperature(age);

        List<DefaultWarnTemp> warningSettingList = new ArrayList<DefaultWarnTemp>();
        // Entries get 1-based indexes: three temperatures a, b, c become index 1, 2, 3, each
        // carrying the switch status at positions 0, 1, 2.
        for (int i = 0;i<warningTemps.size();i++) {
            DefaultWarnTemp defaultWarnTemp = new DefaultWarnTemp();
            defaultWarnTemp.setIndex(i + 1);
            defaultWarnTemp.setDefaultWarnTemp(warningTemps.get(i));
            defaultWarnTemp.setNotify(warningSwitchStatusList.get(i));

            warningSettingList.add(defaultWarnTemp);
        }

        return warningSettingList;
    }

    /**
     * 插入监测人
     * @param iconUrl 监测人头像
     * @param name 监测人姓名
     * @param age 监测人年龄
     * @param sex 监测人性别
     * @param templateId 监测人选择的模板id
     */
    public PgMonitor insertMonitor(String iconUrl, String name, int age, int sex, int templateId) {
        // 插入Monitor到数据库中
        DbThermoMonitor mDbThermoMonitor = new DbThermoMonitor();

        List<DefaultWarnTemp> defaultWarnTempList = new ArrayList<DefaultWarnTemp>();

        List<Integer> warningTemps = MonitoringModule.getInstance().getDefaultWarnTemperature(age);

        // New people start with every warning turned on (notify 1), unlike updateMonitor, which
        // copies the current switch states.
        for (int i = 0;i<warningTemps.size();i++) {
            DefaultWarnTemp defaultWarnTemp = new DefaultWarnTemp();
            defaultWarnTemp.setIndex(i+1);
            defaultWarnTemp.setDefaultWarnTemp(warningTemps.get(i));
            defaultWarnTemp.setNotify(1);

            defaultWarnTempList.add(defaultWarnTemp);
        }

        Ln.d("MonitorModule:defaultWarnTempList:" + defaultWarnTempList);


        // A template id of 0 means no template, so the field keeps its default.
        if (templateId != 0) {
            mDbThermoMonitor.setTemplateId(templateId);
        }

        mDbThermoMonitor.setIconUrl(iconUrl);
        mDbThermoMonitor.setName(name);
        mDbThermoMonitor.setAge(age);
        mDbThermoMonitor.setSex(sex);
        mDbThermoMonitor.setDefaultWarnTemp(defaultWarnTempList);
        mDbThermoMonitor.setStatus(Constant.DB_STATUS_INSERT);

        Ln.d("MonitorModule:mDbThermoMonitor:" + mDbThermoMonitor.toString());


        // The id returned by the insert is set on the row before adapting it, so the returned
        // PgMonitor carries its database id.
        int id = mDatabaseManager.insertMonitor(mDbThermoMonitor);
        mDbThermoMonitor.setMonitorId(id);

        PgMonitor pgMonitor = MonitorAdapter.getPgMonitor(mDbThermoMonitor);

        Ln.d("MonitorModule:pgMonitor:" + pgMonitor.toString());

        // An insert uploads the new person; update and delete upload their own changes instead.
        Uploader.upload(mContext, Constant.UPLOADER_UPLOAD_PEOPLE);
        return pgMonitor;

    }

    // 删除监测人
    public void deleteMonitor(int monitorId) {
        DbThermoMonitor mDbThermoMonitor = mDatabaseManager.queryMonitorsByID(monitorId);
        // The delete status marks the row deleted; the row itself stays in the database.
        mDbThermoMonitor.setStatus(Constant.DB_STATUS_DELETE);
        mDatabaseManager.updateMonitor(mDbThermoMonitor);

        // Both the update and the delete upload are requested, so the status change is sent either
        // way.
        Uploader.upload(mContext, Constant.UPLOADER_UPDATE_PEOPLE);
        Uploader.upload(mContext, Constant.UPLOADER_DELETE_PEOPLE);
    }

    // 更新监测人
    public void updateMonitor(int monitorId, String iconUrl, String name,
                              int age, int sex, int warnTemp, int status) {
        DbThermoMonitor mDbThermoMonitor = mDatabaseManager.queryMonitorsByID(monitorId);

        mDbThermoMonitor.setIconUrl(iconUrl);
        mDbThermoMonitor.setName(name);
        mDbThermoMonitor.setAge(age);
        mDbThermoMonitor.setSex(sex);
        mDbThermoMonitor.setWarnTemp(warnTemp);
        mDbThermoMonitor.setStatus(status);

        // The warning list is rebuilt from the new age and current switch states, replacing
        // whatever list the row held.
        mDbThermoMonitor.setDefaultWarnTemp(getWarningSettingList(age));

        mDatabaseManager.updateMonitor(mDbThermoMonitor);

        Uploader.upload(mContext, Constant.UPLOADER_UPDATE_PEOPLE);
        Uploader.upload(mContext, Constant.UPLOADER_DELETE_PEOPLE);
    }

    // 查询所有监测人，type为0时合并模板监测人
    public List<PgMonitor> queryAllPeople(int type) {
        List<DbThermoMonitor> dbThermoMonitors = mDatabaseManager.queryAllMonitor();
        List<PgMonitor> pgMonitors;

        // Type 0 merges templates with saved people; any other value returns only the saved rows,
        // in database order.
        if (type == 0) {
            Template template = new Template();
            List<DbThermoMonitor> allMonitor = new ArrayList<DbThermoMonitor>();
            List<DbThermoMonitor> tempList = template.getTemplateList();

            allMonitor.addAll(tempList);
            allMonitor.addAll(dbThermoMonitors);

            // Each saved row linked to a template replaces that template in place. Templates 1, 2,
            // 3 and saved [X (template 2), Y (no template)] give [T1, T2, T3, X, Y]; removing X
            // gives [T1, T2, T3, Y]; setting slot 1 gives [T1, X, T3, Y].
            for (DbThermoMonitor templateMonitor : tempList) {
                for (DbThermoMonitor savedMonitor : dbThermoMonitors) {
                    if (templateMonitor.getTemplateId() == savedMonitor.getTemplateId()) {
                        allMonitor.remove(savedMonitor);
                        // This relies on the template with id k sitting at index k - 1 in the
                        // template list.
                        allMonitor.set(templateMonitor.getTemplateId() - 1, savedMonitor);
                    }
                }
            }

            pgMonitors = new ArrayList<PgMonitor>();

            for (DbThermoMonitor dbThermoMonitor : allMonitor) {
                Ln.d("queryAllPeople:dbThermoMonitor:" + dbThermoMonitor.toString());
                PgMonitor pgMonitor = MonitorAdapter.getPgMonitor(dbThermoMonitor);
                pgMonitors.add(pgMonitor);
            }
        } else {
            pgMonitors = new ArrayList<PgMonitor>();
            for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
                PgMonitor pgMonitor = MonitorAdapter.getPgMonitor(dbThermoMonitor);
                pgMonitors.add(pgMonitor);
            }
        }

        return pgMonitors;
    }

    // 检测监测人名字是否重复
    public boolean isDuplicateName(String name, int type) {
        // Checks against the same list queryAllPeople returns, so with type 0 a template's name
        // counts as taken unless a saved person has replaced it.
        List<PgMonitor> list = queryAllPeople(type);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (PgMonitor pgMonitor : list) {
            // Exact, case-sensitive match on the whole name.
            if (pgMonitor.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取监测人列表和历史数据的 AsyncTask
     */
    public static class GetPersonListAndHistoryDataSafeAsyncTask extends SafeAsyncTask<Boolean> {

        /**
         * Credentials sent as query parameters on every request the task makes.
         */
        private String username;
        private String token;

        public GetPersonListAndHistoryDataSafeAsyncTask(String username, String token) {
            this.username = username;
            this.token = token;
        }

        /**
         * Runs both downloads in order; history is fetched only after the person list is stored,
         * because it is looked up per row of the local database. True only if both succeed.
         */
        @Override
        public Boolean call() throws Exception {
            boolean getPersonListIsSuccess = downloadMonitorList(username, token);
            if (getPersonListIsSuccess) {
                boolean getPersonHistoryDataIsSuccess = downloadTemp(username, token);
                Ln.d("MonitorModule:getPersonHistoryDataIsSuccess:" + getPersonHistoryDataIsSuccess);
                return getPersonHistoryDataIsSuccess;
            } else {
                return false;
            }
        }

        /**
         * 获取服务器上的监测人列表数据
         */
        private boolean downloadMonitorList(String username, String token) {
            long t1 = System.currentTimeMillis();
            // Values are URL-encoded so special characters in the username or token do not break
            // the query string.
            StringBuffer url = new StringBuffer(Constant.URL_GET_PERSON_LIST);
            url.append("?")
                    .append("username=").append(Uri.encode(username))
                    .append("&")
                    .append("token=").append(Uri.encode(token));

            // 日志中隐藏token
            Ln.d("GetPersonList Url:" + url.toString().replace("token=" + Uri.encode(token), "token=***"));

            // The request is sent asynchronously, then the background thread blocks up to 10
            // seconds for the body. Interruption, a failed request or a timeout only prints the
            // error and leaves value null, which the check below turns into false.
            Future<String> future = AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpPost(url.toString()), null);
            String value = null;
            try {
                value = future.get(10000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

            if (value == null || value.isEmpty()) {
                Ln.d("value为空:" + value);
                return false;
            }

            Ln.d("获取监测人列表数据:" + value);

            long t2 = System.currentTimeMillis();
            Ln.d("MonitorModule:下载历史监测人列表" + (t2 - t1) + "毫秒");

            // The server signals failure inside the JSON result object, so a well-formed response
            // can still mean failure.
            GetPersonList getPersonList = MyGson.getGson().fromJson(value, GetPersonList.class);

            // 远程 异常识别
            if (!getPersonList.getResult().getResult()) {
                Ln.v("下载监测人出错：" + getPersonList.getResult().getReason());
                return false;
            }

            long t3 = System.currentTimeMillis();
            NetPerson[] netPersons = getPersonList.getData();

            Ln.d("123456789downloadMonitorList:netPersons.size():" + netPersons.length);

            // 保存到数据库中
            for (NetPerson netPerson : netPersons) {
                Ln.d("123456789downloadMonitorList:netPerson:" + netPerson.toString());
                DbThermoMonitor dbThermoMonitor = new DbThermoMonitor();
                // The normal status marks rows that came from the server.
                dbThermoMonitor.setStatus(Constant.DB_STATUS_NORMAL);
                dbThermoMonitor.setServerId(netPerson.getId());
                dbThermoMonitor.setName(netPerson.getName());
                dbThermoMonitor.setAge(netPerson.getAge());
                dbThermoMonitor.setSex(netPerson.getSex());
                dbThermoMonitor.setIconUrl(netPerson.getAvatarUrl());
                dbThermoMonitor.setDefaultWarnTemp(MonitorAdapter.getDefaultWarnTemperatures(netPerson.getWarningSettingList()));

                // A non-empty stencil id is parsed as an integer template id; a non-numeric value
                // throws NumberFormatException out of call.
                if (netPerson.getStencilId() != null && !netPerson.getStencilId().equals("")) {
                    int templateId = Integer.parseInt(netPerson.getStencilId());
                    dbThermoMonitor.setTemplateId(templateId);
                }

                int id = DatabaseManager.getInstance().insertMonitor(dbThermoMonitor);
                Ln.d("DatabaseManager.getInstance().insertMonitor:id:" + id);

                // An id of 0 from the insert is treated as failure and stops at once; people
                // inserted before it remain in the database.
                if (id == 0) {
                    return false;
                }
            }

            long t4 = System.currentTimeMillis();
            Ln.d("MonitorModule:向数据库中插入监测人共用" + (t4 - t3) + "毫秒");
            Ln.v("下载监测人成功");

            return true;
        }

        /**
         * 下载历史温度数据
         */
        private boolean downloadTemp(String username, String token) {
            long t1 = System.currentTimeMillis();
            // Every local row is queried, not only those just downloaded, and its server id is
            // sent as personId.
            List<DbThermoMonitor> dbThermoMonitors = mDatabaseManager.queryAllMonitor();
            for (DbThermoMonitor dbThermoMonitor : dbThermoMonitors) {
                // The server range is in seconds: 31536000 is 365 × 86400, so a toDate of
                // 1,000,000,000 gives a fromDate of 968,464,000.
                long toDate = System.currentTimeMillis() / 1000;
                // 最近一年（秒）
                long fromDate = toDate - 31536000L;
                // One request per person with offset 0 and count 10000, so at most 10000 points
                // per person are fetched.
                StringBuffer url = new StringBuffer(Constant.URL_GET_HISTORY_TEMP);
                url.append("?")
                        .append("username=").append(Uri.encode(username))
                        .append("&token=").append(Uri.encode(token))
                        .append("&personId=").append(Uri.encode(dbThermoMonitor.getServerId()))
                        .append("&fromDate=").append(fromDate)
                        .append("&toDate=").append(toDate)
                        .append("&offset=").append(0)
                        .append("&count=").append(1000 * 10);

                // 日志中隐藏token
                Ln.d("GetPersonHistoryData Url:" + url.toString().replace("token=" + Uri.encode(token), "token=***"));
                Future<String> future = AsyncHttpClient.getDefaultInstance().executeString(new AsyncHttpPost(url.toString()), null);
                String value = null;
                try {
                    value = future.get(10000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                // Any failure for one person ends the whole download with false; data already
                // stored for earlier people stays.
                if (value == null || value.isEmpty()) {
                    return false;
                }

                Ln.d("MonitorModule:下载历史数据" + (System.currentTimeMillis() - t1) + "毫秒");

                GetPersonHistoryData getPersonHistoryData = MyGson.getGson().fromJson(value, GetPersonHistoryData.class);

                // 远程 异常识别
                if (!getPersonHistoryData.getResult().getResult()) {
                    Ln.v("下载监测人数据出错：" + getPersonHistoryData.getResult().getReason());
                    return false;
                }

                NetMeasureTemperaturePoint[] netMeasureTemperaturePoints = getPersonHistoryData.getData();
                // The points are tied to the local monitor id, not the server id, before being
                // inserted.
                List<DbTemp> list = MonitorAdapter.getDbTemps(dbThermoMonitor.getMonitorId(), netMeasureTemperaturePoints);
                if (!DatabaseManager.getInstance().insertHistoryDataList(list)) {
                    return false;
                }

                // 处理Month
                Calendar calendar = Calendar.getInstance();
                // The summary range uses milliseconds and calendar arithmetic, so it spans exactly
                // one calendar year back, 366 days when it crosses a leap day.
                calendar.add(Calendar.YEAR, -1);

                long startTime = calendar.getTimeInMillis();
                long endTime = System.currentTimeMillis();

                Ln.d("MonitorModule:time:" + startTime + ",endTime:" + endTime);

                // Reads one temperature per day for the person over that range and stores them in
                // the per-day highest-temperature table.
                List<DbTemp> dbTemps = mDatabaseManager.queryMonthEveryDayTemps(dbThermoMonitor.getMonitorId(), startTime, endTime);

                Ln.d("MonitorModule:queryMonthEveryDayTemps:dbTemps.size:" + dbTemps.size());

                mDatabaseManager.insertTempToMonthEveryDayHighestTemps(dbTemps);

            }
            Ln.v("下载监测人历史数据成功");
            return true;
        }
    }
}
