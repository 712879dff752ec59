package com.alvoria.phone.view.pickerview.core.builder;

import android.content.Context;
import android.view.View;

import com.alvoria.phone.view.pickerview.core.view.BaseOptionsPicker;

/**
 * Builds an options picker: a bottom dialog with one to three linked wheels, a title and a
 * confirm button that reports the chosen positions.
 */
public class OptionsPickerBuilder {

    /** Gets the chosen position of each wheel, -1 for a wheel the picker does not have. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String titleText = "";
    private boolean restoreItem;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /** When true, turning a wheel sets the wheels to its right back to their first item. */
    public OptionsPickerBuilder setRestoreItem(boolean restoreItem) {
        this.restoreItem = restoreItem;
        return this;
    }

    public <T> BaseOptionsPicker<T> build() {
        return new BaseOptionsPicker<>(context, listener, titleText, restoreItem);
    }
}
