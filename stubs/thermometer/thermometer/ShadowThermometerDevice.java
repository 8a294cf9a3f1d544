/*
 * Stand-in for the thermometer, Robolectric side: the device answers to its name, and a GATT
 * connection comes up a moment after connectGatt, offering the command service.
 */
package thermometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * For the thermometer's address, getName gives a fixed name and connectGatt itself reports the
 * connection after a short delay, offering the command service; other addresses keep Robolectric's
 * behavior.
 */
@Implements(BluetoothDevice.class)
public class ShadowThermometerDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected String getName() {
        return Thermometer.ADDRESS.equals(device.getAddress()) ? Thermometer.NAME : super.getName();
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        if (Thermometer.ADDRESS.equals(device.getAddress())) {
            final ShadowThermometerGatt shadow = Shadow.extract(gatt);
            BluetoothGattService service = Thermometer.service();
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(service.getCharacteristic(Thermometer.COMMAND));
            final ShadowBluetoothManager manager = Shadow.extract(context.getSystemService(BluetoothManager.class));
            Thermometer.get().later(() -> {
                manager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                Thermometer.get().linked(shadow);
                shadow.notifyConnection(device.getAddress());
            });
        }
        return gatt;
    }
}
