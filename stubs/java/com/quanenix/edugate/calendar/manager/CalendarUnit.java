// Replacement for the relocated edugate calendar view: the shown week or month, from its first to its last day.
package com.quanenix.edugate.calendar.manager;

import org.joda.time.LocalDate;

public class CalendarUnit {
    private final LocalDate fromDay;
    private final LocalDate toDay;

    public CalendarUnit(LocalDate fromDay, LocalDate toDay) {
        this.fromDay = fromDay;
        this.toDay = toDay;
    }

    public LocalDate getFromDay() {
        return fromDay;
    }

    public LocalDate getToDay() {
        return toDay;
    }
}
