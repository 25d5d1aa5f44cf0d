/*
 * Checks the static helpers of Constant on their own: temperature conversion between scales as
 * strings, adding one day to a Date, formatting an epoch value, and building an age string.
 * Results are compared as exact strings, so the rounding and the dropped trailing zeros are part
 * of what these tests pin down.
 */
package com.lorverio.ivital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void celsiusAndFahrenheitConvertWithAtMostTwoDecimals() {
        // 37 × 9 / 5 + 32 = 98.6. 40 gives 104 with no decimal part shown. 36.66 gives 97.988,
        // which is rounded to 97.99.
        assertEquals("98.6", Constant.convertCelciusToFerenhit("37"));
        assertEquals("104", Constant.convertCelciusToFerenhit("40"));
        assertEquals("97.99", Constant.convertCelciusToFerenhit("36.66"));
        assertEquals("37", Constant.convertFerenhitToCelcius("98.6"));
        // (0 − 32) × 5 / 9 = −17.777…, kept to two decimals together with its minus sign.
        assertEquals("-17.78", Constant.convertFerenhitToCelcius("0"));
    }

    @Test
    public void incrementDateByOneCrossesTheMonthAndKeepsTheTime() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        // Both cases roll the day over into the next month, and the second also into the next
        // year, while the hour and minute stay as they were.
        assertEquals("01-03-2024 10:30", f.format(Constant.incrementDateByOne(f.parse("29-02-2024 10:30"))));
        assertEquals("01-01-2025 23:59", f.format(Constant.incrementDateByOne(f.parse("31-12-2024 23:59"))));
    }

    @Test
    public void epochToDateStringTakesSeconds() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is set to UTC and restored in finally, because the formatted day
        // depends on it and other tests share the JVM default.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 86400 is one day in seconds, so the result is the day after the epoch. Read as
            // milliseconds, it would still fall on the epoch's first day.
            assertEquals("02-01-1970", Constant.epochToDateString(86400L, "dd-MM-yyyy"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void calculateAgeCountsYearsMonthsAndDaysFromTheBirthDate() {
        Calendar today = Calendar.getInstance();
        Calendar dob = Calendar.getInstance();
        // clear() zeroes the time fields, so the birth date is at midnight and only its date parts
        // are taken from today.
        dob.clear();
        dob.set(today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals("30 Y 0 M 0 D ", Constant.calculateAge(Constant.dateToCalendar(dob.getTime())));
        dob.add(Calendar.DAY_OF_MONTH, 1); // the 30th birthday is tomorrow
        String age = Constant.calculateAge(Constant.dateToCalendar(dob.getTime()));
        // Only the prefix is checked, because the count of days depends on the length of the
        // current month.
        assertTrue(age, age.startsWith("29 Y 11 M "));
    }
}
