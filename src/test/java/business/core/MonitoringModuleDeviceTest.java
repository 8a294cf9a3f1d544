/*
 * Drives MonitoringModule against the simulated Thermometer, with a Recorder noting the module's
 * callbacks as short strings: binding by scan and reconnecting, the read chain after a connection,
 * single and continuous measurement, a retry's own timeout and a failed start. Device replies
 * arrive asynchronously, so the tests wait with waitFor on recorded events or module state instead
 * of fixed delays. Thermometer.get() is shared device state that each test sets up before it
 * binds.
 */
package business.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import business.core.obj.PgMonitor;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.util.SPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import testutil.AppTest;
import testutil.Recorder;
import thermometer.Thermometer;

public class MonitoringModuleDeviceTest extends AppTest {

    private final MonitoringModule module = MonitoringModule.getInstance();
    private Recorder recorder;

    @Before
    public void listen() {
        recorder = Recorder.listenTo(module);
    }

    /**
     * The battery report is the last step the read chain is awaited for; tests that don't set a
     * level wait for 80.
     */
    private void connect() {
        module.bindDevices();
        waitFor("the read chain after connecting", () -> recorder.saw("battery 80"));
    }

    /**
     * Readings taken later are stored under the current member, so queries by this member's id
     * find them.
     */
    private PgMonitor currentMember(int age) {
        PgMonitor member = MonitorModule.getInstance().insertMonitor(null, "小明", age, 1, 0);
        MonitorModule.getInstance().setCurrentMonitor(member);
        return member;
    }

    @Test
    public void bindsByScanAndReconnectsDirectly() {
        module.bindDevices();
        waitFor("connected", () -> module.isConnect() && recorder.saw("connected"));
        // Binding by scan saves the device address under MAC_ADDRESS, which directConnect later
        // uses without scanning.
        assertEquals(Thermometer.ADDRESS, SPreferences.getString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", null));
        assertTrue(module.isBondSuccess());

        Thermometer.get().dropConnection();
        waitFor("the break", () -> recorder.saw("break"));
        assertFalse(module.isConnect());

        module.directConnect();
        waitFor("connected again", () -> module.isConnect());

        module.unbindDevices();
        // Unbinding clears the bond flag at once, while the disconnect itself has to be awaited.
        assertFalse(module.isBondSuccess());
        waitFor("disconnected", () -> !module.isConnect());
    }

    @Test
    public void readChainTakesStoredReadingsDateVersionsAndBattery() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -2);
        // Three readings starting two hours back: their highest, 37.9, becomes getHighestTemp once
        // the chain has read them.
        Thermometer.get().store(start, 36.8f, 37.9f, 37.2f);
        Thermometer.get().setRomVersion(2, 7);
        Thermometer.get().setBattery(4);

        module.bindDevices();
        waitFor("the battery", () -> recorder.saw("battery 4"));

