package com.alvoria.phone.view.picker.pickerview.builder;

import android.content.Context;

import com.alvoria.phone.view.picker.pickerview.listener.OnTimeSelectListener;
import com.alvoria.phone.view.picker.pickerview.view.TimePickerDialog;

import java.util.Calendar;

/**
 * Collects the options of a time picker; a() builds it. Columns are year, month, day, hour,
 * minute and second.
 */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar date;
    private boolean[] type = new boolean[]{true, true, true, false, false, false};
    private boolean dialog;
    private int itemVisibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private boolean alphaGradient;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The time the wheels start on; the current time when not set. */
    public TimePickerBuilder d(Calendar date) {
        this.date = date;
        return this;
    }

    /** Which columns show: year, month, day, hour, minute, second. */
    public TimePickerBuilder g(boolean[] type) {
        this.type = type;
        return this;
    }

    /** True shows the picker in a dialog; false lays it over the activity's content. */
    public TimePickerBuilder c(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    /** Rows visible in each column; an even count shows one more. */
    public TimePickerBuilder e(int itemVisibleCount) {
        this.itemVisibleCount = itemVisibleCount;
        return this;
    }

    /** Row height as a multiple of the text height. */
    public TimePickerBuilder f(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    /** Rows fade towards the top and bottom of each column. */
    public TimePickerBuilder b(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        return this;
    }

    /** Builds the picker; it shows on show(boolean). */
    public TimePickerDialog a() {
        return new TimePickerDialog(context, listener, date, type, dialog, itemVisibleCount, lineSpacingMultiplier, alphaGradient);
    }
}
