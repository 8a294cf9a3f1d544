package testutil;

import business.core.MonitoringModule;
import business.core.listener.OnBluetoothBindStatusListener;
import business.core.listener.OnDeviceSaveTempReturnDataListener;
import business.core.listener.OnLowBatteryWarningListener;
import business.core.listener.OnStartMonitorStateListener;
import business.core.listener.OnTemperatureUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes the measuring module's callbacks in place of the service, as "event" strings.
 */
public class Recorder implements OnBluetoothBindStatusListener, OnTemperatureUpdateListener,
        OnStartMonitorStateListener, OnDeviceSaveTempReturnDataListener, OnLowBatteryWarningListener {

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static Recorder listenTo(MonitoringModule module) {
        Recorder recorder = new Recorder();
        module.setOnBluetoothBindStatusListener(recorder);
        module.setOnTemperatureChangedListener(recorder);
        module.setOnStartMonitorStateListener(recorder);
        module.setOnDeviceSaveTempReturnDataListener(recorder);
        module.setOnLowBatteryWarningListener(recorder);
        return recorder;
    }

    public boolean saw(String event) {
        return events.contains(event);
    }

    public int count(String event) {
        synchronized (events) {
            return Collections.frequency(events, event);
        }
    }

    @Override public void onConnecting() { events.add("connecting"); }
    @Override public void onConnectSuccess() { events.add("connected"); }
    @Override public void onConnectFailed(String extra) { events.add("failed"); }
    @Override public void onConnectBreak(String extra) { events.add("break"); }
    @Override public void onBluetoothNotOpen() { events.add("off"); }
    @Override public void onTempUpdate(int temp, boolean warning) { events.add("temp " + temp + " " + warning); }
    @Override public void onStartMonitorSuccess() { events.add("started"); }
    @Override public void onStartMonitorFail() { events.add("startFail"); }
    @Override public void onDeviceSaveTempReturnData() { events.add("saved"); }
    @Override public void onLowBattery(int quantity) { events.add("battery " + quantity); }
}
