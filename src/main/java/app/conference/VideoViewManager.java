/*
 * Keeps the on-screen layout and a stream-to-view map in step as streams come and go.
 * addStreamView picks a view type from the stream, builds a RendererView, then places it as the
 * local view or in a grid of the remote area, choosing the grid from the number and types of grids
 * already there. removeStreamView finds the view in those grids by uuid and removes it. It drops
 * empty grids, resets a grid left with one tile to a single column and enlarges the local view
 * once no grids remain. The status and name setters reach views only through the shared map, so
 * streams without a view are ignored.
 */
package app.conference;

import android.text.TextUtils;

import api.view.RendererGrid;
import api.view.RendererView;
import api.view.VideoLayout;

import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;

import app.util.StreamTypeChecker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.EglBase;

import owt.base.Stream;
import owt.base.d0;

/**
 * RendererView管理类
 */
public class VideoViewManager {

    private static final String TAG = "i";

    /**
     * A ConcurrentHashMap lets callers iterate the keys while views are removed, without
     * ConcurrentModificationException. It also rejects a null stream key with
     * NullPointerException.
     */
    private final Map<Stream, RendererView> viewsByStream = new ConcurrentHashMap<>();
    private final VideoLayout videoLayout;
    private final EglBase eglBase;

    public VideoViewManager(VideoLayout layout, EglBase eglBase) {
        this.videoLayout = layout;
        this.eglBase = eglBase;
    }

    /**
     * Each new grid uses the remote area's context, the same one used for every RendererView.
     */
    private RendererGrid createRendererGrid() {
        return new RendererGrid(videoLayout.getRemoteView().getContext());
    }

    /**
     * The type checks run in a fixed order: local, then plain, then screen share. A stream
     * matching none of them is treated as remote and keeps its name unchanged.
     */
    public void addStreamView(Stream stream, String name, boolean audio, boolean video) {
        LogUtils.debug(TAG, "addViewPair: size=" + viewsByStream.size() + ", stream=" + JsonUtils.toJson(stream));

        RendererView.ViewType type;
        String displayName;

        // Determine view type based on stream and set name
        if (StreamTypeChecker.isLocalStream(stream)) {
            type = RendererView.ViewType.LOCAL;
            displayName = "我";
        } else if (StreamTypeChecker.isPlainStream(stream)) {
            type = RendererView.ViewType.REMOTE;
            displayName = name;
        } else if (StreamTypeChecker.isScreenShareStream(stream)) {
            type = RendererView.ViewType.SCREEN_CAST;
            displayName = name + "(共享)";
        } else {
            type = RendererView.ViewType.REMOTE;
            displayName = name;
        }

        // Create a new RendererView with the determined view type and EglBase
        RendererView rendererView = new RendererView(videoLayout.getRemoteView().getContext(), type, eglBase);
        rendererView.setParticipantName(displayName);
        rendererView.setAudioStatus(audio);
        rendererView.setVideoStatus(video);

        // The local view goes to the layout's local slot and returns early, so it never shrinks
        // the local view or touches the remote grids.
        if (RendererView.ViewType.LOCAL == type) {
            // If local view, attach the stream directly to the local view
            rendererView.attachStream(stream);
            videoLayout.addLocalView(rendererView);
            viewsByStream.put(stream, rendererView);
            return;
        }

        // Handle local view if it's full
        if (videoLayout.isLocalViewFull()) {
            LogUtils.debug(TAG, "缩小本地画面");
            videoLayout.shrinkLocalView();
        }

        // Handle different layout scenarios for remote and screen cast views
        if (RendererView.ViewType.SCREEN_CAST == type) {
            RendererGrid rendererGrid = createRendererGrid();
            // If view type is screen cast, add to new renderer grid
            rendererView.attachStream(stream);
            rendererGrid.addView(rendererView);
            videoLayout.getRemoteView().addRendererGrid(rendererGrid, 0);
        } else if (videoLayout.getRemoteView().getChildCount() == 0) {
            RendererGrid rendererGrid = createRendererGrid();

            videoLayout.getRemoteView().addRendererGrid(rendererGrid);
            rendererView.attachStream(stream);
            rendererGrid.addView(rendererView, 0);
        } else if (videoLayout.getRemoteView().getChildCount() == 1 && RendererView.ViewType.REMOTE == type) {
            // If there's one grid and the new view is remote, add to that grid unless it holds the local view or a screen share
            if (videoLayout.getRemoteView().getRendererGridAt(0).getViewType() == RendererView.ViewType.LOCAL
                    || videoLayout.getRemoteView().getRendererGridAt(0).getViewType() == RendererView.ViewType.SCREEN_CAST) {
                RendererGrid rendererGrid = createRendererGrid();
                videoLayout.getRemoteView().addRendererGrid(rendererGrid);
                rendererView.attachStream(stream);
                rendererGrid.addView(rendererView, 0);
            } else {
                RendererGrid rendererGrid = videoLayout.getRemoteView().getRendererGridAt(0);
                if (rendererGrid != null) {
                    rendererGrid.setColumnCount(2);
                    rendererView.attachStream(stream);
                    rendererGrid.addView(rendererView, 0);
                }
            }
        } else if (videoLayout.getRemoteView().getChildCount() == 2 && RendererView.ViewType.REMOTE == type) {
            // If there are two grids and the new view is remote, handle based on grid types
            if (videoLayout.getRemoteView().getRendererGridAt(0).getViewType() == RendererView.ViewType.SCREEN_CAST) {
                if (videoLayout.getRemoteView().getRendererGridAt(1).getViewType() == RendererView.ViewType.REMOTE) {
                    // Add to the existing remote grid
                    RendererGrid rendererGrid = videoLayout.getRemoteView().getRendererGridAt(1);
                    rendererGrid.setColumnCount(2);
                    rendererView.attachStream(stream);
                    rendererGrid.addView(rendererView, 0);
                } else if (videoLayout.getRemoteView().getRendererGridAt(1).getViewType() == RendererView.ViewType.LOCAL) {
                    // Create a new renderer grid and add the view
                    RendererGrid rendererGrid = createRendererGrid();
                    rendererView.attachStream(stream);
                    rendererGrid.addView(rendererView);
                    videoLayout.getRemoteView().addRendererGrid(rendererGrid, 1);
                }
            } else if (videoLayout.getRemoteView().getRendererGridAt(0).getViewType() == RendererView.ViewType.REMOTE) {
                RendererGrid rendererGrid = videoLayout.getRemoteView().getRendererGridAt(0);
                rendererGrid.setColumnCount(2);
                rendererView.attachStream(stream);
                rendererGrid.addView(rendererView, 0);
            }
        } else if (videoLayout.getRemoteView().getChildCount() == 3 && RendererView.ViewType.REMOTE == type) {
            // If three grids exist and the new view is remote, add to the middle grid
            RendererGrid rendererGrid = videoLayout.getRemoteView().getRendererGridAt(1);
            if (rendererGrid != null) {
                rendererGrid.setColumnCount(2);
                rendererView.attachStream(stream);
                rendererGrid.addView(rendererView, 0);
            }
        }

        // Store the stream and its corresponding view pair
        viewsByStream.put(stream, rendererView);
    }


