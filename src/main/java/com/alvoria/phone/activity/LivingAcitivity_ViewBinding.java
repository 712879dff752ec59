/*
 * Binds LivingAcitivity's two FrameLayout fields to the views with matching ids in the source
 * view, on top of the header bindings set up by the parent binding class. unbind clears both
 * fields, then hands off to the parent.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class LivingAcitivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private LivingAcitivity target;

  public LivingAcitivity_ViewBinding(LivingAcitivity target, View source) {
    super(target, source);

    this.target = target;

    target.flLivingVideoContainer = Utils.findRequiredViewAsType(source, R.id.living_video_container, "field 'flLivingVideoContainer'", FrameLayout.class);
    target.livingInteractiveContainer = Utils.findRequiredViewAsType(source, R.id.living_interactive_container, "field 'livingInteractiveContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LivingAcitivity target = this.target;
    // Unbinding twice throws here, because target is set to null before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flLivingVideoContainer = null;
    target.livingInteractiveContainer = null;

    super.unbind();
  }
}