        assertEquals(37.9f, module.getHighestTemp(), 0.001f);
        assertTrue(recorder.saw("saved"));
        assertEquals(4, module.getBattery());
        assertEquals("2.7", module.getFirmwareVersion());
        assertEquals("ECG-1", module.getHardwareVersion());
        Calendar today = Calendar.getInstance();
        // The read chain also sets the device clock, checked here by day of year and year.
        assertEquals(today.get(Calendar.DAY_OF_YEAR), Thermometer.get().getClock().get(Calendar.DAY_OF_YEAR));
        assertEquals(today.get(Calendar.YEAR), Thermometer.get().getClock().get(Calendar.YEAR));
    }

    @Test
    public void singleMeasurementStoresTheHighestReadingOnStop() {
        PgMonitor member = currentMember(30);
        connect();
        Thermometer.get().setTemperature(37.64f);

        module.startMonitorOnce();
        waitFor("the measurement to start", () -> Thermometer.get().isMeasuring() && recorder.saw("started"));
        assertEquals(12, Thermometer.get().getMeasureLength());
        waitFor("a polled reading", () -> module.getHighestTemp() > 37f);
        // The device's 37.64 is kept at one decimal, 37.6, and stored as 376 in tenths.
        assertEquals(37.6f, module.getHighestTemp(), 0.001f);

        module.stopMonitor();
        List<DbTemp> rows = DatabaseManager.getInstance().queryAllTemps(member.getMonitorId());
        assertEquals(1, rows.size());
        assertEquals(376, rows.get(0).getTemp());
        // A single measurement stores one row of type 0 on stop; care-mode averages are stored as
        // type 1.
        assertEquals(0, rows.get(0).getType());
        assertEquals(1, module.getMonitorState());
        waitFor("the device to stop", () -> !Thermometer.get().isMeasuring());
    }

    @Test
    public void careModeAveragesWarnsOnceAndFinishes() {
        PgMonitor other = MonitorModule.getInstance().insertMonitor(null, "小红", 40, 0, 0);
        PgMonitor member = currentMember(30);
        connect();
        Thermometer.get().setTemperature(38.0f);

        module.startMonitor();
        assertEquals(2, module.getMonitorState());
        waitFor("a second report over the first level", () -> recorder.count("temp 380 false") >= 1);
        // Only the first report over the warning level carries true; later reports at 380 carry
        // false, and the count is still 1 after stopping.
        assertEquals(1, recorder.count("temp 380 true"));
        // A reading buffered for another member too, averaged at the same boundary.
        MonitorModule.getInstance().setCurrentMonitor(other);
        module.threeMinuteAverageTemp();
        // Restoring the member makes the later averages go to it again.
        MonitorModule.getInstance().setCurrentMonitor(member);

        // The service calls this every minute; an average is stored on a three-minute boundary.
        long end = System.currentTimeMillis() + 4 * 60 * 1000;
        while (typeOneRows(member).isEmpty() && System.currentTimeMillis() < end) {
            module.threeMinuteAverageTemp();
            long next = System.currentTimeMillis() + 5000;
            waitFor("five seconds", () -> System.currentTimeMillis() >= next);
        }
        List<DbTemp> rows = typeOneRows(member);
        assertEquals(380, rows.get(0).getTemp());
        assertEquals(380, typeOneRows(other).get(0).getTemp());

        module.stopMonitor();
        // A single measurement leaves state 1 after stop, while stopping care mode leaves 4.
        assertEquals(4, module.getMonitorState());
        assertEquals(1, recorder.count("temp 380 true"));
    }

    private static List<DbTemp> typeOneRows(PgMonitor member) {
        List<DbTemp> rows = DatabaseManager.getInstance().queryAllTemps(member.getMonitorId());
        rows.removeIf(row -> row.getType() != 1);
        return rows;
    }

    @Test
    public void aRetryWithinTenSecondsKeepsItsOwnTimeout() {
        connect();
        Thermometer.get().dropConnection();
        waitFor("the break", () -> recorder.saw("break"));
        // Five seconds pass on the main looper between the break and the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The user retries with a device that takes its time to answer.
        SPreferences.putString(RuntimeEnvironment.getApplication(), "MAC_ADDRESS", "00:11:22:33:44:55");
        // An address the simulated device does not answer makes this attempt run until its
        // timeout.
        module.directConnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(recorder.saw("failed"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Nothing fails 9 seconds after the retry and the failure is reported by 11, so the
        // timeout counts from the retry, not from the break five seconds before it.
        assertTrue(recorder.saw("failed"));
    }

    @Test
    public void failedStartIsReported() {
        currentMember(30);
        connect();
        // The device stops answering command 0x11, so the start never completes.
        Thermometer.get().silence(0x11);

        module.startMonitorOnce();
        waitFor("the failure", () -> recorder.saw("startFail"));
        // After the failure the module still sends FF12, checked by its last index coming after
        // the last FF11.
        waitFor("the stop that follows", () -> Thermometer.get().getReceived().lastIndexOf("FF12") > Thermometer.get().getReceived().lastIndexOf("FF11"));
        assertFalse(recorder.saw("started"));
    }
}
