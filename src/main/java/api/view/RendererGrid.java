package api.view;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * A grid of RendererViews that share its space equally. VideoLayout's remote area stacks these
 * grids; a screen share always sits alone in its own grid.
 */
public class RendererGrid extends GridLayout {

    public RendererGrid(Context context) {
        super(context);
        setColumnCount(1);
    }

    /**
     * The type of the first view in the grid, or null while the grid is empty.
     */
    public RendererView.ViewType getViewType() {
        View child = getChildAt(0);
        if (child instanceof RendererView) {
            return ((RendererView) child).getViewType();
        }
        return null;
    }

    /**
     * Views added without layout params stretch to an equal share of rows and columns.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        params.width = 0;
        params.height = 0;
        return params;
    }
}
