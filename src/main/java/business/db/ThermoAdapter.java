/*
 * Converts stored rows into network objects: a DbTemp becomes a NetMeasureTemperaturePoint and a
 * DbThermoMonitor becomes a NetPerson. Stored temperatures are integers in tenths of a degree and
 * dates are in milliseconds, so both are scaled down here. A person's warning settings come from
 * MonitoringModule, looked up by the person's age.
 */
package business.db;

import business.core.MonitoringModule;
import business.db.obj.DbTemp;
import business.db.obj.DbThermoMonitor;
import business.net.obj.NetMeasureTemperaturePoint;
import business.net.obj.NetPerson;
import business.net.obj.NetWarningSetting;

import java.util.ArrayList;
import java.util.List;

public class ThermoAdapter {

    public static NetMeasureTemperaturePoint getNetTemp(DbTemp dbTemp) {
        NetMeasureTemperaturePoint netTemp = new NetMeasureTemperaturePoint();
        // A stored 365 becomes 36.5f. The date uses long division, so 12,345 ms becomes 12 s and
        // the milliseconds are dropped.
        netTemp.setTempValue(dbTemp.getTemp() / 10f);
        netTemp.setTime(dbTemp.getDate() / 1000);
        netTemp.setTypeName(dbTemp.getType());
        return netTemp;
    }

    /**
     * Produces one point per row, in the same order as the input.
     */
    public static List<NetMeasureTemperaturePoint> getNetTemps(List<DbTemp> dbTemps) {
        List<NetMeasureTemperaturePoint> netTemps = new ArrayList<>();
        for (DbTemp dbTemp : dbTemps) {
            netTemps.add(getNetTemp(dbTemp));
        }
        return netTemps;
    }

    public static NetPerson getNetPerson(DbThermoMonitor dbThermoMonitor) {
        List<NetWarningSetting> nettings = getWarningSettingList(dbThermoMonitor.getAge());
        NetPerson netPerson = new NetPerson();
        netPerson.setId(dbThermoMonitor.getServerId());
        netPerson.setName(dbThermoMonitor.getName());
        netPerson.setAge(dbThermoMonitor.getAge());
        netPerson.setSex(dbThermoMonitor.getSex());
        netPerson.setAvatarUrl(dbThermoMonitor.getIconUrl());
        netPerson.setWarningSettingList(nettings);
        // A templateId of 0 is treated as none and leaves the stencil id unset; any other value is
        // sent as its decimal string.
        if (dbThermoMonitor.getTemplateId() != 0) {
            netPerson.setStencilId(dbThermoMonitor.getTemplateId() + "");
        }
        return netPerson;
    }

    /**
     * Pairs the i-th default temperature with the i-th switch state. The loop runs over temps, so
     * switchs needs at least as many entries. Temperatures are scaled from tenths, so 375 becomes
     * 37.5f.
     */
    private static List<NetWarningSetting> getWarningSettingList(int age) {
        List<Integer> switchs = MonitoringModule.getInstance().getWarningSwitchStatusList();
        List<Integer> temps = MonitoringModule.getInstance().getDefaultWarnTemperature(age);
        List<NetWarningSetting> netWarningSettings = new ArrayList<>();
        for (int i = 0; i < temps.size(); i++) {
            NetWarningSetting netWarningSetting = new NetWarningSetting();
            netWarningSetting.setTemp(temps.get(i) / 10f);
            netWarningSetting.setNotify(switchs.get(i));
            netWarningSettings.add(netWarningSetting);
        }
        return netWarningSettings;
    }
}
