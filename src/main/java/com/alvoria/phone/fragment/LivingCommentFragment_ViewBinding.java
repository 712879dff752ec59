/*
 * Binds a fragment's views from an inflated layout. The constructor looks up each view by id,
 * stores it in the fragment's fields, and attaches listeners that forward touch, editor-action and
 * click events to fragment methods. Views that got a listener are also kept in this binder's own
 * fields. Calling unbind clears the fragment fields and detaches those listeners, and it can
 * succeed only once per binder.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.LikeView;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

public class LivingCommentFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private LivingCommentFragment target;

  /**
   * These view references exist only so unbind can detach listeners after the fragment's fields
   * are nulled.
   */
  private View rvMsgList;

  private View etMessage;

  private View iv_like;

  private View content_view;

  @SuppressLint("ClickableViewAccessibility")
  public LivingCommentFragment_ViewBinding(final LivingCommentFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method, for the error reported when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.rv_msg_list, "field 'rvMsgList' and method 'onMessageListTouch'");
    target.rvMsgList = Utils.castView(view, R.id.rv_msg_list, "field 'rvMsgList'", MRecyclerView.class);
    rvMsgList = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment's return value decides whether the touch event is consumed.
        return target.onMessageListTouch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.et_message, "field 'etMessage' and method 'onMessageEditorAction'");
    target.etMessage = Utils.castView(view, R.id.et_message, "field 'etMessage'", EditText.class);
    etMessage = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // castParam checks that the event source is an EditText before passing it on.
        return target.onMessageEditorAction(Utils.castParam(p0, "onEditorAction", 0, "onMessageEditorAction", 0, EditText.class), p1, p2);
      }
    });
    target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tvLikeCount'", TextView.class);
    target.flLike = Utils.findRequiredViewAsType(source, R.id.fl_like, "field 'flLike'", FrameLayout.class);
    target.tvTopMessage = Utils.findRequiredViewAsType(source, R.id.tv_top_message, "field 'tvTopMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_like, "field 'likeView' and method 'like'");
    target.likeView = Utils.castView(view, R.id.iv_like, "field 'likeView'", LikeView.class);
    iv_like = view;
    // The debouncing listener drops rapid repeat clicks, so like is not run several times for one
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.like(Utils.castParam(p0, "doClick", 0, "like", 0, LikeView.class));
      }
    });
    // The content view gets only a click handler and is never stored in a fragment field.
    view = Utils.findRequiredView(source, R.id.content_view, "method 'onContentViewClick'");
    content_view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContentViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    LivingCommentFragment target = this.target;
    // A second unbind call fails here instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMsgList = null;
    target.etMessage = null;
    target.tvLikeCount = null;
    target.flLike = null;
    target.tvTopMessage = null;
    target.likeView = null;

    // Uses the binder's own references, because the fragment's fields were already nulled above.
    rvMsgList.setOnTouchListener(null);
    rvMsgList = null;
    ((TextView) etMessage).setOnEditorActionListener(null);
    etMessage = null;
    iv_like.setOnClickListener(null);
    iv_like = null;
    content_view.setOnClickListener(null);
    content_view = null;
  }
}
