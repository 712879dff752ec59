package com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.view.emotion.utils.EmotionClickHelper;
import com.alvoria.phone.view.emotion.utils.EmotionMapHolder;
import com.alvoria.phone.view.emotionkeyboard.fragment.BaseFragment;
import com.alvoria.phone.view.emotionkeyboard.fragment.EmotiomComplateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches an input between the soft keyboard and the emotion panel, which takes the keyboard's
 * height, and picks images to send. While it switches, the content above keeps its height, so the
 * list does not jump.
 *
 * <p>Images picked through the image button reach the bound fragment's onActivityResult with
 * request code 0 and their uris as the string list "result".
 */
public class EmotionKeyboard {

    private static final String PREFERENCE_NAME = "EmotionKeyboard";
    private static final String KEY_SOFT_INPUT_HEIGHT = "soft_input_height";
    /** Panel height until the soft keyboard has been measured once. */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 260;
    /** Anything lower than this at the bottom of the window is a bar, not a keyboard. */
    private static final int MIN_SOFT_INPUT_HEIGHT_DP = 80;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final String EXTRA_RESULT = "result";

    private AppCompatActivity activity;
    private InputMethodManager inputManager;
    private SharedPreferences preferences;

    private View emotionView;
    private View contentView;
    private EditText editText;
    private View emotionButton;
    private View imageButton;
    private Fragment fragment;
    private EmotionKeyboardListener keyboardListener;
    private boolean enabled = true;

    private int lastSoftInputHeight;
    private ActivityResultLauncher<String> imagePicker;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /** The content's own height and weight while it is held at a fixed height. */
    private ViewGroup.LayoutParams lockedParams;
    private int unlockedHeight;
    private float unlockedWeight;

    /** Told when the keyboard or the emotion panel comes up or goes away. */
    public interface EmotionKeyboardListener {
        /** height is the keyboard's or the panel's height in pixels. */
        void onKeyboardShown(int height, boolean softInputVisible, boolean emotionVisible);

        void onKeyboardHidden(boolean softInputVisible, boolean emotionVisible);
    }

    private EmotionKeyboard() {
    }

    public static EmotionKeyboard with(AppCompatActivity activity) {
        EmotionKeyboard keyboard = new EmotionKeyboard();
        keyboard.activity = activity;
        keyboard.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.preferences = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return keyboard;
    }

    /** The panel shown in place of the keyboard; it must have an id. */
    public EmotionKeyboard setEmotionView(View emotionView) {
        this.emotionView = emotionView;
        return this;
    }

    public EmotionKeyboard setEmotionLayout(EmotionLayout emotionLayout) {
        return setEmotionView(emotionLayout);
    }

    /** The view above the input whose height is held while switching; a weighted LinearLayout child. */
    public EmotionKeyboard bindToContent(View contentView) {
        this.contentView = contentView;
        return this;
    }

    /** The input: tapping it while the panel is up brings the keyboard back. */
    public EmotionKeyboard bindToEditText(EditText editText) {
        this.editText = editText;
        editText.setOnTouchListener(this::onEditTextTouch);
        EmotionClickHelper.getInstance(activity).bindEditText(editText);
        return this;
    }

    /** The button that opens and closes the emotion panel. */
    public EmotionKeyboard bindToEmotionButton(View emotionButton) {
        this.emotionButton = emotionButton;
        emotionButton.setOnClickListener(v -> toggleEmotionLayout());
        return this;
    }

    /** Same as {@link #bindToEmotionButton(View)}, for a button that switches keyboard and panel. */
    public EmotionKeyboard bindToSwitchButton(View switchButton) {
        return bindToEmotionButton(switchButton);
    }

    /** The button that picks images; it works once a fragment is bound. */
    public EmotionKeyboard bindToImageButton(View imageButton) {
        this.imageButton = imageButton;
        return this;
    }

    public EmotionKeyboard setKeyboardListener(EmotionKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
        return this;
    }

    /** The fragment that hosts the emotion pages and receives the picked images. */
    public EmotionKeyboard bindToFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /** When false, the input and buttons take no input. */
    public EmotionKeyboard setEnabled(boolean enabled) {
        this.enabled = enabled;
        applyEnabled();
        return this;
    }

    /**
     * Finishes the setup; call it while the fragment creates its view, as the image picker must
     * be registered before the fragment starts.
     */
    public EmotionKeyboard build() {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
        if (emotionView != null) {
            emotionView.setVisibility(View.GONE);
            attachEmotionPages();
        }
        if (imageButton != null && fragment != null) {
            imagePicker = fragment.registerForActivityResult(new ActivityResultContracts.GetMultipleContents(),
                    this::deliverImages);
            imageButton.setOnClickListener(v -> pickImages());
        }
        watchKeyboard();
        applyEnabled();
        return this;
    }

    /** Closes both the keyboard and the emotion panel. */
    public void collapse() {
        hideEmotionLayout(false);
        hideSoftInput();
    }

    public void hideSoftInput() {
        View tokenView = editText != null ? editText : activity.getWindow().getDecorView();
        inputManager.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
    }

    public boolean isSoftInputShown() {
        return getSupportSoftInputHeight() != 0;
    }

    private boolean isEmotionShown() {
        return emotionView != null && emotionView.getVisibility() == View.VISIBLE;
    }

