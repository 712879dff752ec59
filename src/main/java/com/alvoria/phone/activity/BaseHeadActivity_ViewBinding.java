/*
 * Wires the shared header of a BaseHeadActivity to its views. The constructor finds each header
 * view by id under source and stores it in the activity's package-private fields. It also attaches
 * debounced click listeners that call the activity's onLeftButtonClick, onRightButtonClick and
 * onShareButtonClick. unbind reverses both steps: it clears the fields and detaches the listeners,
 * and it may run only once.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

/**
 * Binds the header of BaseHeadActivity and its three buttons' clicks.
 */
public class BaseHeadActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here is how a second unbind call is detected.
     */
    private BaseHeadActivity target;
    /**
     * The clickable header views are kept here only so that unbind can remove their listeners.
     */
    private View backView;
    private View rightView;
    private View rightTextView;
    private View shareView;

    public BaseHeadActivity_ViewBinding(BaseHeadActivity target, View source) {
        this.target = target;
        // findRequiredView throws if the id is missing from the inflated layout, and the quoted
        // description names the field in that error.
        target.headBar = Utils.findRequiredView(source, R.id.base_tool_bar, "field 'headBar'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_toolbar_title, "field 'tvTitle'", TextView.class);
        backView = Utils.findRequiredView(source, R.id.base_toolbar_back, "field 'ivBack' and method 'onLeftButtonClick'");
        target.ivBack = Utils.castView(backView, R.id.base_toolbar_back, "field 'ivBack'", ImageView.class);
        // The debouncing listener drops clicks that arrive too quickly after one another, so a
        // double tap on back calls finish once.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLeftButtonClick();
            }
        });
        rightView = Utils.findRequiredView(source, R.id.base_toolbar_options, "field 'ivRight' and method 'onRightButtonClick'");
        target.ivRight = Utils.castView(rightView, R.id.base_toolbar_options, "field 'ivRight'", ImageView.class);
        rightTextView = Utils.findRequiredView(source, R.id.base_toolbar_right_text, "field 'tvRight' and method 'onRightButtonClick'");
        target.tvRight = Utils.castView(rightTextView, R.id.base_toolbar_right_text, "field 'tvRight'", TextView.class);
        // One listener serves both the icon and the text form of the right button, so either one
        // reaches onRightButtonClick; BaseHeadActivity keeps at most one of them visible.
        DebouncingOnClickListener right = new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRightButtonClick();
            }
        };
        rightView.setOnClickListener(right);
        rightTextView.setOnClickListener(right);
        shareView = Utils.findRequiredView(source, R.id.base_toolbar_share, "field 'ivShare' and method 'onShareButtonClick'");
        target.ivShare = Utils.castView(shareView, R.id.base_toolbar_share, "field 'ivShare'", ImageView.class);
        shareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShareButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy keeps the activity reachable after the field is cleared below.
        BaseHeadActivity target = this.target;
        // Calling unbind a second time fails here instead of clearing the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.headBar = null;
        target.tvTitle = null;
        target.ivBack = null;
        target.ivRight = null;
        target.tvRight = null;
        target.ivShare = null;
        // Detaching the listeners stops the views from holding the activity through the listener
        // closures after the screen is gone.
        backView.setOnClickListener(null);
        rightView.setOnClickListener(null);
        rightTextView.setOnClickListener(null);
        shareView.setOnClickListener(null);
    }
}
