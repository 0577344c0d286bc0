/*
 * Exercises the Gregorian calendars on JADate values and on "dd.MM.yyyy" strings: working days
 * with holidays, format codes, comparison, date arithmetic and validity. Day 0 stands for a whole
 * month and is kept through the arithmetic.
 */
package brisaren.globall.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JACalendarTest {

    /**
     * JUnit builds a new test instance per method, so a holiday set in one test never reaches
     * another.
     */
    private final JACalendarGregorian calendar = new JACalendarGregorian();

    @Test
    void nextWorkingDaySkipsWeekendAndHoliday() throws Exception {
        calendar.setHoliday("01.01.2024");
        // Saturday 30.12.2023 -> Monday 01.01.2024 is a holiday -> Tuesday.
        assertEquals(new JADate(2, 1, 2024), calendar.getNextWorkingDay("30.12.2023"));
    }

    @Test
    void formatCodes() {
        JADate date = new JADate(5, 3, 2024);
        // Code 0 (the default) is dd.MM.yyyy, 1 is MM.yyyy, 3 is yyyy, 10 is yyyyMMdd and 11 is
        // yyyyMM.
        assertEquals("05.03.2024", JACalendar.format(date));
        assertEquals("03.2024", JACalendar.format(date, 1));
        assertEquals("2024", JACalendar.format(date, 3));
        assertEquals("20240305", JACalendar.format(date, 10));
        assertEquals("202403", JACalendar.format(date, 11));
        assertEquals("2024", JACalendar.format("05.03.2024", 3));
        assertEquals("2024", JACalendar.format("2024", 3));
        // An empty date formats as zeros, while an unparseable one formats as "".
        assertEquals("00000000", JACalendar.format("", 10));
        assertEquals("", JACalendar.format("xx.03.2024", 0));
        assertEquals(JACalendar.format(JACalendar.today(), 0), JACalendar.todayJJsMMsAAAA());
    }

    @Test
    void compareAnswersZeroEqualOneLowerTwoGreater() throws Exception {
        // compare answers 0 for equal, 1 when the first date is lower and 2 when it is greater,
        // rather than a signed value.
        assertEquals(0, calendar.compare(new JADate(1, 2, 2024), new JADate(1, 2, 2024)));
        assertEquals(1, calendar.compare(new JADate(31, 12, 2023), new JADate(1, 1, 2024)));
        assertEquals(2, calendar.compare(new JADate(0, 3, 2024), new JADate(0, 2, 2024)));
        // An empty string counts as lower than any date, and "01012024" is read without dots.
        assertEquals(1, calendar.compare("", "01.01.2024"));
        assertEquals(2, calendar.compare("02.01.2024", "01012024"));
        // An impossible date throws instead of being compared.
        assertThrows(JAException.class, () -> calendar.compare("30.02.2024", "01.01.2024"));
    }

    @Test
    void addingDaysMonthsAndYearsFollowsLeapYears() {
        assertEquals(new JADate(1, 1, 2024), calendar.addDays(new JADate(31, 12, 2023), 1));
        // 2000 is a leap year because it is divisible by 400, while 1900 is not, so the day before
        // 1 March differs.
        assertEquals(new JADate(29, 2, 2000), calendar.addDays(new JADate(1, 3, 2000), -1));
        assertEquals(new JADate(28, 2, 1900), calendar.addDays(new JADate(1, 3, 1900), -1));
        // The day is clamped to the end of the target month: 31.03 minus one month is 29.02.2024.
        assertEquals(new JADate(29, 2, 2024), calendar.addMonths(new JADate(31, 3, 2024), -1));
        assertEquals(new JADate(15, 12, 2023), calendar.addMonths(new JADate(15, 1, 2024), -1));
        // Day 0 survives the arithmetic, so a month value stays a month value.
        assertEquals(new JADate(0, 3, 2023), calendar.addMonths(new JADate(0, 3, 2024), -12));
        // 29.02.2024 plus one year has no 29 February, so it becomes 28.02.2025.
        assertEquals(new JADate(28, 2, 2025), calendar.addYears(new JADate(29, 2, 2024), 1));
    }

    @Test
    void validityUsesMonthLengthsAndCalendarLimits() {
        assertTrue(calendar.isValid(new JADate(29, 2, 2024)));
        assertFalse(calendar.isValid(new JADate(29, 2, 2023)));
        assertFalse(calendar.isValid("31.04.2024"));
        assertFalse(calendar.isValid("abcdefgh"));
        // An empty JADate is not valid but counts as empty.
        assertFalse(calendar.isValid(new JADate()));
        assertTrue(calendar.isEmpty(new JADate()));
        JACalendarGregorianStandard standard = new JACalendarGregorianStandard();
        // The standard calendar rejects 14.10.1582, the last day skipped by the Gregorian reform,
        // and accepts 15.10.1582.
        assertFalse(standard.isValid(new JADate(14, 10, 1582)));
        assertTrue(standard.isValid(new JADate(15, 10, 1582)));
        // The 28 variant clamps to day 28 even in a leap year, where 29.02.2024 would exist.
        assertEquals(new JADate(28, 2, 2024), new JACalendarGregorian28().addMonths(new JADate(29, 3, 2024), -1));
    }
}
