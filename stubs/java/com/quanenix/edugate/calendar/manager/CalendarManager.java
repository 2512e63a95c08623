// Replacement for the relocated edugate calendar view: the selected day and the shown week or month (weeks start on Monday) within the min and max dates.
package com.quanenix.edugate.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class CalendarManager {

    public enum DisplayMode {
        WEEK, MONTH
    }

    private final LocalDate minDate;
    private final LocalDate maxDate;
    private LocalDate selected;
    private DisplayMode mode;
    private CalendarUnit unit;

    public CalendarManager(LocalDate selected, DisplayMode mode, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.mode = mode;
        this.minDate = minDate;
        this.maxDate = maxDate;
        unit = unitOf(selected);
    }

    private CalendarUnit unitOf(LocalDate day) {
        if (mode == DisplayMode.WEEK) {
            LocalDate monday = day.withDayOfWeek(DateTimeConstants.MONDAY);
            return new CalendarUnit(monday, monday.plusDays(6));
        }
        LocalDate first = day.withDayOfMonth(1);
        return new CalendarUnit(first, first.plusMonths(1).minusDays(1));
    }

    public CalendarUnit getUnit() {
        return unit;
    }

    public DisplayMode getDisplayMode() {
        return mode;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    public boolean isInRange(LocalDate day) {
        return (minDate == null || !day.isBefore(minDate)) && (maxDate == null || !day.isAfter(maxDate));
    }

    /** Selects a day within the range; true if the selection changed. */
    public boolean selectDay(LocalDate day) {
        if (!isInRange(day) || day.equals(selected)) return false;
        selected = day;
        if (day.isBefore(unit.getFromDay()) || day.isAfter(unit.getToDay())) unit = unitOf(day);
        return true;
    }

    public boolean hasNext() {
        return maxDate == null || unit.getToDay().isBefore(maxDate);
    }

    public boolean hasPrev() {
        return minDate == null || unit.getFromDay().isAfter(minDate);
    }

    public boolean next() {
        if (!hasNext()) return false;
        unit = unitOf(mode == DisplayMode.WEEK ? unit.getFromDay().plusWeeks(1) : unit.getFromDay().plusMonths(1));
        return true;
    }

    public boolean prev() {
        if (!hasPrev()) return false;
        unit = unitOf(mode == DisplayMode.WEEK ? unit.getFromDay().minusWeeks(1) : unit.getFromDay().minusMonths(1));
        return true;
    }

    /** Week to month and back, around the selected day when it is shown, else around the shown unit. */
    public void toggleView() {
        LocalDate anchor = !selected.isBefore(unit.getFromDay()) && !selected.isAfter(unit.getToDay()) ? selected : unit.getFromDay();
        mode = mode == DisplayMode.WEEK ? DisplayMode.MONTH : DisplayMode.WEEK;
        unit = unitOf(anchor);
    }
}
