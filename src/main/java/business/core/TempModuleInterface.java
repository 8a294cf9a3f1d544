/*
 * Declares the setters through which a temperature module registers listeners for temperature
 * updates, Bluetooth bind status changes and low-battery warnings.
 */
package business.core;

import business.core.listener.OnBluetoothBindStatusListener;
import business.core.listener.OnLowBatteryWarningListener;
import business.core.listener.OnTemperatureUpdateListener;

public interface TempModuleInterface {

    public void setOnTemperatureChangedListener(OnTemperatureUpdateListener temperatureUpdateListener);

    public void setOnBluetoothBindStatusListener(OnBluetoothBindStatusListener bluetoothBindStatusListener);

    public void setOnLowBatteryWarningListener(OnLowBatteryWarningListener lowBatteryWarningListener);

}
