/*
 * Full-screen zoomable image dialog with close, save and an optional cancel-image button. Callers
 * set the URI, image id, live id, listener and cancel visibility, then call show2. show2 builds
 * the dialog, hides save and cancel when the URI is the placeholder drawable, shows the dialog and
 * hands loading to the ImageViewer, which later saves whatever it loaded. Cancelling asks for
 * confirmation, sends a live-operate message through EcmClient, and on success reports the image
 * id to the OnCancelListener.
 */
package com.alvoria.phone.view.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvoria.phone.utils.ImageUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.NormalDialog;
import com.alvoria.phone.view.photoview.PhotoView;
import com.mideto.ulink.cicem.R;

import ecm.EcmClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;

public class CompleteImageView {

    private static final String TAG = "CompleteImageView";

    private final Context context;

    /**
     * Loads into the photo view and saves the last loaded image, so saving only works after load
     * has run.
     */
    private final ImageViewer imageSaver;
    private Dialog dialog;
    private PhotoView photoView;
    private ImageView closeButton, saveButton, cancelButton;

    /**
     * When this equals the cancel_image drawable's resource URI, the image counts as not loaded
     * and both save and cancel are hidden.
     */
    private String localUri;
    private String imageId;
    private String liveId;

    private OnCancelListener cancelListener;
    /**
     * Read only while buildDialog runs, so it must be set before show2.
     */
    private boolean cancelVisible;

    /**
     * @param imageSaver 加载图片并使用本地相册应用保存图片
     */
    public CompleteImageView(Context context, ImageViewer imageSaver) {
        this.context = context;
        this.imageSaver = imageSaver;
    }

    /**
     * Builds a message with live_id, operate set to cancel_image, and data.images holding just
     * this image id, then sends it on the live-operate channel; the callback receives the result.
     */
    private void cancelImage(final ActionCallback<Void> callback) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("live_id", liveId);
            msg.put("operate", "cancel_image");
            JSONObject data = new JSONObject()
                    .put("images", new JSONArray()
                            .put(imageId));
            msg.put("data", data);
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
        EcmClient.getInstance()
                .sendMessageWithCallback("live-operate", msg.toString(), callback);
    }

    /**
     * This only ever hides the buttons; a later reload with another URI does not bring them back.
     */
    private void hideButtonsIfNotLoaded() {
        if (TextUtils.equals(localUri, ImageUtil.getResourceUri(R.drawable.cancel_image))) {
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void buildDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_scale_image, null);
        closeButton = v.findViewById(R.id.scale_image_close);
        saveButton = v.findViewById(R.id.scale_image_save);
        photoView = v.findViewById(R.id.scale_image_view);
        cancelButton = v.findViewById(R.id.cancel_image);

        photoView.enable();
        photoView.enableRotate();

        // The placeholder check in show2 runs after this and can still hide the button.
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);

        dialog = new Dialog(context, R.style.Dialog_Fullscreen);

        // Hides the navigation bar at first; the listener below applies the full immersive flag
        // set again on every system UI change, so bars the user brings up are hidden again.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        });
        dialog.setContentView(v);

        closeButton.setOnClickListener(this::onCloseClick);
        saveButton.setOnClickListener(this::onSaveClick);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new NormalDialog(dialog.getContext())
                                .setTitle(context.getString(R.string.prompt))
                                .setContent(context.getString(R.string.confirm_cancel_image))
                                .setYesOnclickListener(context.getString(R.string.confirm), new NormalDialog.OnYesClickListener() {
                                    @Override
                                    public void onClick(View v, Dialog dialog) {
                                        // This parameter shadows the outer field, so only the
                                        // confirmation dialog closes; the image dialog stays open
                                        // while the request runs.
                                        dialog.dismiss();
                                        cancelImage(new ActionCallback<Void>() {
                                            @Override
                                            public void onFailure(OwtError error) {
                                                // On failure the listener is not called and only the
                                                // error message is shown.
                                                ToastUtils.showShortToast(context,
                                                        error.errorMessage);
                                            }

                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (cancelListener != null) {
                                                    // Wraps the single id in a list, because the
                                                    // listener takes a list of ids.
                                                    cancelListener.onImagesCancelled(new ArrayList<String>() {{
                                                        add(imageId);
                                                    }});
                                                }
                                            }
                                        });
                                    }
                                })
                                .setNoOnclickListener(context.getString(R.string.cancel), new NormalDialog.OnNoClickListener() {
                                    @Override
                                    public void onClick(View v, Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
        );
    }

    private void onCloseClick(View v) {
        dialog.dismiss();
    }

    private void onSaveClick(View v) {
        imageSaver.save(new SaveCallback() {
            @Override
            public void onError(String msg) {
                ToastUtils.showShortToast(context, "图片保存失败：" + msg);
            }

            @Override
            public void onSuccess() {
                ToastUtils.showShortToast(context, "图片保存至相册");
            }
        });

    }

    /**
     * Each call builds a new dialog and new views; load comes last because it needs the new
     * photoView.
     */
    public void show2() {
        buildDialog();
        hideButtonsIfNotLoaded();
        dialog.show();
        imageSaver.load(localUri, photoView, context);
    }

    public String getImageId() {
        return imageId;
    }

    public String getLocalUri() {
        return localUri;
    }

    /**
     * False until show2 has built the dialog.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Reuses the current dialog's photo view, so it must follow show2; call setLocalUri first to
     * show a different image.
     */
    public void reload() {
        hideButtonsIfNotLoaded();
        imageSaver.load(localUri, photoView, context);
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public interface OnCancelListener {
        void onImagesCancelled(List<String> imageIds);
    }

}
