package com.zenrirex.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.zenrirex.util.DateUtils;

import java.util.Calendar;

/** A day in both calendars: today by default, handing on to KosherJava's JewishCalendar. */
public class JewishDate {
    public final Calendar calendar;
    final JewishCalendar jewishCalendar;

    public JewishDate() {
        calendar = Calendar.getInstance();
        // Today comes from DateUtils.clock, not straight from the system time.
        calendar.setTimeInMillis(DateUtils.clock.currentTimeMillis());
        jewishCalendar = new JewishCalendar(calendar);
    }

    public void setInIsrael(boolean inIsrael) {
        // Changes what the JewishCalendar reports for Israel or the diaspora, such as holidays and
        // parshiyot.
        jewishCalendar.setInIsrael(inIsrael);
    }

    /** E.g. "21 Shevat, 5784". */
    public String getHebrewDateEnglish() {
        return formatter(false).format(jewishCalendar);
    }

    /** The date in Hebrew letters, e.g. "כ״א שבט תשפ״ד". */
    public String getHebrewDateHebrew() {
        return formatter(true).format(jewishCalendar);
    }

    /**
     * A new formatter on each call; true gives Hebrew letters.
     */
    static HebrewDateFormatter formatter(boolean hebrew) {
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        formatter.setHebrewFormat(hebrew);
        return formatter;
    }
}
