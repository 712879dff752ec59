/*
 * Binds the audio-switch image view from an inflated view tree into the fragment's ivAudioSwitch
 * field and routes its debounced clicks to onAudioSwitchClick. unbind reverses this and may run
 * only once.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class AudioSwitchFragment_ViewBinding implements Unbinder {
    private AudioSwitchFragment target;

    /**
     * Held here so unbind can still detach the click listener after the fragment's own field has
     * been nulled.
     */
    private View viewAudioSwitch;

    public AudioSwitchFragment_ViewBinding(final AudioSwitchFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is absent from the layout; the description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.iv_audio_switch, "field 'ivAudioSwitch' and method 'onAudioSwitchClick'");
        target.ivAudioSwitch = Utils.castView(view, R.id.iv_audio_switch, "field 'ivAudioSwitch'", ImageView.class);
        viewAudioSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAudioSwitchClick();
            }
        });
    }

    @Override
    public void unbind() {
        AudioSwitchFragment target = this.target;
        // The first unbind nulls target, so a second call ends here instead of touching cleared
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivAudioSwitch = null;

        viewAudioSwitch.setOnClickListener(null);
        viewAudioSwitch = null;
    }
}
