/*
 * Attaches the chat layout's message list, recipient spinner and text field to a ChatFragment, and
 * forwards touch events on the list to onMessageListTouch. unbind nulls those three fields and
 * removes the touch listener; a second call throws IllegalStateException.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment chatFragment;

  private View viewMessageList;

  /**
   * The lint check is suppressed because a raw touch listener is attached to the list.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ChatFragment_ViewBinding(final ChatFragment chatFragment, View source) {
    this.chatFragment = chatFragment;

    View view;
    view = Utils.findRequiredView(source, R.id.rv_message_list, "field 'rvMessageList' and method 'onMessageListTouch'");
    chatFragment.rvMessageList = Utils.castView(view, R.id.rv_message_list, "field 'rvMessageList'", MRecyclerView.class);
    viewMessageList = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The fragment's return value is passed straight back. It is always false, so the list
        // still handles its own scrolling.
        return chatFragment.onMessageListTouch(p0, p1);
      }
    });
    chatFragment.spToSomeOne = Utils.findRequiredViewAsType(source, R.id.sp_to_someone, "field 'spToSomeOne'", Spinner.class);
    chatFragment.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
  }

  @Override
  public void unbind() {
    ChatFragment chatFragment = this.chatFragment;
    if (chatFragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.chatFragment = null;

    chatFragment.rvMessageList = null;
    chatFragment.spToSomeOne = null;
    chatFragment.etMessage = null;

    // viewMessageList keeps the list so that its listener can be removed after the field has been
    // nulled.
    viewMessageList.setOnTouchListener(null);
    viewMessageList = null;
  }
}
