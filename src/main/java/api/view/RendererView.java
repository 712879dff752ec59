package api.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mideto.ulink.cicem.R;

import java.util.UUID;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.UserMask;

import owt.base.Stream;

/**
 * One video tile: a renderer for one stream, with the participant's name and microphone state in
 * a strip along the bottom. While the camera is off, a mask with the name covers the renderer.
 * Each view gets its own uuid, so the same view can be found again inside a grid.
 */
public class RendererView extends FrameLayout {

    public enum ViewType {
        LOCAL, REMOTE, SCREEN_CAST
    }

    private final String uuid = UUID.randomUUID().toString();
    private final ViewType viewType;
    private final SurfaceViewRenderer renderer;
    private final UserMask mask;
    private final TextView nameText;
    private final ImageView audioStatusImage;
    private String participantName;
    private Stream stream;

    public RendererView(Context context, ViewType viewType, EglBase eglBase) {
        super(context);
        this.viewType = viewType;
        setBackgroundColor(Color.BLACK);

        renderer = new SurfaceViewRenderer(context);
        renderer.init(eglBase.getEglBaseContext(), null);
        // Shared screens are shown whole; camera pictures fill the tile.
        renderer.setScalingType(viewType == ViewType.SCREEN_CAST
                ? RendererCommon.ScalingType.SCALE_ASPECT_FIT : RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        renderer.setEnableHardwareScaler(true);
        // The local view floats above the remote grid, so its surface must be drawn on top.
        if (viewType == ViewType.LOCAL) {
            renderer.setZOrderMediaOverlay(true);
        }
        addView(renderer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mask = new UserMask(context);
        mask.setVisibility(GONE);
        addView(mask, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout statusBar = new LinearLayout(context);
        statusBar.setOrientation(LinearLayout.HORIZONTAL);
        statusBar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        statusBar.setPadding(padding, padding, padding, padding);
        statusBar.setBackgroundColor(0x66000000);

        audioStatusImage = new ImageView(context);
        audioStatusImage.setImageResource(R.drawable.ic_audio_on);
        int iconSize = (int) (16 * getResources().getDisplayMetrics().density);
        statusBar.addView(audioStatusImage, new LinearLayout.LayoutParams(iconSize, iconSize));

        nameText = new TextView(context);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(12);
        nameText.setSingleLine(true);
        nameText.setPadding(padding, 0, 0, 0);
        statusBar.addView(nameText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(statusBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    public String getUuid() {
        return uuid;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    /**
     * Feeds this tile from the stream, detaching the stream it showed before. A null stream only
     * detaches.
     */
    public void attachStream(Stream stream) {
        if (this.stream != null && this.stream.k()) {
            this.stream.c(renderer);
            renderer.clearImage();
        }
        this.stream = stream;
        if (stream != null && stream.k()) {
            stream.a(renderer);
        }
    }

    public void setMirror(boolean mirror) {
        renderer.setMirror(mirror);
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
        nameText.setText(participantName);
        mask.setUserName(participantName);
    }

    /**
     * @param muted true while the participant's microphone is off
     */
    public void setAudioStatus(boolean muted) {
        audioStatusImage.setImageResource(muted ? R.drawable.ic_audio_off : R.drawable.ic_audio_on);
    }

    /**
     * @param muted true while the participant's camera is off; the name mask then covers the tile
     */
    public void setVideoStatus(boolean muted) {
        mask.setVisibility(muted ? VISIBLE : GONE);
    }
}
