package com.TalraVio.datepicker;

import android.content.Context;

/**
 * The framework date picker in spinner mode, without the calendar view. Built with no style
 * attribute, so the mode is the framework default (spinner) whatever the theme's
 * datePickerStyle says; the theme still styles the spinners.
 */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context, null, 0);
        setCalendarViewShown(false);
        setSpinnersShown(true);
    }
}
