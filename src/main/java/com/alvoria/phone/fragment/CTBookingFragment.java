/*
 * Narrows the inherited booking range to the label 1-8, with start and end codes 01 and 08.
 */
package com.alvoria.phone.fragment;

public class CTBookingFragment extends CMSBookingFragment {
    @Override
    public String getRangeLabel() {
        return "1-8";
    }

    @Override
    public String[] getRangeCodes() {
        return new String[]{"01", "08"};
    }
}
