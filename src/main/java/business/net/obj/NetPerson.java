/*
 * Mirrors a person record as exchanged with the server. It has a string id where the local side
 * uses an int monitorId, and it carries the warning levels as a list of NetWarningSetting entries.
 */
package business.net.obj;

import java.util.List;

/**
 * A person as the server keeps it.
 */
public class NetPerson {

    /**
     * The server's id as text, unlike PgMonitor's int id; an upload answer returns it as personId.
     */
    private String id;
    private String name;
    private int age;
    private int sex;
    private String avatarUrl;
    private String stencilId;
    /**
     * Each entry holds degrees as a float, while PgMonitor keeps its own warning level in tenths,
     * so 37.5 here corresponds to 375 there.
     */
    private List<NetWarningSetting> warningSettingList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getStencilId() {
        return stencilId;
    }

    public void setStencilId(String stencilId) {
        this.stencilId = stencilId;
    }

    public List<NetWarningSetting> getWarningSettingList() {
        return warningSettingList;
    }

    public void setWarningSettingList(List<NetWarningSetting> warningSettingList) {
        this.warningSettingList = warningSettingList;
    }

    @Override
    public String toString() {
        // Leaves out warningSettingList, so two persons that differ only in their warning levels
        // print the same.
        return "NetPerson{id='" + id + '\'' + ", name='" + name + '\'' + ", age=" + age + ", sex=" + sex
                + ", avatarUrl='" + avatarUrl + '\'' + ", stencilId='" + stencilId + '\'' + '}';
    }
}
