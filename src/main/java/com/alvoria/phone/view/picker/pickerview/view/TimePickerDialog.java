/*
 * Builds a wheel date-and-time picker from one inflated layout and shows it either in a Dialog or
 * as an overlay on the activity's content view. Each wheel's index maps to a value: the year is
 * START_YEAR plus the index, the month is the zero-based Calendar month, the day is the index plus
 * one, and hour, minute and second are the index itself. setDate moves the wheels to a Calendar,
 * the year and month listeners rebuild the day list, and submit turns the indices back into a Date
 * for the listener. The showing flag stops show from adding the picker twice.
 */
package com.alvoria.phone.view.picker.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.alvoria.phone.view.picker.pickerview.listener.OnTimeSelectListener;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A time picker of up to six wheels (year, month, day, hour, minute, second) under a cancel and
 * confirm bar. Hidden columns keep the value of the date that was set. Confirm reports the picked
 * time and closes the picker; cancel only closes it.
 */
public class TimePickerDialog {
    /**
     * Year index 0 is 1900, and the wheel holds 201 years up to END_YEAR.
     */
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final Context context;
    private final OnTimeSelectListener listener;
    private final ViewGroup rootView;
    private final ViewGroup contentContainer;
    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHour;
    private final WheelView wvMinute;
    private final WheelView wvSecond;
    private Dialog dialog;
    /**
     * True between show and dismiss. In dialog mode it is also cleared when the dialog closes by
     * the back key.
     */
    private boolean showing;

    public TimePickerDialog(Context context, OnTimeSelectListener listener, Calendar date, boolean[] type,
                            boolean isDialog, int itemVisibleCount, float lineSpacingMultiplier, boolean alphaGradient) {
        this.context = context;
        this.listener = listener;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pickerview_time, null);
        contentContainer = rootView.findViewById(R.id.content_container);
        wvYear = rootView.findViewById(R.id.wv_year);
        wvMonth = rootView.findViewById(R.id.wv_month);
        wvDay = rootView.findViewById(R.id.wv_day);
        wvHour = rootView.findViewById(R.id.wv_hour);
        wvMinute = rootView.findViewById(R.id.wv_minute);
        wvSecond = rootView.findViewById(R.id.wv_second);

        WheelView[] wheels = {wvYear, wvMonth, wvDay, wvHour, wvMinute, wvSecond};
        for (int i = 0; i < wheels.length; i++) {
            // These display settings apply to all six wheels, shown or hidden.
            wheels[i].setVisibleCount(itemVisibleCount);
            wheels[i].setLineSpacingMultiplier(lineSpacingMultiplier);
            wheels[i].setAlphaGradient(alphaGradient);
            // Column i shows only when type[i] is true; a null or short array hides every column
            // it does not cover.
            wheels[i].setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
        }
        wvYear.setItems(numbers(START_YEAR, END_YEAR, "%d"));
        // "%02d" pads to two digits, so month 5 reads "05".
        wvMonth.setItems(numbers(1, 12, "%02d"));
        wvHour.setItems(numbers(0, 23, "%02d"));
        wvMinute.setItems(numbers(0, 59, "%02d"));
        wvSecond.setItems(numbers(0, 59, "%02d"));
        // The number of days follows the picked year and month.
        wvYear.setOnItemSelectedListener(index -> updateDays());
        wvMonth.setOnItemSelectedListener(index -> updateDays());

        rootView.findViewById(R.id.btn_picker_cancel).setOnClickListener(v -> dismiss());
        rootView.findViewById(R.id.btn_picker_submit).setOnClickListener(this::submit);

        // Comes after the item lists and listeners are set, so setDate can size the day list.
        setDate(date != null ? date : Calendar.getInstance());

        if (isDialog) {
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setCancelable(true);
            dialog.setContentView(rootView);
            // Keeps showing in step when the dialog closes without going through dismiss.
            dialog.setOnDismissListener(d -> showing = false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            // Laid over the activity's content, with a dimmed backdrop that closes it on a tap.
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Clickable content consumes its own taps, so only taps on the backdrop reach
            // rootView's dismiss.
            rootView.setBackgroundColor(Color.parseColor("#4D000000"));
            rootView.setOnClickListener(v -> dismiss());
            contentContainer.setClickable(true);
        }
    }

    private static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            // Both ends are inclusive. Locale.US keeps the digits ASCII whatever the device
            // locale.
            list.add(String.format(Locale.US, format, i));
        }
        return list;
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() leaves no fields from the current time, and day 1 exists in every month, so the
        // maximum depends only on the chosen year and month. For example, year index 124 and month
        // index 1 give February 2024, which has 29 days.
        calendar.clear();
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        int dayIndex = wvDay.getCurrentItem();
        wvDay.setItems(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
        // Puts back the day index that was selected before the list was replaced.
        wvDay.setCurrentItem(dayIndex);
    }

    private void submit(View v) {
        if (listener != null) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the milliseconds, and the fields are read in the default time zone.
            calendar.clear();
            // Example: indices 124, 1, 28, 9, 30 and 0 give 29 February 2024 at 09:30:00.
            calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                    wvHour.getCurrentItem(), wvMinute.getCurrentItem(), wvSecond.getCurrentItem());
            listener.onTimeSelect(calendar.getTime(), v);
        }
        dismiss();
    }

    /** The dialog holding the picker, or null when it is laid over the activity instead. */
    public Dialog getDialog() {
        return dialog;
    }

    /** The panel with the button bar and the wheels, inside a FrameLayout. */
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    /** Moves the wheels to the given time, clamped to the years the picker offers. */
    public void setDate(Calendar date) {
        // Years outside 1900 to 2100 are clamped, so 2150 selects 2100; the other fields are used
        // as they are.
        int year = Math.max(START_YEAR, Math.min(END_YEAR, date.get(Calendar.YEAR)));
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(date.get(Calendar.MONTH));
        // Rebuilds the day list for the new year and month before the day is set, so a day such as
        // 31 is in the list.
        updateDays();
        wvDay.setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        wvHour.setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        wvMinute.setCurrentItem(date.get(Calendar.MINUTE));
        wvSecond.setCurrentItem(date.get(Calendar.SECOND));
    }

    /** Shows the picker; withAnim slides the panel up from the bottom. */
    public void show(boolean withAnim) {
        // A second call while the picker is showing does nothing.
        if (showing) {
            return;
        }
        if (dialog != null) {
            dialog.show();
        } else if (context instanceof Activity) {
            ViewGroup decor = ((Activity) context).findViewById(android.R.id.content);
            decor.addView(rootView);
        } else {
            return;
        }
        showing = true;
        if (withAnim) {
            // Slides the panel up from one of its own heights below its place, over 250 ms.
            Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            slideIn.setDuration(250);
            contentContainer.startAnimation(slideIn);
        }
    }

    private void dismiss() {
        // A dialog is dismissed; an overlay is removed from whichever parent holds it.
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Cleared in both modes, so show works again.
        showing = false;
    }
}
