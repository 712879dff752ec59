package com.alvoria.phone.view.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Slide puzzle: a picture with a square hole and the missing piece at the left edge. The piece is
 * moved with setCurrentSwipeValue; matchCaptcha checks whether it sits in the hole. A match is
 * reported through onCaptchaMatched; a miss draws a new puzzle and reports onCaptchaReset.
 */
public class SwipeCaptchaView extends View {

    /** How far the piece may be off the hole and still match, as a share of the piece size. */
    private static final float MATCH_TOLERANCE = 0.12f;

    private final Random random = new Random();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    private Bitmap picture;
    private int pieceSize;
    private int holeLeft;
    private int holeTop;
    private int swipeValue;
    private OnCaptchaListener listener;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        holePaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setOnCaptchaListener(OnCaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            createCaptcha();
        }
    }

    /** Draws a new picture and hole and puts the piece back to the left edge. */
    public void createCaptcha() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (picture != null) {
            picture.recycle();
        }
        picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, w, h, randomColor(), randomColor(), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        for (int i = 0; i < 12; i++) {
            paint.setColor(randomColor() & 0x99FFFFFF);
            canvas.drawCircle(random.nextInt(w), random.nextInt(h), h / 10f + random.nextInt(Math.max(1, h / 4)), paint);
        }

        pieceSize = Math.min(w, h) / 3;
        // The hole lies in the right part of the picture, clear of the piece's start position.
        int minLeft = pieceSize * 2;
        int range = Math.max(1, w - pieceSize - minLeft);
        holeLeft = minLeft + random.nextInt(range);
        holeTop = random.nextInt(Math.max(1, h - pieceSize));
        swipeValue = 0;
        invalidate();
    }

    private int randomColor() {
        return Color.rgb(40 + random.nextInt(200), 40 + random.nextInt(200), 40 + random.nextInt(200));
    }

    /** The largest value setCurrentSwipeValue takes: the piece at the right edge. */
    public int getMaxSwipeValue() {
        return Math.max(0, getWidth() - pieceSize);
    }

    /** Moves the piece to value pixels from the left edge. */
    public void setCurrentSwipeValue(int value) {
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** Checks the piece's position: a match, or a miss that starts a new puzzle. */
    public void matchCaptcha() {
        if (picture == null) {
            return;
        }
        if (Math.abs(swipeValue - holeLeft) <= pieceSize * MATCH_TOLERANCE) {
            if (listener != null) {
                listener.onCaptchaMatched(this);
            }
        } else {
            createCaptcha();
            if (listener != null) {
                listener.onCaptchaReset(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (picture == null) {
            return;
        }
        canvas.drawBitmap(picture, 0, 0, bitmapPaint);
        canvas.drawRect(holeLeft, holeTop, holeLeft + pieceSize, holeTop + pieceSize, holePaint);

        srcRect.set(holeLeft, holeTop, holeLeft + pieceSize, holeTop + pieceSize);
        dstRect.set(swipeValue, holeTop, swipeValue + pieceSize, holeTop + pieceSize);
        canvas.drawBitmap(picture, srcRect, dstRect, bitmapPaint);
        canvas.drawRect(dstRect, borderPaint);
    }

    public interface OnCaptchaListener {
        /** The piece was put into the hole. */
        void onCaptchaMatched(SwipeCaptchaView view);

        /** The piece missed; a new puzzle is shown. */
        void onCaptchaReset(SwipeCaptchaView view);
    }
}
