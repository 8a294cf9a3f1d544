/*
 * Carries one monitored member between the member module and the pages, either a saved member or a
 * template not saved yet. The pages tell the two apart by monitorId, use warnTemp as the member's
 * own warning level, and pick the avatar from iconUrl or else templateId. The class itself keeps
 * no rule over any of its values.
 */
package business.core.obj;

import java.util.List;

/**
 * A monitored person as the pages see it: a saved member or a template not saved yet.
 */
public class PgMonitor {

    /**
     * Zero for a template not saved yet. The add-warning page refuses to save at zero, and the
     * member row never marks a zero id as current.
     */
    private int monitorId;
    private String name;
    private int age;                    // 月龄
    /**
     * The add dialog stores 1 when the boy button is checked and 0 otherwise.
     */
    private int sex;
    private List<DefaultWarnTemp> defaultWarnTemp;
    /**
     * Zero means none is set, and the add-warning page then leaves its field empty. A saved value
     * of 37.5℃ is stored as 375, and accepted input keeps it within 350 to 420.
     */
    private int warnTemp;               // 自定义报警温度, 0.1℃
    /**
     * The member row loads this when it is neither null nor empty. Otherwise it falls back to the
     * templateId icon.
     */
    private String iconUrl;
    private int templateIcon;
    private boolean template;
    /**
     * A nonzero value picks a template icon in the member row when there is no iconUrl.
     */
    private int templateId;

    public int getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(int monitorId) {
        this.monitorId = monitorId;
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

    public List<DefaultWarnTemp> getDefaultWarnTemp() {
        return defaultWarnTemp;
    }

    public void setDefaultWarnTemp(List<DefaultWarnTemp> defaultWarnTemp) {
        this.defaultWarnTemp = defaultWarnTemp;
    }

    public int getWarnTemp() {
        return warnTemp;
    }

    public void setWarnTemp(int warnTemp) {
        this.warnTemp = warnTemp;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getTemplateIcon() {
        return templateIcon;
    }

    public void setTemplateIcon(int templateIcon) {
        this.templateIcon = templateIcon;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        // Leaves templateIcon out and prints the warning list through the list's own toString.
        return "PgMonitor{monitorId=" + monitorId + ", name='" + name + '\'' + ", age=" + age + ", sex=" + sex
                + ", warnTemp=" + warnTemp + ", iconUrl='" + iconUrl + '\'' + ", template=" + template
                + ", templateId=" + templateId + ", defaultWarnTemp=" + defaultWarnTemp + '}';
    }
}
