/*
 * Converts monitor and temperature data between network, database and presentation objects.
 * Network temperatures and warning thresholds in degrees are stored as integers in tenths of a
 * degree, and network times in seconds become milliseconds. getPgMonitors and getPgMonitor map
 * stored monitors for display. getDbThermoMonitor(NetPerson) builds a new row from server data.
 * getDbThermoMonitor(PgMonitor) writes edited values onto the row already stored under the same
 * id, so that row has to exist.
 */
package business.core;

import business.core.obj.DefaultWarnTemp;
import business.core.obj.PgMonitor;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.net.obj.NetMeasureTemperaturePoint;
import business.net.obj.NetPerson;
import business.net.obj.NetWarningSetting;
import business.util.Constant;

import com.velnozo.ln.Ln;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：监护人数据适配器
 */
public class MonitorAdapter {

    public static List<PgMonitor> getPgMonitors(DbThermoMonitor[] mDbThermoMonitors) {
        // A null array yields null rather than an empty list. An empty array yields an empty list.
        if (mDbThermoMonitors == null) {
            return null;
        }
        List<PgMonitor> mPgMonitors = new ArrayList<PgMonitor>();
        for (DbThermoMonitor mDbThermoMonitor : mDbThermoMonitors) {
            mPgMonitors.add(getPgMonitor(mDbThermoMonitor));
        }
        return mPgMonitors;
    }

    public static List<DbTemp> getDbTemps(int monitorId,NetMeasureTemperaturePoint[] mNetMeasureTemperaturePoints) {
        if (mNetMeasureTemperaturePoints == null) {
            return null;
        }
        List<DbTemp> dbTemps = new ArrayList<DbTemp>();
        for (NetMeasureTemperaturePoint mNetMeasureTemperaturePoint : mNetMeasureTemperaturePoints) {
            DbTemp mDbTemp = new DbTemp();
            mDbTemp.setMonitorId(monitorId);
            // Degrees times ten, truncated toward zero by the cast; for example 36.57 becomes 365.
            mDbTemp.setTemp((int) (mNetMeasureTemperaturePoint.getTempValue() * 10));
            mDbTemp.setType(mNetMeasureTemperaturePoint.getTypeName());
            // The long literal keeps the multiplication in long arithmetic, so large second counts
            // convert to milliseconds without int overflow.
            mDbTemp.setDate(mNetMeasureTemperaturePoint.getTime()*1000L);
            mDbTemp.setStatus(Constant.DB_STATUS_NORMAL);
            dbTemps.add(mDbTemp);
        }
        return dbTemps;
    }
    /**
     * 获取默认预警温度
     * @param mNetWarningSettings
     * @return
     */
    public static List<DefaultWarnTemp> getDefaultWarnTemperatures(List<NetWarningSetting> mNetWarningSettings) {
        List<DefaultWarnTemp> defaultWarnTemps = new ArrayList<DefaultWarnTemp>();
        // Indexes start at 1 and follow the list order, so the third setting gets index 3.
        int i = 1;
        for (NetWarningSetting mNetWarningSetting : mNetWarningSettings) {
            DefaultWarnTemp mDefaultWarnTemp = new DefaultWarnTemp();
            mDefaultWarnTemp.setIndex(i);
            // Same tenths scale as the readings: 37.5 becomes 375.
            mDefaultWarnTemp.setDefaultWarnTemp((int) (mNetWarningSetting.getTemp()*10));
            mDefaultWarnTemp.setNotify(mNetWarningSetting.getNotify());
            defaultWarnTemps.add(mDefaultWarnTemp);
            i++;
        }
        return defaultWarnTemps;
    }

    public static DbThermoMonitor getDbThermoMonitor(NetPerson mNetPerson) {
        DbThermoMonitor mDbThermoMonitor = new DbThermoMonitor();
        // The stencil id arrives as text and must parse as an integer, or NumberFormatException is
        // thrown. getPgMonitor treats 0 as no template.
        mDbThermoMonitor.setTemplateId(Integer.parseInt(mNetPerson.getStencilId()));
        mDbThermoMonitor.setServerId(mNetPerson.getId());
        mDbThermoMonitor.setName(mNetPerson.getName());
        mDbThermoMonitor.setAge(mNetPerson.getAge());
        mDbThermoMonitor.setSex(mNetPerson.getSex());
        mDbThermoMonitor.setIconUrl(mNetPerson.getAvatarUrl());
        // Marks the row as monitored at the moment of conversion, not at any time supplied by the
        // server.
        mDbThermoMonitor.setLastMonitorDate(System.currentTimeMillis());
        mDbThermoMonitor.setStatus(Constant.DB_STATUS_NORMAL);
        return mDbThermoMonitor;
    }

    public static PgMonitor getPgMonitor(DbThermoMonitor mDbThermoMonitor) {
        PgMonitor mPgMonitor = new PgMonitor();
        mPgMonitor.setMonitorId(mDbThermoMonitor.getMonitorId());
        mPgMonitor.setName(mDbThermoMonitor.getName());
        mPgMonitor.setAge(mDbThermoMonitor.getAge());
        mPgMonitor.setSex(mDbThermoMonitor.getSex());
        mPgMonitor.setDefaultWarnTemp(mDbThermoMonitor.getDefaultWarnTemp());
        mPgMonitor.setWarnTemp(mDbThermoMonitor.getWarnTemp());
        mPgMonitor.setIconUrl(mDbThermoMonitor.getIconUrl());
        mPgMonitor.setTemplateIcon(mDbThermoMonitor.getIcon());
        mPgMonitor.setTemplate(false);
        // A template id of 0 means no template, and in that case the presentation template id
        // keeps its default value.
        if (mDbThermoMonitor.getTemplateId() != 0) {
            mPgMonitor.setTemplate(true);
            mPgMonitor.setTemplateId(mDbThermoMonitor.getTemplateId());
        }
        Ln.d("MonitorAdapter:PgMonitor:" + mPgMonitor.toString());
        return mPgMonitor;
    }

    public static DbThermoMonitor getDbThermoMonitor(PgMonitor mPgMonitor) {
        // Starts from the stored row, so fields this method does not copy, such as server id,
        // status and last monitor date, keep their stored values.
        DbThermoMonitor mDbThermoMonitor = DatabaseManager.getInstance().queryMonitorsByID(mPgMonitor.getMonitorId());
        // An id of 0 leaves the loaded row's own id in place.
        if(mPgMonitor.getMonitorId() != 0){
            mDbThermoMonitor.setMonitorId(mPgMonitor.getMonitorId());
        }
        mDbThermoMonitor.setName(mPgMonitor.getName());
        mDbThermoMonitor.setAge(mPgMonitor.getAge());
        mDbThermoMonitor.setSex(mPgMonitor.getSex());

        mDbThermoMonitor.setDefaultWarnTemp(mPgMonitor.getDefaultWarnTemp());
        mDbThermoMonitor.setWarnTemp(mPgMonitor.getWarnTemp());
        mDbThermoMonitor.setIconUrl(mPgMonitor.getIconUrl());
        // For a non-template monitor, the stored template id and icon are left as they were, not
        // cleared.
        if (mPgMonitor.isTemplate()) {
            mDbThermoMonitor.setTemplateId(mPgMonitor.getTemplateId());
            mDbThermoMonitor.setIcon(mPgMonitor.getTemplateIcon());
        }
        return mDbThermoMonitor;
    }
}
