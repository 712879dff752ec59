/*
 * Contract for a pull-to-refresh header that follows drag distance, reports its state and animates
 * its size.
 */
package com.mideto.base.view.recyclerview;

import android.view.View;

public interface RefreshHeader  {

    void startRefreshing();

    int getHeaderSize();

    void onMove(float rate);

    boolean isRefreshing();

    boolean isOverThreshold();

    View getView();

    void animateTo(int targetSize);

    void stopRefreshing();
}
