/*
 * Builds a fixed in-memory list of seven DbThermoMonitor presets and looks one up by id. Each
 * preset gets a name, a template id from 1 to 7, a sex code of 0 or 1, and age -1. The constructor
 * calls init, so each instance owns its own list.
 */
package business.util;

import business.db.obj.DbThermoMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板类
 */
public class Template {

    /**
     * This field is public and mutable, and getTemplateList returns this same list. Callers that
     * add or change entries therefore alter what getTemplate finds.
     */
    public List<DbThermoMonitor> template;

    public Template() {
        init();
    }

    /**
     * 获取模板List
     */
    public List<DbThermoMonitor> getTemplateList() {
        return template;
    }

    /**
     * 初始化
     */
    public void init() {
        // A new list is assigned here, so calling init again replaces the list, dropping earlier
        // edits instead of appending a second set of seven.
        template = new ArrayList<>();
        DbThermoMonitor temp = new DbThermoMonitor();
        temp.setName("宝宝");
        temp.setTemplateId(1);
        temp.setSex(0);
        temp.setAge(-1);

        template.add(temp);

        temp = new DbThermoMonitor();
        temp.setName("宝宝妈");
        temp.setTemplateId(2);
        temp.setSex(0);
        temp.setAge(-1);

        template.add(temp);


        temp = new DbThermoMonitor();
        temp.setName("宝宝爸");
        temp.setTemplateId(3);
        temp.setSex(1);
        temp.setAge(-1);

        template.add(temp);


        temp = new DbThermoMonitor();
        temp.setName("爷爷");
        temp.setTemplateId(4);
        temp.setSex(1);
        temp.setAge(-1);

        template.add(temp);

        temp = new DbThermoMonitor();
        temp.setName("奶奶");
        temp.setTemplateId(5);
        temp.setSex(0);
        temp.setAge(-1);

        template.add(temp);

        temp = new DbThermoMonitor();
        temp.setName("外公");
        temp.setTemplateId(6);
        temp.setSex(1);
        temp.setAge(-1);

        template.add(temp);


        temp = new DbThermoMonitor();
        temp.setName("外婆");
        temp.setTemplateId(7);
        temp.setSex(0);
        temp.setAge(-1);

        template.add(temp);
    }

    /**
     * 获取默认值
     */
    public DbThermoMonitor getTemplate(int templateId) {

        // Linear scan returning the first match, so getTemplate(3) gives the third preset. The
        // shared object itself is returned, so changes to it persist in this instance.
        for(DbThermoMonitor temp : template) {
            if(temp.getTemplateId() == templateId) {
                return  temp;
            }
        }

        // Any id outside 1–7 ends here, so callers must handle null.
        return null;
    }
}
