/*
 * Stand-in for the thermometer, Robolectric side: the phone's Bluetooth is on, and an LE scan
 * finds the thermometer a moment after it starts.
 */
package thermometer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowThermometerAdapter extends ShadowBluetoothAdapter {

    @RealObject
    private BluetoothAdapter adapter;

    public ShadowThermometerAdapter() {
        setState(BluetoothAdapter.STATE_ON);
    }

    @Implementation
    @Override
    protected boolean startLeScan(final BluetoothAdapter.LeScanCallback callback) {
        super.startLeScan(callback);
        final BluetoothDevice device = adapter.getRemoteDevice(Thermometer.ADDRESS);
        Thermometer.get().later(() -> {
            if (getLeScanCallbacks().contains(callback)) {
                callback.onLeScan(device, -48, new byte[0]);
            }
        });
        return true;
    }
}
