package com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The panel under an input that the emotion keyboard fills with the emotion pages and shows in
 * place of the soft keyboard. It needs an id, which the pages' fragment is added under.
 */
public class EmotionLayout extends FrameLayout {

    public EmotionLayout(Context context) {
        super(context);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
