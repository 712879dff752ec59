/*
 * Shows a SwipeCaptchaView with a SeekBar under it, turning slider progress into the piece's
 * position and the slider's release into a match check. The view reports each result back to this
 * dialog, which handles it first and then passes it on to an outer listener. A match dismisses the
 * dialog. A miss moves the slider back to the start. The outer listener comes from the constructor
 * or, if none was given, from a parent fragment that implements the interface.
 */
package com.alvoria.phone.view.captcha;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mideto.ulink.cicem.R;

/**
 * Shows the slide puzzle with a slider under it. Releasing the slider checks the piece: a match
 * closes the dialog and reports onCaptchaMatched; a miss starts a new puzzle, puts the slider back
 * and reports onCaptchaReset.
 */
public class CaptchaDialog extends DialogFragment implements SwipeCaptchaView.OnCaptchaListener {

    private SwipeCaptchaView.OnCaptchaListener listener;
    private SwipeCaptchaView captchaView;
    private SeekBar seekBar;

    public CaptchaDialog() {
    }

    public CaptchaDialog(SwipeCaptchaView.OnCaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A fragment that the system recreates is built through the no-argument constructor, so a
        // listener given to the other constructor is lost; the parent fragment is then the only
        // way to get one.
        if (listener == null && getParentFragment() instanceof SwipeCaptchaView.OnCaptchaListener) {
            listener = (SwipeCaptchaView.OnCaptchaListener) getParentFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_captcha, container, false);
        captchaView = view.findViewById(R.id.swipe_captcha);
        seekBar = view.findViewById(R.id.sb_captcha);
        captchaView.setOnCaptchaListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Scales progress from the bar's range to the piece's range, multiplying first so
                // integer division keeps precision: with a max swipe value of 600 and progress 50
                // of 100, the piece moves to 30000 / 100 = 300 pixels.
                captchaView.setCurrentSwipeValue(captchaView.getMaxSwipeValue() * progress / bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Checking only on release means passing over the hole while dragging never counts
                // as a match.
                captchaView.matchCaptcha();
            }
        });
        return view;
    }

    @Override
    public void onCaptchaMatched(SwipeCaptchaView view) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onCaptchaMatched(view);
        }
    }

    @Override
    public void onCaptchaReset(SwipeCaptchaView view) {
        // Setting progress here calls onProgressChanged, which sets the piece's position to 0, the
        // same place the new puzzle starts the piece.
        seekBar.setProgress(0);
        if (listener != null) {
            listener.onCaptchaReset(view);
        }
    }
}
