/*
 * Builds a bottom sheet entirely in code. The constructor builds a rounded white column of 50dp
 * text rows, one per map entry plus a grey last row, wraps it in a scroll view and pins the window
 * to the screen bottom. The listener can be set after construction, because each row reads the
 * field only when it is tapped. Any tap on a row closes the sheet.
 */
package com.alvoria.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.DensityUtils;
import com.mideto.ulink.cicem.R;

import java.util.Map;

/**
 * A bottom sheet listing one row per map entry: the row shows the value and reports the key when
 * tapped. A cancel row closes the sheet. The rows follow the map's iteration order.
 */
public class MultiItemBottomDialog extends Dialog {

    /**
     * Read when a row is tapped; while it is null, rows only close the sheet.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(TextView item, String key);
    }

    public MultiItemBottomDialog(Context context, Map<String, String> items) {
        super(context, R.style.CustomDialog);
        // items must not be null; an empty map gives a sheet with only the cancel row.
        initView(items);
    }

    public MultiItemBottomDialog setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void initView(Map<String, String> items) {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtils.dp2px(context, 8));
        list.setBackground(background);

        for (Map.Entry<String, String> entry : items.entrySet()) {
            TextView item = createItem(entry.getValue());
            // The key is kept in the row's tag, and the click handler reads it back from the
            // tapped view, so each row reports its own key.
            item.setTag(entry.getKey());
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick((TextView) v, (String) v.getTag());
                }
                // Dismissal comes after the listener returns, so the listener runs while the sheet
                // is still showing.
                dismiss();
            });
            list.addView(item);
        }
        TextView cancel = createItem(context.getString(R.string.dialog_cancel));
        cancel.setTextColor(context.getResources().getColor(R.color.text_grey));
        cancel.setOnClickListener(v -> dismiss());
        list.addView(cancel);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        setContentView(scrollView);
        // setContentView has just given the scroll view layout params from the dialog's content
        // frame; this cast relies on those being margin params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // Screen width less 16dp, e.g. a 1080px screen at density 3 gives 1080 - 48 = 1032px.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(context, 16);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.bottomMargin = DensityUtils.dp2px(context, 8);
        scrollView.setLayoutParams(lp);

        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            // FLAG_SECURE blocks screenshots and screen recording of the sheet while the app's
            // screenshot setting is off.
            if (!AppStateUtils.isScreenShotEnabled(context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    private TextView createItem(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getContext().getResources().getColor(R.color.text_dark));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(getContext(), 50)));
        return item;
    }
}
