package com.TalraVio.datepicker;

import android.content.Context;

import java.util.Calendar;

/**
 * Fluent builder of a DatePickerDialog. Months are zero-based.
 * The callers use setDefaultDate in two senses, and both are kept: with setMaxDate (edit
 * profile) the default date is the date shown; with setSelectedDate (sign-up) the selected date
 * is shown and the default date (today) is the latest date that can be picked.
 */
public class DatePickerBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener listener;
    private int theme;
    private Calendar defaultDate;
    private Calendar selectedDate;
    private Calendar maxDate;

    public DatePickerBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public DatePickerBuilder setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
        return this;
    }

    public DatePickerBuilder setCallback(DatePickerDialog.OnDateSetListener callback) {
        return setListener(callback);
    }

    public DatePickerBuilder setTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public DatePickerBuilder setDefaultDate(int year, int monthOfYear, int dayOfMonth) {
        defaultDate = date(year, monthOfYear, dayOfMonth);
        return this;
    }

    public DatePickerBuilder setSelectedDate(int year, int monthOfYear, int dayOfMonth) {
        selectedDate = date(year, monthOfYear, dayOfMonth);
        return this;
    }

    public DatePickerBuilder setMaxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = date(year, monthOfYear, dayOfMonth);
        return this;
    }

    public DatePickerDialog build() {
        Calendar shown = selectedDate != null ? selectedDate : defaultDate != null ? defaultDate : Calendar.getInstance();
        Calendar max = maxDate != null ? maxDate : selectedDate != null ? defaultDate : null;
        return new DatePickerDialog(context, theme, listener, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH),
                shown.get(Calendar.DAY_OF_MONTH), max == null ? null : max.getTimeInMillis());
    }

    private static Calendar date(int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        return calendar;
    }
}
