/*
 * ButterKnife view binding for UserInfoActivity. The constructor looks up each bound view in the
 * source view and writes it into the activity's fields. It also wires six clickable views to their
 * @OnClick handlers, and unbind reverses all of it. The base binding is set up before these fields
 * and cleared after them. The Group listeners set here are what the row taps forwarded in initView
 * reach.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class UserInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  /**
   * Held only so unbind can clear the activity's fields; null once unbind has run.
   */
  private UserInfoActivity activity;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View phoneCallView;

  private View sendEmailView;

  private View callLandlineView;

  private View messageView;

  private View audioCallView;

  private View videoCallView;

  public UserInfoActivity_ViewBinding(final UserInfoActivity activity, View source) {
    super(activity, source);

    this.activity = activity;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type; the string names the field in that error.
    activity.ivUserHead = Utils.findRequiredViewAsType(source, R.id.iv_user_head, "field 'ivUserHead'", TextView.class);
    activity.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    activity.tvUserDepartment = Utils.findRequiredViewAsType(source, R.id.tv_user_department, "field 'tvUserDepartment'", TextView.class);
    activity.tvUserTele = Utils.findRequiredViewAsType(source, R.id.tv_user_tele, "field 'tvUserTele'", TextView.class);
    activity.tvUserLandline = Utils.findRequiredViewAsType(source, R.id.tv_user_landline, "field 'tvUserLandline'", TextView.class);
    activity.tvUserMail = Utils.findRequiredViewAsType(source, R.id.tv_user_mail, "field 'tvUserMail'", TextView.class);
    activity.ivAndroidStatus = Utils.findRequiredViewAsType(source, R.id.iv_android_status, "field 'ivAndroidStatus'", ImageView.class);
    activity.ivIosStatus = Utils.findRequiredViewAsType(source, R.id.iv_ios_status, "field 'ivIosStatus'", ImageView.class);
    activity.ivWebStatus = Utils.findRequiredViewAsType(source, R.id.iv_web_status, "field 'ivWebStatus'", ImageView.class);
    activity.groupUserEcmStatus = Utils.findRequiredViewAsType(source, R.id.group_user_ecm_status, "field 'groupUserEcmStatus'", Group.class);
    // For click targets the view is found once and then cast, so the same lookup feeds both the
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.view_phone_call, "field 'phoneCallViews' and method 'phoneCall'");
    activity.phoneCallViews = Utils.castView(view, R.id.view_phone_call, "field 'phoneCallViews'", Group.class);
    phoneCallView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has accepted, so a
    // double tap does not open the dialer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.phoneCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_send_email, "field 'sendEmailViews' and method 'sendEmail'");
    activity.sendEmailViews = Utils.castView(view, R.id.view_send_email, "field 'sendEmailViews'", Group.class);
    sendEmailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_call_landline, "field 'callLandlineViews' and method 'callLandline'");
    activity.callLandlineViews = Utils.castView(view, R.id.view_call_landline, "field 'callLandlineViews'", Group.class);
    callLandlineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.callLandline();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_message, "field 'llMessage' and method 'messageChat'");
    activity.llMessage = view;
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.messageChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_audio_call, "field 'llAudioCall' and method 'audioCall'");
    activity.llAudioCall = view;
    audioCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.audioCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_video_call, "field 'llVideoCall' and method 'videoCall'");
    activity.llVideoCall = view;
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.videoCall();
      }
    });
  }

  @Override
  public void unbind() {
    UserInfoActivity activity = this.activity;
    // A second unbind throws rather than clearing the fields twice.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.ivUserHead = null;
    activity.tvUserName = null;
    activity.tvUserDepartment = null;
    activity.tvUserTele = null;
    activity.tvUserLandline = null;
    activity.tvUserMail = null;
    activity.ivAndroidStatus = null;
    activity.ivIosStatus = null;
    activity.ivWebStatus = null;
    activity.groupUserEcmStatus = null;
    activity.phoneCallViews = null;
    activity.sendEmailViews = null;
    activity.callLandlineViews = null;
    activity.llMessage = null;
    activity.llAudioCall = null;
    activity.llVideoCall = null;

    // Listeners are removed so the views no longer reach the activity through the handler
    // closures.
    phoneCallView.setOnClickListener(null);
    phoneCallView = null;
    sendEmailView.setOnClickListener(null);
    sendEmailView = null;
    callLandlineView.setOnClickListener(null);
    callLandlineView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    audioCallView.setOnClickListener(null);
    audioCallView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;

    // The base class's bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
