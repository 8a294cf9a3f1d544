/*
 * Serves as the base for the Robolectric tests. It provides static helpers that let the main
 * looper run until a condition holds, and that run the upload service's work on the test thread.
 * After each test, endProcess ends the current Host and cancels the monitoring timer. It also
 * closes the Bluetooth GATT link, stops the transfer executor, and sets the static singletons to
 * null, so the next getInstance calls start from scratch.
 */
package testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import business.core.HistoryDataModule;
import business.core.MonitorModule;
import business.core.MonitoringModule;
import business.db.DatabaseManager;
import business.net.Uploader;

import android.bluetooth.BluetoothGatt;

import com.aldatix.thermometer_sdk_4.BluetoothManager;
import com.valnofen.usermodule.business.UserModule;
import com.aldatix.thermometer_sdk_4.module.BluetoothManagerImplNew;
import com.aldatix.thermometer_sdk_4.module.BluetoothTransfer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import thermometer.Thermometer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

/**
 * Each test runs in a fresh app process: the host starts the app for it and ends the process
 * after it (its threads stop, its GATT link closes), so no module's state carries into the next
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Lets the main looper and the clock run, as time passes, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 40 seconds of real time (40 000 000 000 ns). Each round runs 10 ms of
        // main-looper clock and then sleeps 10 ms of real time, so work on background threads,
        // such as the Bluetooth executor, also gets to move.
        long end = System.nanoTime() + 40_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs, as the system would, the upload services the app has started so far. */
    public static void runUploads() {
        Intent intent;
        // Drains the application's started-service queue, the same queue Host.runServices reads.
        // Intents for other services are consumed and dropped here.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (Uploader.class.getName().equals(intent.getComponent().getClassName())) {
                runUpload(intent);
            }
        }
    }

    /** Runs one upload service's intent, as the system would. */
    public static void runUpload(Intent intent) {
        try {
            // Builds the service, then calls its non-public onHandleIntent directly, so the upload
            // finishes before this method returns. A failure inside the upload arrives as
            // InvocationTargetException and is rethrown as AssertionError.
            Uploader uploader = Robolectric.setupService(Uploader.class);
            Method handle = Uploader.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(uploader, intent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void endProcess() throws Exception {
        if (Host.current != null) {
            // Runs first, so the service timers stop before the module singletons they may use are
            // set to null.
            Host.current.end();
            Host.current = null;
        }
        Timer timer = (Timer) field(MonitoringModule.class, "mTimer").get(MonitoringModule.getInstance());
        if (timer != null) {
            timer.cancel();
        }
        Object manager = field(BluetoothManager.class, "mBluetoothManager").get(null);
        if (manager != null) {
            BluetoothGatt gatt = (BluetoothGatt) field(BluetoothManagerImplNew.class, "mBluetoothGatt").get(manager);
            if (gatt != null) {
                gatt.close();
            }
            Object transfer = field(BluetoothManagerImplNew.class, "mTransfer").get(manager);
            ((ExecutorService) field(BluetoothTransfer.class, "mExecutor").get(transfer)).shutdownNow();
        }
        // Setting the static fields to null makes each getInstance build a new object in the next
        // test.
        field(BluetoothManager.class, "mBluetoothManager").set(null, null);
        field(MonitoringModule.class, "mMonitoringModule").set(null, null);
        field(MonitorModule.class, "mMonitorModule").set(null, null);
        field(HistoryDataModule.class, "mHistoryDataModule").set(null, null);
        field(DatabaseManager.class, "mDatabaseManager").set(null, null);
        Thermometer.reset();
        UserModule.getInstance().logout();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // Works on private and static fields alike. A static field is then read or written with
        // null as the target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
