package com.alvoria.phone.view.emotion.utils;

import android.content.Context;
import android.text.Editable;
import android.widget.AdapterView;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Types the emotion tapped in an emotion grid into the input the emotion keyboard is bound to, at
 * the cursor (replacing any selected text).
 */
public class EmotionClickHelper {

    private static EmotionClickHelper instance;

    private WeakReference<EditText> editTextRef = new WeakReference<>(null);

    private EmotionClickHelper() {
    }

    /** One helper serves the whole app; the context is not kept. */
    public static synchronized EmotionClickHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionClickHelper();
        }
        return instance;
    }

    /** The input that tapped emotions go to; the last bound input wins. */
    public void bindEditText(EditText editText) {
        editTextRef = new WeakReference<>(editText);
    }

    /**
     * A listener for a grid whose adapter items are emotion codes of the given set. A tap with no
     * bound input, or on an unknown code, does nothing.
     */
    public AdapterView.OnItemClickListener getItemClickListener(final int emotionType) {
        return (parent, view, position, id) -> {
            EditText editText = editTextRef.get();
            Object item = parent.getAdapter().getItem(position);
            if (editText == null || !(item instanceof String)) {
                return;
            }
            String emotion = EmotionMapHolder.getEmotion(emotionType, (String) item);
            if (emotion == null) {
                return;
            }
            Editable editable = editText.getText();
            int start = Math.max(editText.getSelectionStart(), 0);
            int end = Math.max(editText.getSelectionEnd(), 0);
            editable.replace(Math.min(start, end), Math.max(start, end), emotion);
        };
    }
}
