/*
 * Holds one monitored person's row: profile fields, a template id, the server-side id, the last
 * measurement time, a warning temperature and a status code, plus a default warning-temperature
 * list kept as a JSON string. The List overload of setDefaultWarnTemp turns that list into JSON,
 * and getDefaultWarnTemp parses it back with Gson on each call, while getDefaultWarnTempStr and
 * the String overload pass the stored text through unchanged. The full constructor leaves
 * monitorId and icon at 0, so they have to be set separately, for instance once the row has a
 * local id.
 */
package business.db.obj;

import business.core.obj.DefaultWarnTemp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * ThermoMonitor
 */
public class DbThermoMonitor {

    private int icon;                   // 头像
    /**
     * Local row id; 0 means none has been assigned yet, and the uploader skips monitors still at 0
     * when sending temperatures.
     */
    private int monitorId;              // 被监护人ID
    private int templateId;             // 配置信息的模板
    /**
     * Null until the server returns an id for this person; the uploader sets it after a successful
     * upload and sends no temperatures while it is null.
     */
    private String serverId;            // 被监护人在服务器的ID
    private String name;                // 被监护人名字
    private int age;                    // 被监护人年龄
    private int sex;                    // 被监护人性别
    private String iconUrl;             // 被监护人头像链接
    private long lastMonitorDate;       // 被监护人最后一次检测温度的时间
    private int warnTemp;               // 报警温度值
    private String defaultWarnTemp;     // 默认报警温度配置 (JSON)
    /**
     * Sync state code that the uploader compares against the Constant.DB_STATUS_* values to decide
     * whether the row must be inserted, updated or deleted on the server.
     */
    private int status;                 // 状态

    public DbThermoMonitor() {

    }

    public DbThermoMonitor(int templateId, String serverId,
                           String name, int age, int sex, String iconUrl,
                           long lastMonitorDate, int warnTemp,
                           String defaultWarnTemp, int status) {
        this.templateId = templateId;
        this.serverId = serverId;
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.iconUrl = iconUrl;
        this.lastMonitorDate = lastMonitorDate;
        this.warnTemp = warnTemp;
        this.defaultWarnTemp = defaultWarnTemp;
        this.status = status;
    }

    public int getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(int monitorId) {
        this.monitorId = monitorId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getLastMonitorDate() {
        return lastMonitorDate;
    }

    public void setLastMonitorDate(long lastMonitorDate) {
        this.lastMonitorDate = lastMonitorDate;
    }

    /**
     * Parses the stored JSON on every call, so changes to the returned list are not written back;
     * call setDefaultWarnTemp again to keep them. Gson returns null when the stored text is null
     * or empty.
     */
    public List<DefaultWarnTemp> getDefaultWarnTemp() {
        Gson gson = new Gson();
        List<DefaultWarnTemp> list = gson.fromJson(defaultWarnTemp, new TypeToken<List<DefaultWarnTemp>>() {
        }.getType());
        return list;
    }

    /**
     * Replaces the stored text with the Gson JSON form of the list; the String overload below
     * stores raw text without checking that it is valid JSON.
     */
    public void setDefaultWarnTemp(List<DefaultWarnTemp> defaultWarnTemp) {
        Gson gson = new Gson();
        this.defaultWarnTemp = gson.toJson(defaultWarnTemp);
    }

    public String getDefaultWarnTempStr() {
        return defaultWarnTemp;
    }

    public void setDefaultWarnTemp(String defaultWarnTemp) {
        this.defaultWarnTemp = defaultWarnTemp;
    }

    public void setWarnTemp(int warnTemp) {
        this.warnTemp = warnTemp;
    }

    public int getWarnTemp() {
        return warnTemp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "DbThermoMonitor{" +
                "monitorId=" + monitorId +
                ", templateId='" + templateId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", name='" + name + '\'' +
                ", age=" + age +
                ", sex=" + sex +
                ", iconUrl='" + iconUrl + '\'' +
                ", lastMonitorDate=" + lastMonitorDate +
                ", warnTemp=" + warnTemp +
                ", defaultWarnTemp='" + defaultWarnTemp + '\'' +
                ", status=" + status +
                ", icon=" + icon +
                '}';
    }
}