    private boolean onEditTextTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
            lockContentHeight();
            hideEmotionLayout(true);
            unlockContentHeightDelayed();
        }
        return false;
    }

    private void toggleEmotionLayout() {
        if (!enabled || emotionView == null) {
            return;
        }
        if (isEmotionShown()) {
            lockContentHeight();
            hideEmotionLayout(true);
            unlockContentHeightDelayed();
        } else if (isSoftInputShown()) {
            lockContentHeight();
            showEmotionLayout();
            unlockContentHeightDelayed();
        } else {
            showEmotionLayout();
        }
    }

    private void showEmotionLayout() {
        int height = getSupportSoftInputHeight();
        if (height == 0) {
            height = preferences.getInt(KEY_SOFT_INPUT_HEIGHT,
                    DensityUtils.dp2px(activity, DEFAULT_PANEL_HEIGHT_DP));
        }
        hideSoftInput();
        ViewGroup.LayoutParams params = emotionView.getLayoutParams();
        params.height = height;
        emotionView.setLayoutParams(params);
        emotionView.setVisibility(View.VISIBLE);
        updateButtons();
        if (keyboardListener != null) {
            keyboardListener.onKeyboardShown(height, false, true);
        }
    }

    private void hideEmotionLayout(boolean showSoftInput) {
        if (!isEmotionShown()) {
            return;
        }
        emotionView.setVisibility(View.GONE);
        updateButtons();
        if (showSoftInput) {
            showSoftInput();
        } else if (keyboardListener != null) {
            keyboardListener.onKeyboardHidden(false, false);
        }
    }

    private void showSoftInput() {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        editText.post(() -> inputManager.showSoftInput(editText, 0));
    }

    private void updateButtons() {
        if (emotionButton != null) {
            emotionButton.setSelected(isEmotionShown());
        }
    }

    private void applyEnabled() {
        if (editText != null) {
            editText.setEnabled(enabled);
        }
        if (emotionButton != null) {
            emotionButton.setEnabled(enabled);
        }
        if (imageButton != null) {
            imageButton.setEnabled(enabled);
        }
    }

    /** The emotion pages go into the panel as a child fragment of the bound fragment. */
    private void attachEmotionPages() {
        if (fragment == null || emotionView.getId() == View.NO_ID) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("EMOTION_MAP_TYPE", EmotionMapHolder.EMOTION_CLASSIC_TYPE);
        Fragment pages = BaseFragment.createFragment(EmotiomComplateFragment.class, args);
        fragment.getChildFragmentManager().beginTransaction()
                .replace(emotionView.getId(), pages)
                .commitAllowingStateLoss();
    }

    private void pickImages() {
        if (!enabled || imagePicker == null) {
            return;
        }
        collapse();
        imagePicker.launch("image/*");
    }

    private void deliverImages(List<Uri> uris) {
        if (uris == null || uris.isEmpty() || fragment == null || !fragment.isAdded()) {
            return;
        }
        ArrayList<String> result = new ArrayList<>();
        for (Uri uri : uris) {
            result.add(uri.toString());
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        fragment.onActivityResult(IMAGE_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    /** Follows the window's layout to tell the listener when the soft keyboard opens or closes. */
    private void watchKeyboard() {
        final View decorView = activity.getWindow().getDecorView();
        layoutListener = this::onWindowLayout;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (editText != null) {
            // The watch ends with the input's window, so a recreated view does not leave one behind.
            editText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    v.removeOnAttachStateChangeListener(this);
                }
            });
        }
    }

    private void onWindowLayout() {
        int height = getSupportSoftInputHeight();
        if (height == lastSoftInputHeight) {
            return;
        }
        lastSoftInputHeight = height;
        if (keyboardListener == null) {
            return;
        }
        if (height > 0) {
            keyboardListener.onKeyboardShown(height, true, isEmotionShown());
        } else if (!isEmotionShown()) {
            keyboardListener.onKeyboardHidden(false, false);
        }
    }

    /** Height the soft keyboard covers at the bottom of the window, 0 when it is closed. */
    private int getSupportSoftInputHeight() {
        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = decorView.getRootView().getHeight();
        int softInputHeight = screenHeight - rect.bottom - getNavigationBarHeight();
        if (softInputHeight < DensityUtils.dp2px(activity, MIN_SOFT_INPUT_HEIGHT_DP)) {
            return 0;
        }
        preferences.edit().putInt(KEY_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        return softInputHeight;
    }

    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }

    /** Holds the content at its current height while the keyboard and the panel swap. */
    private void lockContentHeight() {
        if (contentView == null || lockedParams != null
                || !(contentView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        unlockedHeight = params.height;
        unlockedWeight = params.weight;
        params.height = contentView.getHeight();
        params.weight = 0f;
        contentView.setLayoutParams(params);
        lockedParams = params;
    }

    private void unlockContentHeightDelayed() {
        if (contentView == null || lockedParams == null) {
            return;
        }
        contentView.postDelayed(() -> {
            if (lockedParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lockedParams;
                params.height = unlockedHeight;
                params.weight = unlockedWeight;
                contentView.setLayoutParams(params);
            }
            lockedParams = null;
        }, 200L);
    }
}
