/*
 * Lays out rows × columns of rotated, colored text labels, all with weight 1 so they spread evenly
 * over the whole view. Setters only store a value and clear hasDraw. The next onLayout then
 * removes all children and rebuilds the grid from the current values, so changes take effect at
 * the following layout pass.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class WaterMarkView extends TableLayout {
    private static final String TAG = WaterMarkView.class.getSimpleName();

    private String waterMarkContent;
    private int rotateAngle;
    private float waterMarkTextSize;
    private int waterMarkColor;
    private int rows;
    private int columns;
    /**
     * Set false by every setter; onLayout rebuilds the grid and sets it true so later layouts keep
     * the existing children.
     */
    private boolean hasDraw;


    public WaterMarkView(Context context) {
        super(context);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds rows × columns labels, e.g. 3 × 4 = 12. Each label and row gets weight 1 and
     * MATCH_PARENT size by editing the default params that addView created, so all cells share the
     * space equally. The cast holds because TableRow's params extend LinearLayout's.
     */
    private void initViews() {
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

            for (int j = 0; j < columns; j++) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(waterMarkTextSize);
                textView.setTextColor(waterMarkColor);
                textView.setText(waterMarkContent);
                textView.setRotation(rotateAngle);
                textView.setGravity(Gravity.CENTER);
                tableRow.addView(textView);
                LinearLayout.LayoutParams textViewParam = (LinearLayout.LayoutParams) textView.getLayoutParams();
                textViewParam.weight = 1;
                textViewParam.width = LayoutParams.MATCH_PARENT;
                textViewParam.height = LayoutParams.MATCH_PARENT;
            }

            addView(tableRow, params);
            LayoutParams tableLayoutParam = (LayoutParams) tableRow.getLayoutParams();
            tableLayoutParam.weight = 1;
            tableLayoutParam.width = LayoutParams.MATCH_PARENT;
            tableLayoutParam.height = LayoutParams.MATCH_PARENT;

        }
    }

    public int getColumns() {
        return columns;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public int getRows() {
        return rows;
    }

    public int getWaterMarkColor() {
        return waterMarkColor;
    }

    public String getWaterMarkContent() {
        return waterMarkContent;
    }

    public float getWaterMarkTextSize() {
        return waterMarkTextSize;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilds only when flagged; removeAllViews first keeps old rows from stacking up under
        // the new ones.
        if (!hasDraw) {
            removeAllViews();
            initViews();
            hasDraw = true;
        }
    }

    /**
     * This setter only records the value and marks the grid stale; it does not request a layout
     * itself.
     */
    public void setColumns(int columns) {
        this.hasDraw = false;
        this.columns = columns;
    }

    public void setRotateAngle(int rotateAngle) {
        this.hasDraw = false;
        this.rotateAngle = rotateAngle;
    }

    public void setRows(int rows) {
        this.hasDraw = false;
        this.rows = rows;
    }

    public void setWaterMarkColor(int waterMarkColor) {
        this.hasDraw = false;
        this.waterMarkColor = waterMarkColor;
    }

    public void setWaterMarkContent(String waterMarkContent) {
        this.hasDraw = false;
        this.waterMarkContent = waterMarkContent;
    }

    public void setWaterMarkTextSize(float waterMarkTextSize) {
        this.hasDraw = false;
        this.waterMarkTextSize = waterMarkTextSize;
    }
}
