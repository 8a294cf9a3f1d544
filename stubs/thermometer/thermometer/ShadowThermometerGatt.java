/*
 * Stand-in for the thermometer, Robolectric side: each frame written to the command
 * characteristic gets the device's reply through onCharacteristicChanged, on the device's thread.
 */
package thermometer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;

/**
 * Writes to the command characteristic get a computed reply through onCharacteristicChanged after
 * a short delay on the thermometer thread, only while still connected.
 */
@Implements(BluetoothGatt.class)
public class ShadowThermometerGatt extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final byte[] frame = characteristic.getValue().clone();
        boolean written = super.writeCharacteristic(characteristic);
        if (written && Thermometer.COMMAND.equals(characteristic.getUuid())) {
            Thermometer.get().later(() -> {
                byte[] reply = Thermometer.get().answer(frame);
                if (reply != null && isConnected()) {
                    Thermometer.deliver(gatt, this, characteristic, reply);
                }
            });
        }
        return written;
    }

    @Implementation
    @Override
    protected void disconnect() {
        ShadowBluetoothManager.reset();
        super.disconnect();
    }

    void lose(String address) {
        ShadowBluetoothManager.reset();
        notifyDisconnection(address);
    }
}
