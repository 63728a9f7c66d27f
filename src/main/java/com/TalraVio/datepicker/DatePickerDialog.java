package com.TalraVio.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog holding a spinner DatePicker; OK reports the picked date to the listener, Cancel only
 * closes it. The theme (0 = the context's default dialog theme) styles the dialog and the picker.
 * Made by DatePickerBuilder.
 */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        /**
         * monthOfYear is zero-based, as Calendar.MONTH is.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, final OnDateSetListener listener,
                     int year, int monthOfYear, int dayOfMonth, Long maxDateMillis) {
        super(context, theme);
        final DatePicker datePicker = new DatePicker(getContext());
        if (maxDateMillis != null)
            datePicker.setMaxDate(maxDateMillis);
        datePicker.updateDate(year, monthOfYear, dayOfMonth);
        setView(datePicker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            datePicker.clearFocus();
            listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
    }
}
