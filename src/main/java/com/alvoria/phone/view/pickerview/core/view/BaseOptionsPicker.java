/*
 * Keeps up to three levels of item lists and mirrors them onto three platform NumberPickers inside
 * a bottom dialog that is built on the first show. Every change of wheel 1 or 2 runs
 * refreshWheels. It reads the current wheel positions to pick the list shown by each wheel to the
 * right, and hides a wheel that has nothing to show. confirm then reports the positions, with -1
 * for hidden wheels. Lists given after the dialog exists are applied at once, and every wheel goes
 * back to its first item.
 */
package com.alvoria.phone.view.pickerview.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvoria.phone.view.pickerview.core.builder.OptionsPickerBuilder;
import com.mideto.ulink.cicem.R;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A bottom dialog with one wheel (setPicker) or three linked wheels (setLinkedPicker), where the
 * items of a wheel depend on the positions of the wheels to its left. Items show as their text:
 * a CharSequence as it is, an object with a getName() by that name, anything else by toString().
 */
public class BaseOptionsPicker<T> {

    private final Context context;
    private final OptionsPickerBuilder.OnOptionsSelectListener listener;
    private final String titleText;
    private final boolean restoreItem;

    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private Dialog dialog;
    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;

    public BaseOptionsPicker(Context context, OptionsPickerBuilder.OnOptionsSelectListener listener,
                             String titleText, boolean restoreItem) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.restoreItem = restoreItem;
    }

    /** One wheel of items. */
    public void setPicker(List<T> items) {
        setLinkedPicker(items, null, null);
    }

    /**
     * Three linked wheels: options2.get(i) holds the items under options1.get(i), and
     * options3.get(i).get(j) those under options2.get(i).get(j). The later lists may be null.
     */
    public void setLinkedPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        // Before the first show the lists are only stored; createDialog fills the wheels from
        // them.
        if (dialog != null) {
            refreshWheels(true);
        }
    }

    /** Does nothing while there is nothing to pick. */
    public void show() {
        if (options1 == null || options1.isEmpty()) {
            return;
        }
        if (dialog == null) {
            // Created once and reused, so wheel positions carry over between shows unless new
            // lists are set.
            createDialog();
        }
        dialog.show();
    }

    private void createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_options_picker, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_picker_title);
        tvTitle.setText(titleText);
        picker1 = view.findViewById(R.id.np_option1);
        picker2 = view.findViewById(R.id.np_option2);
        picker3 = view.findViewById(R.id.np_option3);
        for (NumberPicker picker : new NumberPicker[]{picker1, picker2, picker3}) {
            // Blocks focus for the picker's inner text field, so it never takes focus.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Wheels stop at their first and last item instead of wrapping round.
            picker.setWrapSelectorWheel(false);
        }
        picker1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (restoreItem) {
                // Positions are reset before refreshWheels reads them, so the new lists open at
                // their first item; setValue does not fire the change listener, so picker2's
                // listener does not run here.
                picker2.setValue(0);
                picker3.setValue(0);
            }
            // Without restoreItem the right-hand wheels keep their positions, cut down to the new
            // list's last item.
            refreshWheels(false);
        });
        picker2.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (restoreItem) {
                picker3.setValue(0);
            }
            refreshWheels(false);
        });
        view.findViewById(R.id.tv_picker_cancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.tv_picker_confirm).setOnClickListener(this::confirm);

        dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.picker_view_slide_anim);
        }
        refreshWheels(true);
    }

    private void confirm(View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onOptionsSelect(picker1.getValue(),
                    picker2.getVisibility() == View.VISIBLE ? picker2.getValue() : -1,
                    picker3.getVisibility() == View.VISIBLE ? picker3.getValue() : -1, v);
        }
    }

    /** Fills each wheel with the items under the positions to its left. */
    private void refreshWheels(boolean reset) {
        fill(picker1, options1, reset);
        // Wheel 2's list is the one under wheel 1's current position; a missing or too short
        // options2 hides wheel 2.
        List<T> second = options2 != null && picker1.getValue() < options2.size()
                ? options2.get(picker1.getValue()) : null;
        fill(picker2, second, reset);
        List<T> third = null;
        // Wheel 3 is shown only when wheel 2 is, and only from the list under both current
        // positions.
        if (second != null && options3 != null && picker1.getValue() < options3.size()) {
            List<List<T>> thirdLists = options3.get(picker1.getValue());
            third = thirdLists != null && picker2.getValue() < thirdLists.size()
                    ? thirdLists.get(picker2.getValue()) : null;
        }
        fill(picker3, third, reset);
    }

    private void fill(NumberPicker picker, List<T> items, boolean reset) {
        if (items == null || items.isEmpty()) {
            picker.setVisibility(View.GONE);
            return;
        }
        picker.setVisibility(View.VISIBLE);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = itemText(items.get(i));
        }
        // Without reset the old position is kept but cut to the new range: position 5 with three
        // labels becomes 2.
        int value = reset ? 0 : Math.min(picker.getValue(), labels.length - 1);
        // The old labels must go before the range shrinks below their count.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
    }

    private static String itemText(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return item.toString();
        }
        try {
            // getMethod finds only a public no-argument getName, inherited ones included; a
            // missing one, or one that throws, falls back to toString.
            Method getName = item.getClass().getMethod("getName");
            Object name = getName.invoke(item);
            // A getName that returns null shows as an empty label, like a null item.
            return name != null ? name.toString() : "";
        } catch (ReflectiveOperationException e) {
            return item.toString();
        }
    }
}
