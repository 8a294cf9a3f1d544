/*
 * Exercises the member module against the database: inserting, updating and deleting a member
 * moves the stored row through status 1, 2 and 3, saved members merge into the template list, and
 * the current member comes back after the singleton is rebuilt. Each test writes through
 * MonitorModule and reads back through DatabaseManager, so both singletons act on the same
 * database within a test.
 */
package business.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import business.core.obj.PgMonitor;
import business.db.DatabaseManager;
import business.db.obj.DbThermoMonitor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import testutil.AppTest;

import java.lang.reflect.Field;
import java.util.List;

public class MonitorModuleTest extends AppTest {

    private final MonitorModule module = MonitorModule.getInstance();
    private final DatabaseManager db = DatabaseManager.getInstance();

    @Test
    public void insertUpdateDeleteMarkTheRowsForUpload() {
        PgMonitor saved = module.insertMonitor(null, "小明", 30, 1, 0);
        DbThermoMonitor row = db.queryMonitorsByID(saved.getMonitorId());
        assertEquals("小明", row.getName());
        assertEquals(1, row.getStatus());
        assertEquals(3, row.getDefaultWarnTemp().size());
        assertEquals(371, row.getDefaultWarnTemp().get(0).getDefaultWarnTemp());

        module.updateMonitor(saved.getMonitorId(), "file:///a.png", "小明", 12, 1, 386, 2);
        row = db.queryMonitorsByID(saved.getMonitorId());
        assertEquals(2, row.getStatus());
        assertEquals(386, row.getWarnTemp());
        // The update passes 386 as the warning temperature, and the stored level list grows from
        // three entries to four.
        assertEquals(4, row.getDefaultWarnTemp().size());

        module.deleteMonitor(saved.getMonitorId());
        // A deleted member keeps its row with status 3, yet it is left out of both queryAllMonitor
        // and queryAllPeople(1).
        assertEquals(3, db.queryMonitorsByID(saved.getMonitorId()).getStatus());
        assertTrue(db.queryAllMonitor().isEmpty());
        assertTrue(module.queryAllPeople(1).isEmpty());
    }

    @Test
    public void templatesMergeWithSavedMembers() {
        PgMonitor mother = module.insertMonitor(null, "妈妈", 360, 0, 2);
        module.insertMonitor(null, "舅舅", 400, 1, 0);

        List<PgMonitor> all = module.queryAllPeople(0);
        // queryAllPeople(0) mixes templates with saved members: the mother, saved with 2 as last
        // argument, takes index 1 right after the first template, while the uncle, saved with 0,
        // is appended at index 7, giving 8 entries; with 1 only the two saved members come back.
        assertEquals(8, all.size());
        assertEquals("宝宝", all.get(0).getName());
        assertEquals(mother.getMonitorId(), all.get(1).getMonitorId());
        assertEquals("舅舅", all.get(7).getName());
        assertEquals(2, module.queryAllPeople(1).size());

        assertTrue(module.isDuplicateName("妈妈", 1));
        // With 1 only saved names count as duplicates, so a template name is free; with 0 template
        // names count too.
        assertFalse(module.isDuplicateName("宝宝", 1));
        assertTrue(module.isDuplicateName("宝宝", 0));
    }

    @Test
    public void currentMonitorIsReadBackFromTheDatabase() throws Exception {
        PgMonitor saved = module.insertMonitor(null, "小红", 30, 0, 0);
        module.setCurrentMonitor(saved);
        module.updateMonitor(saved.getMonitorId(), null, "小红", 30, 0, 380, 2);
        assertEquals(380, module.getCurrentMonitor().getWarnTemp());

        // The app starts again: the saved member comes back from the database.
        Field instance = MonitorModule.class.getDeclaredField("mMonitorModule");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new module, which init must fill
        // from the database.
        instance.set(null, null);
        MonitorModule.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("小红", MonitorModule.getInstance().getCurrentMonitor().getName());

        // module still holds the instance created before the reset.
        module.setCurrentMonitor(null);
        assertEquals(null, module.getCurrentMonitor());
    }
}
