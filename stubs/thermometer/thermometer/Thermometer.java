/*
 * Stand-in for the "aigo MH01" Bluetooth thermometer (a device is not rebuilt here), for the
 * Robolectric host: its state, and the reply frame each written frame gets, computed from that
 * state. Frames: FF, code, payload length, payload, FE; numbers high byte first. Replies come on
 * the device's own thread a moment after the write, as a real device answers.
 */
package thermometer;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Thermometer {

    public static final String NAME = "aigo MH01";
    public static final String ADDRESS = "C4:BE:84:0A:11:5D";
    public static final UUID SERVICE = UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5");
    public static final UUID COMMAND = UUID.fromString("00005501-D102-11E1-9B23-00025B00A5A5");
    public static final UUID NOTIFICATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long REPLY_DELAY_MS = 20;

    private static Thermometer instance = new Thermometer();

    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "thermometer");
        thread.setDaemon(true);
        return thread;
    });

    /** Hundredths of a degree. */
    private int temperature = 3650;
    private int battery = 80;
    private int[] romVersion = {1, 2};
    /** Tenths of a degree, one every 10 s from storedStart. */
    private final List<Integer> stored = new ArrayList<>();
    private final Calendar storedStart = Calendar.getInstance();
    private final Calendar clock = Calendar.getInstance();
    private final Set<Integer> silent = new HashSet<>();
    private boolean measuring;
    private int measureLength;
    private final List<String> received = new ArrayList<>();
    private ShadowThermometerGatt link;

    public static Thermometer get() {
        return instance;
    }

    /** A new device in its first state, as each test starts with. */
    public static void reset() {
        instance.radio.shutdownNow();
        instance = new Thermometer();
    }

    public synchronized void setTemperature(float degrees) {
        temperature = Math.round(degrees * 100);
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    public synchronized void setRomVersion(int major, int minor) {
        romVersion = new int[]{major, minor};
    }

    /** Readings the device keeps from a measurement it made on its own, in degrees. */
    public synchronized void store(Calendar start, float... degrees) {
        storedStart.setTimeInMillis(start.getTimeInMillis());
        stored.clear();
        for (float d : degrees) {
            stored.add(Math.round(d * 10));
        }
    }

    /** The device stops answering frames of this command code. */
    public synchronized void silence(int code) {
        silent.add(code);
    }

    public synchronized boolean isMeasuring() {
        return measuring;
    }

    public synchronized int getMeasureLength() {
        return measureLength;
    }

    /** The device's clock, as the phone last set it. */
    public synchronized Calendar getClock() {
        return (Calendar) clock.clone();
    }

    /** Codes of the frames received so far, as hex such as "FF0B". */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** The device goes out of range. */
    public void dropConnection() {
        final ShadowThermometerGatt gatt;
        synchronized (this) {
            gatt = link;
            link = null;
        }
        if (gatt != null) {
            radio.schedule(() -> gatt.lose(ADDRESS), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    void later(Runnable action) {
        radio.schedule(action, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    synchronized void linked(ShadowThermometerGatt gatt) {
        link = gatt;
    }

    static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        command.addDescriptor(new BluetoothGattDescriptor(NOTIFICATION,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(command);
        return service;
    }

    /** The reply to one written frame, or null when the device does not answer it. */
    public synchronized byte[] answer(byte[] frame) {
        if (frame.length < 4 || (frame[0] & 0xFF) != 0xFF) {
            return null;
        }
        int code = frame[1] & 0xFF;
        received.add(String.format("FF%02X", code));
        if (silent.contains(code)) {
            return null;
        }
        switch (code) {
            case 0x01:
                return reply(code, temperature >> 8, temperature);
            case 0x02:
                return reply(code, 0, battery);
            case 0x03:
                return reply(code, romVersion[0], romVersion[1]);
            case 0x07:
                return reply(code, clock.get(Calendar.YEAR) % 100, clock.get(Calendar.MONTH) + 1, clock.get(Calendar.DAY_OF_MONTH));
            case 0x09:
                return reply(code, clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE), clock.get(Calendar.SECOND));
            case 0x08:
                clock.set(2000 + (frame[3] & 0xFF), (frame[4] & 0xFF) - 1, frame[5] & 0xFF);
                return frame.clone();
            case 0x0A:
                clock.set(Calendar.HOUR_OF_DAY, frame[3] & 0xFF);
                clock.set(Calendar.MINUTE, frame[4] & 0xFF);
                clock.set(Calendar.SECOND, frame[5] & 0xFF);
                return frame.clone();
            case 0x0B:
                return reply(code, stored.size() >> 8, stored.size());
            case 0x0C:
                return reply(code, storedStart.get(Calendar.YEAR) % 100, storedStart.get(Calendar.MONTH) + 1, storedStart.get(Calendar.DAY_OF_MONTH));
            case 0x0D:
                return reply(code, storedStart.get(Calendar.HOUR_OF_DAY), storedStart.get(Calendar.MINUTE), storedStart.get(Calendar.SECOND));
            case 0x0E:
                return group(frame[3] & 0xFF);
            case 0x0F:
                return reply(code, 0x4D, 0x48, 0x01);
            case 0x10:
                return reply(code, 1, 0);
            case 0x11:
                measuring = true;
                return reply(code);
            case 0x12:
                measuring = false;
                return reply(code);
            case 0x13:
                measureLength = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
                return frame.clone();
            default:
                return null;
        }
    }

    /** Group index: eight stored readings from index * 8, two bytes each. */
    private byte[] group(int index) {
        List<Integer> values = new ArrayList<>();
        for (int i = index * 8; i < Math.min(stored.size(), index * 8 + 8); i++) {
            values.add(stored.get(i) >> 8);
            values.add(stored.get(i));
        }
        int[] payload = new int[values.size()];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = values.get(i);
        }
        return reply(0x0E, payload);
    }

    private static byte[] reply(int code, int... payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(code);
        out.write(payload.length);
        for (int b : payload) {
            out.write(b & 0xFF);
        }
        out.write(0xFE);
        return out.toByteArray();
    }

    static void deliver(BluetoothGatt gatt, ShadowThermometerGatt shadow, BluetoothGattCharacteristic characteristic, byte[] reply) {
        characteristic.setValue(reply);
        shadow.getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
