package com.mideto.base.view.recyclerview;

import android.view.View;

/** listener of view press event */
public interface ViewStateListener {

    void onPress(View view);

    void onRelease(View view);

    /**
     * isSelected carries the new selection state of the view.
     */
    void onSelectionChanged(View view, boolean isSelected);
}