    public VideoLayout getVideoLayout() {
        return videoLayout;
    }


    public Map<Stream, RendererView> getViewsByStream() {
        return viewsByStream;
    }

    /**
     * Scans every grid and every tile, comparing uuids with the view stored for this stream. An
     * unknown stream is only logged.
     */
    public void removeStreamView(Stream stream) {
        LogUtils.debug(TAG, "before remove mVideoLayout.getRemoteView() child count = " + videoLayout.getRemoteView().getRendererGrids().size());
        RendererView rendererView = viewsByStream.get(stream);
        if (rendererView != null) {

            for (int i = 0; i < videoLayout.getRemoteView().getChildCount(); i++) {
                RendererGrid rendererGrid = (RendererGrid) videoLayout.getRemoteView().getChildAt(i);
                for (int j = 0; j < rendererGrid.getChildCount(); j++) {
                    RendererView childAt = (RendererView) rendererGrid.getChildAt(j);
                    if (TextUtils.equals(childAt.getUuid(), rendererView.getUuid())) {
                        // For a view that is not a screen share, only its tile is removed. For
                        // example, a grid holding two tiles keeps one and goes back to a single
                        // column, and a grid left empty is removed.
                        if (childAt.getViewType() != RendererView.ViewType.SCREEN_CAST) {
                            LogUtils.debug(TAG, "找到非共享流，移除");
                            // 找到非共享流移除
                            rendererGrid.removeViewAt(j);
                            // 移除stream
                            viewsByStream.remove(stream);
                            if (rendererGrid.getChildCount() == 0) {
                                videoLayout.getRemoteView().removeRendererGrid(i);
                            }
                            if (rendererGrid.getChildCount() == 1) {
                                rendererGrid.setColumnCount(1);
                            }
                            if (videoLayout.getRemoteView().getChildCount() == 0) {
                                videoLayout.enlargeLocalView();
                            }
                            // This break leaves only the inner tile loop; the outer loop keeps
                            // scanning the remaining grids.
                            break;
                        }
                    } else {
                        continue;
                    }
                    // Reached only for a screen-share tile with the matching uuid. Its whole grid
                    // is removed, because addStreamView gives each screen share its own grid.
                    if (TextUtils.equals(childAt.getUuid(), rendererView.getUuid())) {
                        LogUtils.debug(TAG, "找到共享流，移除");
                        // 找到共享流移除
                        rendererGrid.removeViewAt(j);
                        // 移除stream
                        viewsByStream.remove(stream);
                        videoLayout.getRemoteView().removeRendererGrid(i);
                        if (videoLayout.getRemoteView().getChildCount() == 0) {
                            videoLayout.enlargeLocalView();
                        }
                        break;
                    }
                }
            }

        } else {
            LogUtils.warn(TAG, "没找到stream，跳过");
        }
        LogUtils.debug(TAG, "after remove mVideoLayout.getRemoteView() child count = " + videoLayout.getRemoteView().getRendererGrids().size());
    }

    /**
     * Only keys that are d0 instances are checked, and only the first one whose q() equals userId
     * is renamed, even if more streams share that id.
     */
    public void updateParticipantName(String userId, String userName) {
        for (Stream s : viewsByStream.keySet()) {
            if (s instanceof d0) {
                d0 conferenceStream = (d0) s;
                if (TextUtils.equals(conferenceStream.q(), userId)) {
                    RendererView rendererView = viewsByStream.get(s);
                    if (rendererView != null) {
                        rendererView.setParticipantName(userName);
                    }
                    break;
                }
            }
        }
    }

    /**
     * This and setVideoStatus do nothing when the stream has no view in the map.
     */
    public void setAudioStatus(Stream stream, boolean audio) {
        RendererView rendererView = viewsByStream.get(stream);
        if (rendererView != null) {
            rendererView.setAudioStatus(audio);
        }
    }

    public void setVideoStatus(Stream stream, boolean video) {
        RendererView rendererView = viewsByStream.get(stream);
        if (rendererView != null) {
            rendererView.setVideoStatus(video);
        }
    }
}
