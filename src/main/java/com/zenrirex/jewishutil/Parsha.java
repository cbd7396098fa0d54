package com.zenrirex.jewishutil;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import java.util.Calendar;

/** The week's parsha: the one read on the coming Shabbat (today's, on Shabbat) that has a parsha. */
public class Parsha {
    private JewishCalendar shabbat;

    public void setDate(JewishDate date) {
        // Cloned so that moving to Shabbat leaves the date's own calendar alone.
        shabbat = (JewishCalendar) date.jewishCalendar.clone();
        // Sunday is 1 and Saturday is 7. For example, Wednesday (4) gives 3 days, and Shabbat
        // gives 0.
        int days = Calendar.SATURDAY - shabbat.getDayOfWeek();
        if (days > 0) {
            shabbat.forward(Calendar.DATE, days);
        }
        // A Shabbat with a holiday reading has no parsha, so step a week at a time.
        while (shabbat.getParshah() == JewishCalendar.Parsha.NONE) {
            shabbat.forward(Calendar.DATE, 7);
        }
    }

    public String getName() {
        return JewishDate.formatter(false).formatParsha(shabbat);
    }

    public String getHebrewName() {
        return JewishDate.formatter(true).formatParsha(shabbat);
    }
}
