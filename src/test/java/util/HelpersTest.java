/*
 * Checks the date and count helpers of DateUtils2 and StringUtils on fixed inputs. The
 * relative-time cases are measured back from the current clock.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import im.yifei.seeu.AppTest;

/** The date and text helpers that lists and call screens show their times and counts with. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTest {

    /**
     * Turns an age in milliseconds into a past timestamp string, the form that formatTimeAgo
     * takes.
     */
    private static String ago(long ms) {
        return DateUtils2.formatTimeAgo(Long.toString(System.currentTimeMillis() - ms));
    }

    @Test
    public void timeAgoNamesTheLargestUnitRoundedUp() {
        assertEquals("刚刚", ago(500));
        assertEquals("30秒前", ago(30_500));
        // 150,000 ms is 2.5 minutes and shows as 3分钟前. Likewise, 59.5 minutes already shows as
        // 1小时前.
        assertEquals("3分钟前", ago(150_000));
        assertEquals("1小时前", ago(59 * 60_000 + 30_000));
        assertEquals("3小时前", ago(150 * 60_000));
        assertEquals("1天前", ago(23 * 3_600_000 + 1_800_000));
        assertEquals("3天前", ago(60 * 3_600_000));
    }

    @Test
    public void durationsFoldDaysIntoHoursAndClocksDropZeroHours() {
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second. The day folds into 25 hours, with
        // two-digit minutes and seconds.
        assertEquals("25小时01分01秒", DateUtils2.formatDuration(90_061_000));
        assertEquals("01:05", DateUtils2.formatClock(65_000));
        // 3,723 s is 1 h 2 min 3 s, shown with an unpadded hour. 65 s above has no hour, so only
        // mm:ss appears.
        assertEquals("1:02:03", DateUtils2.formatClock(3_723_000));
    }

    @Test
    public void sameDayIsTheSameLocalCalendarDay() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 0, 1, 0);
        long morning = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        long night = c.getTimeInMillis();
        assertTrue(DateUtils2.isSameDay(morning, night));
        // Two minutes after 23:59 on March 5 falls on March 6, a different local day.
        assertFalse(DateUtils2.isSameDay(night, night + 2 * 60_000));
    }

    @Test
    public void countsAboveNineHundredNinetyNineAreThousandsCutToOneDecimal() {
        assertEquals("999", StringUtils.formatCount(999));
        // 1299 / 1000 = 1.299, which is cut, not rounded, to 1.2.
        assertEquals("1.2k", StringUtils.formatCount(1299));
    }

    @Test
    public void nullEmptyAndTheWordNullAreEmpty() {
        assertTrue(StringUtils.isNullOrEmpty(null));
        assertTrue(StringUtils.isNullOrEmpty(""));
        // The text "Null" counts as empty, not just null. The shorter "nul" does not.
        assertTrue(StringUtils.isNullOrEmpty("Null"));
        assertFalse(StringUtils.isNullOrEmpty("nul"));
    }
}
