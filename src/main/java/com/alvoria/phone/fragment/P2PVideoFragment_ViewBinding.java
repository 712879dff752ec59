/*
 * Butter Knife binding for P2PVideoFragment: the constructor finds the three renderer views in
 * source by id and stores them in the fragment's fields, and unbind sets them back to null.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

import org.webrtc.SurfaceViewRenderer;

public class P2PVideoFragment_ViewBinding implements Unbinder {
  private P2PVideoFragment target;

  public P2PVideoFragment_ViewBinding(P2PVideoFragment target, View source) {
    this.target = target;

    target.smallRenderer = Utils.findRequiredViewAsType(source, R.id.small_renderer, "field 'smallRenderer'", SurfaceViewRenderer.class);
    target.fullRenderer = Utils.findRequiredViewAsType(source, R.id.full_renderer, "field 'fullRenderer'", SurfaceViewRenderer.class);
    target.screenRenderer = Utils.findRequiredViewAsType(source, R.id.screen_renderer, "field 'screenRenderer'", SurfaceViewRenderer.class);
  }

  @Override
  public void unbind() {
    P2PVideoFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smallRenderer = null;
    target.fullRenderer = null;
    target.screenRenderer = null;
  }
}
