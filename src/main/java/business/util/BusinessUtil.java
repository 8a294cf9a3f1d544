/*
 * Calendar-based time helpers, all working in the default time zone: minute of a millisecond
 * timestamp, a three-minute test on it, and midnight of a given day.
 */
package business.util;

import java.util.Calendar;

/**
 * 业务类的工作类
 */
public class BusinessUtil {

    /**
     * 判断是不是三分钟执行一次
     */
    public static boolean isThreeMinuteMark(long time) {

        int min = getTimeMinute(time);

        // Minutes 0, 3, …, 57 pass: a timestamp at minute 42 gives 42 % 3 == 0, true, while minute
        // 44 gives false.
        return min % 3 == 0;
    }

    /**
     * 获取时间的分钟
     */
    public static int getTimeMinute(long time) {
        //拿到对应的分钟
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        return c.get(Calendar.MINUTE);
    }

    /**
     * 返回年月日的单位为ms
     */
    public static long getLongTime(int year, int month, int date) {
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, so month is 1-based here: month 3 becomes index 2, March.
        cal.set(year, month - 1, date, 0, 0, 0);
        // set() leaves the millisecond field from the current time that getInstance filled in, so
        // it must be zeroed.
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }
}
