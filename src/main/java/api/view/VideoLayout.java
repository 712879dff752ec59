package api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The meeting's video area: the remote grids fill it, and the local view lies on top. The local
 * view fills the area while nobody else is shown, and is shrunk to a small window in the top right
 * corner once remote views arrive.
 */
public class VideoLayout extends FrameLayout {

    /**
     * Size of the shrunk local window in dp, portrait.
     */
    private static final int SMALL_WIDTH_DP = 90;
    private static final int SMALL_HEIGHT_DP = 160;
    private static final int SMALL_MARGIN_DP = 16;

    private final RemoteView remoteView;
    private final FrameLayout localContainer;
    private boolean localViewFull = true;
    private VideoLayoutClickListener clickListener;

    public interface VideoLayoutClickListener {
        void onVideoLayoutClick(View v);
    }

    public VideoLayout(Context context) {
        this(context, null);
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        remoteView = new RemoteView(context);
        addView(remoteView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        localContainer = new FrameLayout(context);
        addView(localContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onVideoLayoutClick(v);
            }
        });
    }

    public void setOnVideoLayoutClickListener(VideoLayoutClickListener listener) {
        this.clickListener = listener;
    }

    public RemoteView getRemoteView() {
        return remoteView;
    }

    /**
     * Puts the view in the local slot, replacing whatever was there.
     */
    public void addLocalView(RendererView view) {
        localContainer.removeAllViews();
        localContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isLocalViewShow() {
        return localContainer.getVisibility() == VISIBLE;
    }

    public void showLocalView(boolean show) {
        localContainer.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isLocalViewFull() {
        return localViewFull;
    }

    public void shrinkLocalView() {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams((int) (SMALL_WIDTH_DP * density), (int) (SMALL_HEIGHT_DP * density),
                Gravity.TOP | Gravity.END);
        params.topMargin = (int) (SMALL_MARGIN_DP * density);
        params.rightMargin = (int) (SMALL_MARGIN_DP * density);
        localContainer.setLayoutParams(params);
        localViewFull = false;
    }

    public void enlargeLocalView() {
        localContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        localViewFull = true;
    }
}
