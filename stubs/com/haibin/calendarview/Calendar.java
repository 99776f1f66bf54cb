// Stand-in for CalendarView's Calendar (not served): one day with its scheme mark; toString() is its map key.
package com.haibin.calendarview;

import java.util.Locale;

public class Calendar {

    int year;
    int month;
    int day;
    int schemeColor;
    String scheme;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    static String key(int year, int month, int day) {
        return String.format(Locale.US, "%04d%02d%02d", year, month, day);
    }

    @Override
    public String toString() {
        return key(year, month, day);
    }
}
