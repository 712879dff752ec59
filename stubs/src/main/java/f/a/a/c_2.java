/*
 * Stand-in for an (obfuscated) anchored-popup library (not served by any registry here): a
 * PopupWindow that shows a layout next to an anchor view, with the members the app calls. What
 * each setter sets is read from the app's calls (sizes and offsets in dp):
 * v placement (bits: 1 below the anchor, 64 left edges aligned, 256 right edges aligned, else
 * centred), A background colour, D shadow colour, w corner radius, C shadow size, x/y offset,
 * E least margin to the screen sides, F widest share of the screen width in percent, G/H offset
 * used instead of x/y when there is no room below and the popup goes above the anchor,
 * z clipping to the screen, B focusable (a touch outside closes it). I() builds and shows it,
 * s() lets the caller fill the inflated content, e() closes it.
 */
package f.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class c_2 {
    private final View anchor;
    private final int layoutRes;
    private int placement = 1;
    private int backgroundColor = Color.WHITE;
    private int shadowColor = Color.TRANSPARENT;
    private int cornerRadius;
    private int shadowSize;
    private int offsetX;
    private int offsetY;
    private int screenMargin;
    private int maxWidthPercent = 100;
    private int aboveOffsetX;
    private int aboveOffsetY;
    private boolean clipping = true;
    private boolean focusable;
    private PopupWindow popup;

    public c_2(View anchor, int layoutRes) {
        this.anchor = anchor;
        this.layoutRes = layoutRes;
    }

    protected abstract void s(View contentView);

    public c_2 v(int placement) { this.placement = placement; return this; }
    public c_2 A(int color) { backgroundColor = color; return this; }
    public c_2 D(int color) { shadowColor = color; return this; }
    public c_2 w(int dp) { cornerRadius = dp; return this; }
    public c_2 C(int dp) { shadowSize = dp; return this; }
    public c_2 x(int dp) { offsetX = dp; return this; }
    public c_2 y(int dp) { offsetY = dp; return this; }
    public c_2 E(int dp) { screenMargin = dp; return this; }
    public c_2 F(int percent) { maxWidthPercent = percent; return this; }
    public c_2 G(int dp) { aboveOffsetX = dp; return this; }
    public c_2 H(int dp) { aboveOffsetY = dp; return this; }
    public c_2 z(boolean clip) { clipping = clip; return this; }
    public c_2 B(boolean focusable) { this.focusable = focusable; return this; }

    public void e() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void I() {
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int shadow = Math.round(shadowSize * density);

        View content = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        s(content);
        FrameLayout box = new FrameLayout(context);
        box.addView(content);
        box.setPadding(shadow, shadow, shadow, shadow);
        box.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        box.setBackground(new Bubble(backgroundColor, shadowColor, cornerRadius * density, shadow));

        int maxWidth = Math.min(screenWidth * maxWidthPercent / 100, screenWidth - 2 * Math.round(screenMargin * density));
        box.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = box.getMeasuredWidth();
        int height = box.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        boolean below = (placement & 1) != 0 && location[1] + anchor.getHeight() + height <= screenHeight;
        int x = (placement & 256) != 0 ? anchor.getWidth() - width
                : (placement & 64) != 0 ? 0 : (anchor.getWidth() - width) / 2;
        x += Math.round((below ? offsetX : aboveOffsetX) * density);
        int y = below ? 0 : -(anchor.getHeight() + height);
        y += Math.round((below ? offsetY : aboveOffsetY) * density);

        popup = new PopupWindow(box, width, height, focusable);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(focusable);
        popup.setClippingEnabled(clipping);
        popup.showAsDropDown(anchor, x, y);
    }

    /** Rounded background with a soft shadow around it. */
    private static class Bubble extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float radius;
        private final int inset;

        Bubble(int color, int shadowColor, float radius, int shadow) {
            this.radius = radius;
            this.inset = shadow;
            paint.setColor(color);
            if (shadow > 0) {
                paint.setShadowLayer(shadow, 0, 0, shadowColor);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            RectF body = new RectF(getBounds());
            body.inset(inset, inset);
            canvas.drawRoundRect(body, radius, radius, paint);
        }

        @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
        @Override public void setColorFilter(ColorFilter filter) { paint.setColorFilter(filter); }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
