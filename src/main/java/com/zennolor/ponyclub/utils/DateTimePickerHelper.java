/*
 * Shows the platform date picker inside a DialogFragment and reports the chosen day as text.
 * pickDate creates the fragment, stores the listener in it and shows it. The fragment builds the
 * dialog with itself as the date-set callback, then forwards the formatted date to that listener.
 */
package com.zennolor.ponyclub.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerHelper {

    public interface DatePickerListener {
        /**
         * The picked day as yyyy-MM-dd, for example "2016-08-01".
         */
        void onPick(String date);
    }

    /**
     * Shows a date picker opening on today; days before today cannot be picked.
     */
    public static void pickDate(FragmentManager fragmentManager, DatePickerListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        // The listener lives only in this field, not in fragment arguments, so a fragment
        // recreated by the system has a null listener and onDateSet then reports nothing.
        fragment.listener = listener;
        fragment.show(fragmentManager, "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private DatePickerListener listener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // One second before the current instant, so today itself stays within the allowed
            // range.
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // month is 0-based.
            if (listener != null) {
                // For example, year 2016, month 7, day 1 gives "2016-08-01".
                listener.onPick(String.format(Locale.ENGLISH, "%1$04d-%2$02d-%3$02d", year, month + 1, dayOfMonth));
            }
        }
    }
}
