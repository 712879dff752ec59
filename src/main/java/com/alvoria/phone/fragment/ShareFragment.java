/*
 * Bottom-sheet dialog that shares a web link, read from the URL, TITLE and DESC arguments, to
 * WeChat chat or WeChat moments through the UMeng share SDK, or copies the link to the clipboard.
 * onCreate sets the animated style, while onCreateView inflates the layout, sizes the window,
 * wires the icons to onClick and then reads the arguments. The fragment is its own share listener,
 * so errors and cancellation come back here as toasts, while start and success do nothing.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.cicem.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareFragment extends DialogFragment implements View.OnClickListener, UMShareListener {

    /**
     * 分享标题
     */
    private String shareTitle;
    /**
     * 分享描述
     */
    private String shareDesc;
    private String shareUrl;

    /**
     * Stored in onAttach; the share actions use getActivity() instead.
     */
    Activity activity;

    private void initView(View rootView) {
        // getDialog() is null when the fragment is shown as a plain embedded view rather than as a
        // dialog, so window setup is skipped then.
        if (getDialog() != null) {
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                // The window fills the screen on a transparent background, so dismissal by tapping
                // is handled through the view_outside click in onClick.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        rootView.findViewById(R.id.view_outside).setOnClickListener(this);
        rootView.findViewById(R.id.iv_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.iv_friend).setOnClickListener(this);
        rootView.findViewById(R.id.iv_link).setOnClickListener(this);
    }

    public void readArguments() {
        // With no arguments, the three fields stay null.
        if (getArguments() != null) {
            shareUrl = getArguments().getString("URL");
            shareTitle = getArguments().getString("TITLE");
            shareDesc = getArguments().getString("DESC");
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Shows the SDK's failure message as a short toast; the dialog stays open for another try.
        ToastUtils.showShortToast(getContext(), throwable.getLocalizedMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.showShortToast(getContext(), getString(R.string.share_cancelled));
    }

    @Override
    public void onClick(View view) {
        // Built from the argument fields before the switch; only the two WeChat cases send it.
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);
        web.setDescription(shareDesc);
        switch (view.getId()) {
            case R.id.iv_wechat:
                // Results return through this fragment's UMShareListener methods.
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            case R.id.iv_friend:
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            case R.id.iv_link:
                // 复制链接到剪切板
                if (getContext() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(getString(R.string.live_link), shareUrl));
                    ToastUtils.showShortToast(getContext(), getString(R.string.copied_to_clipboard));
                }
                break;
            case R.id.view_outside:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created, which is why it sits in onCreate rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogAnimation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        initView(rootView);
        // Arguments are read after the view is wired; onClick only reads the fields when tapped,
        // so this order is enough.
        readArguments();
        return rootView;
    }
}
