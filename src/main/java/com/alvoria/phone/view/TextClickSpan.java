package com.alvoria.phone.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable stretch of text that keeps the colour set by its other spans and has no underline;
 * the subclass says what a click does.
 */
public abstract class TextClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
