package business.core;

import static org.junit.Assert.assertEquals;

import com.aldatix.thermometer_sdk_4.old.BleUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import testutil.AppTest;
import thermometer.Thermometer;

public class BleUtilFramesTest extends AppTest {

    private byte[] ask(String frame) {
        return Thermometer.get().answer(BleUtil.hexStr2Bytes(frame));
    }

    @Test
    public void decodesTheDevicesReplies() {
        Thermometer.get().setTemperature(37.85f);
        Thermometer.get().setBattery(91);
        assertEquals("FF01020EC9FE", BleUtil.byte2HexStr(ask("FF0100FE")));
        assertEquals(37.85f, BleUtil.getCurrentTemp(ask("FF0100FE")), 0.0001f);
        assertEquals(91, BleUtil.getBattery(ask("FF0200FE")));
        assertEquals("1.2", BleUtil.getRomVersion(ask("FF0300FE")));

        Calendar start = Calendar.getInstance();
        start.set(2026, Calendar.MARCH, 5, 14, 7, 30);
        float[] readings = new float[10];
        for (int i = 0; i < readings.length; i++) {
            readings[i] = 36f + i / 10f;
        }
        Thermometer.get().store(start, readings);
        assertEquals(10, BleUtil.getTempNumber(ask("FF0B00FE")));
        assertEquals(Arrays.asList(360, 361, 362, 363, 364, 365, 366, 367), BleUtil.getGroupTemp(ask("FF0E0100FE")));
        assertEquals(Arrays.asList(368, 369), BleUtil.getGroupTemp(ask("FF0E0101FE")));

        byte[] date = ask("FF0C00FE");
        byte[] time = ask("FF0D00FE");
        assertEquals(26, BleUtil.getIntHigh(new byte[]{date[3]}));
        assertEquals("14:07:30", BleUtil.getCurrentTime(time));
        assertEquals(start.getTimeInMillis() / 1000, BleUtil.getSaveTempStartTime(2000 + date[3], date[4], date[5], time[3], time[4], time[5]));
    }

    @Test
    public void dateAndTimeCommandsSetTheDeviceClock() {
        ask(BleUtil.getDeviceDateCMD());
        ask(BleUtil.getDeviceTimeCMD());
        Calendar now = Calendar.getInstance();
        long drift = Math.abs(Thermometer.get().getClock().getTimeInMillis() - now.getTimeInMillis());
        assertEquals(0, drift / 5000);
        assertEquals(now.getTimeInMillis() / 86400000L, BleUtil.getCurrentDate(ask("FF0700FE")) / 86400000L, 1);
    }
}
