/*
 * Checks the daily and hourly maxima that HistoryDataModule and DatabaseManager compute from
 * stored readings. Rows are written with HistoryDataModuleTest.temp as member id, temperature in
 * tenths, time in milliseconds and type.
 */
package business.db;

import static business.core.HistoryDataModuleTest.temp;
import static org.junit.Assert.assertEquals;

import business.core.HistoryDataModule;
import business.core.obj.PgTemp;
import business.db.obj.DbTemp;
import business.util.BusinessUtil;

import org.junit.Test;
import testutil.AppTest;

import java.util.List;

public class DatabaseManagerTest extends AppTest {

    private static final long HOUR = 60 * 60 * 1000;

    @Test
    public void monthMaximaKeepOnlyDaysWithReadings() {
        long march3 = BusinessUtil.getLongTime(2026, 3, 3);
        long march20 = BusinessUtil.getLongTime(2026, 3, 20);
        temp(1, 366, march3 + HOUR, 1);
        temp(1, 384, march3 + 5 * HOUR, 0);
        temp(1, 371, march20 + 2 * HOUR, 1);
        temp(1, 395, BusinessUtil.getLongTime(2026, 4, 2), 0);
        // The April reading and member 2's 410 lie outside member 1's March, so they must not show
        // up.
        temp(2, 410, march3 + 2 * HOUR, 0);

        List<PgTemp> month = HistoryDataModule.getInstance().getMonthEveryDayTemps(1, 2026, 3);

        // Only March 3 and March 20 have readings: March 3 keeps its higher 384 with that
        // reading's own time, five hours in.
        assertEquals(2, month.size());
        assertEquals(384, month.get(0).getTemp());
        assertEquals(march3 + 5 * HOUR, month.get(0).getDate());
        assertEquals(371, month.get(1).getTemp());

        DbTemp highest = DatabaseManager.getInstance().queryMonthOneDayHighestTemp(1, march3);
        assertEquals(384, highest.getTemp());
        // A day without readings gives a row whose temperature is 0, not an empty result.
        assertEquals(0, DatabaseManager.getInstance().queryMonthOneDayHighestTemp(1, march20 + 24 * HOUR).getTemp());
    }

    @Test
    public void hourMaximaOfOneDay() {
        long day = BusinessUtil.getLongTime(2026, 3, 10);
        temp(1, 366, day + 10 * 60 * 1000, 1);
        temp(1, 377, day + 20 * 60 * 1000, 1);
        // The readings at 10 and 20 minutes fall in hour 0, whose maximum is 377; the one at 3:01
        // makes hour 3 give 381. Hours without readings are left out, hence two entries.
        temp(1, 381, day + 3 * HOUR + 60 * 1000, 1);

        List<PgTemp> hours = HistoryDataModule.getInstance().getOneDayEveryHourTemps(1, 2026, 3, 10);

        assertEquals(2, hours.size());
        assertEquals(377, hours.get(0).getTemp());
        assertEquals(381, hours.get(1).getTemp());
    }
}
