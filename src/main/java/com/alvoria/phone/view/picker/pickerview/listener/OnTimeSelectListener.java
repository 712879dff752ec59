package com.alvoria.phone.view.picker.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the time picked when the picker's confirm button is tapped.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
