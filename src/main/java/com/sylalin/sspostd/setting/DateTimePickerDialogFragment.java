/*
 * A dialog for picking a date and a time to the second. newInstance stores the starting values in
 * the arguments, onCreateView loads them into a DatePicker and three number pickers, and the
 * confirm button posts the combined value as a Date on GlobalEvent with code INPUT_DATE_TIME
 * before dismissing. The exit icon dismisses without posting, so the caller keeps its previous
 * value. onResume sizes the dialog window.
 */
package com.sylalin.sspostd.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jakewharton.rxbinding4.view.RxView;
import com.sylalin.sspostd.BaseDialogFragment;
import com.sylalin.sspostd.common.GlobalEvent;
import com.sylalin.sspostd.databinding.DialogFragmentDatetimePickerBinding;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DateTimePickerDialogFragment extends BaseDialogFragment {
    AppCompatActivity mActivity;
    DialogFragmentDatetimePickerBinding binding;

    /**
     * The values are kept in the arguments so they survive recreation. The month is zero-based,
     * as in Calendar.
     */
    public static DateTimePickerDialogFragment newInstance(int year, int month, int day, int hour, int minute, int second) {
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        bundle.putInt("second", second);
        DateTimePickerDialogFragment dialog = new DateTimePickerDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
    }

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogFragmentDatetimePickerBinding.inflate(inflater);

        hideNavigationBar();


        // The ranges are set before the argument values are applied below, so those values fall
        // within them.
        binding.hourPicker.setMinValue(0);
        binding.hourPicker.setMaxValue(23);
        // Pads to two digits, so 5 is shown as "05"; the same formatter is used for minutes and
        // seconds.
        binding.hourPicker.setFormatter(value -> String.format("%02d", value));
        binding.minutePicker.setMinValue(0);
        binding.minutePicker.setMaxValue(59);
        binding.minutePicker.setFormatter(value -> String.format("%02d", value));
        binding.secondsPicker.setMinValue(0);
        binding.secondsPicker.setMaxValue(59);
        binding.secondsPicker.setFormatter(value -> String.format("%02d", value));


        Bundle arguments = getArguments();
        // Without arguments the pickers keep their default values.
        if (arguments != null) {
            // updateDate takes a zero-based month, matching the month stored by newInstance.
            binding.datePicker.updateDate(arguments.getInt("year"), arguments.getInt("month"), arguments.getInt("day"));
            binding.hourPicker.setValue(arguments.getInt("hour"));
            binding.minutePicker.setValue(arguments.getInt("minute"));
            binding.secondsPicker.setValue(arguments.getInt("second"));
        }


        RxView.clicks(binding.exitImageView)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> dismissAllowingStateLoss());
        RxView.clicks(binding.confirmButton)
                .throttleFirst(600L, TimeUnit.MILLISECONDS)
                .subscribe(o -> {
                    // Calendar.set does not touch the milliseconds, so the result carries those of
                    // the current time; TIME_FMT in the caller drops them.
                    Calendar c = Calendar.getInstance();
                    c.set(binding.datePicker.getYear(), binding.datePicker.getMonth(), binding.datePicker.getDayOfMonth(),
                            binding.hourPicker.getValue(), binding.minutePicker.getValue(), binding.secondsPicker.getValue());
                    // 61446: date/time picked, handled by CashierReportFragment
                    GlobalEvent.post(GlobalEvent.Code.INPUT_DATE_TIME, c.getTime());
                    // The event is posted before dismissing, while the caller is still listening.
                    dismissAllowingStateLoss();
                });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done in onResume because the dialog window exists by then; the width is 80% of the
        // screen, e.g. 1920 px gives 1536 px, and the height follows the content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
