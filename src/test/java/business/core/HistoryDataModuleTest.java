package business.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import business.core.obj.HistoryDetails;
import business.db.DatabaseManager;
import business.db.obj.DbTemp;
import business.util.BusinessUtil;

import org.junit.Test;
import testutil.AppTest;

import java.util.List;

public class HistoryDataModuleTest extends AppTest {

    public static DbTemp temp(int monitorId, int temp, long date, int type) {
        DbTemp dbTemp = new DbTemp();
        dbTemp.setMonitorId(monitorId);
        dbTemp.setTemp(temp);
        dbTemp.setDate(date);
        dbTemp.setType(type);
        dbTemp.setStatus(1);
        DatabaseManager.getInstance().insertTemp(dbTemp);
        return dbTemp;
    }

    @Test
    public void oneDayDetailsGroupDetachedRunsBetweenWornReadings() {
        long day = BusinessUtil.getLongTime(2026, 3, 10);
        long minute = 60 * 1000;
        temp(1, 365, day + minute, 1);
        temp(1, 366, day + 2 * minute, 1);
        temp(1, 372, day + 3 * minute, 0);
        temp(1, 367, day + 4 * minute, 2);
        temp(1, 368, day + 5 * minute, 1);
        temp(1, 390, day + 6 * minute, 0);
        temp(1, 369, day + 7 * minute, 1);
        temp(1, 400, day - minute, 0);
        temp(2, 400, day + minute, 0);

        List<HistoryDetails> details = HistoryDataModule.getInstance().getOneDateDetailsTemps(1, 2026, 3, 10);

        assertEquals(5, details.size());
        assertEquals(1, details.get(0).getType());
        assertNull(details.get(0).getPgTemp());
        assertEquals(2, details.get(0).getPgTemps().size());
        assertEquals(372, details.get(1).getPgTemp().getTemp());
        assertEquals(1, details.get(2).getPgTemps().size());
        assertEquals(368, details.get(2).getPgTemps().get(0).getTemp());
        assertEquals(390, details.get(3).getPgTemp().getTemp());
        assertEquals(369, details.get(4).getPgTemps().get(0).getTemp());
    }
}
