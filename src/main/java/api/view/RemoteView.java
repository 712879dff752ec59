package api.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote part of a VideoLayout: RendererGrids stacked from top to bottom, each taking an equal
 * share of the height.
 */
public class RemoteView extends LinearLayout {

    public RemoteView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addRendererGrid(RendererGrid grid) {
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void addRendererGrid(RendererGrid grid, int index) {
        addView(grid, index, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void removeRendererGrid(int index) {
        removeViewAt(index);
    }

    /**
     * The grid at the index, or null when the index holds none.
     */
    public RendererGrid getRendererGridAt(int index) {
        View child = getChildAt(index);
        return child instanceof RendererGrid ? (RendererGrid) child : null;
    }

    /**
     * A fresh list of the grids, in display order.
     */
    public List<RendererGrid> getRendererGrids() {
        List<RendererGrid> grids = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RendererGrid) {
                grids.add((RendererGrid) child);
            }
        }
        return grids;
    }
}
