package com.alvoria.phone.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mideto.base.AppContext;
import com.mideto.base.log.LogUtil;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Image helpers: resource uris, bitmaps of drawables, QR codes in picked images, and avatars that
 * show the photo or, without one, the name on a coloured background.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /** Longest side a picked image is scaled down to before it is searched for a QR code. */
    private static final int SCAN_MAX_SIDE = 1024;

    private static final int[] AVATAR_COLORS = {
            0xFF1E6FE8, 0xFF2DB7F5, 0xFF19BE6B, 0xFFFF9900, 0xFFED4014, 0xFF9A66E4
    };

    /** android.resource://package/id of a drawable of this app, a uri Glide loads. */
    public static String getResourceUri(int resId) {
        Context context = AppContext.get();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }

    /** Same as {@link #getResourceUri}. */
    public static String getDrawableUri(int resId) {
        return getResourceUri(resId);
    }

    /** The drawable drawn into a bitmap of its intrinsic size (vectors and shapes included). */
    public static Bitmap getDrawableBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the image behind the uri and returns the text of the QR code in it, or "" when the
     * image cannot be read or holds no code.
     */
    public static String scanLocalImage(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= SCAN_MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                LogUtil.error(TAG, "scanLocalImage: cannot decode " + uri);
                return "";
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            LogUtil.error(TAG, "scanLocalImage: no code found, " + e);
            return "";
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /** Round avatar: the photo when there is one, the name otherwise (also if the photo fails). */
    public static void loadAvatar(ImageView imageView, String photoPath, String name) {
        Bitmap nameAvatar = createNameAvatar(imageView, name, -1);
        if (TextUtils.isEmpty(photoPath)) {
            imageView.setImageBitmap(nameAvatar);
            return;
        }
        Drawable fallback = new BitmapDrawable(imageView.getResources(), nameAvatar);
        Glide.with(imageView)
                .load(photoPath)
                .transform(new CenterCrop(), new CircleCrop())
                .placeholder(fallback)
                .error(fallback)
                .into(imageView);
    }

    /**
     * Avatar with rounded corners of cornerRadius dp: the image at url when there is one, the
     * name otherwise (also if the image fails).
     */
    public static void loadImageOrAvatar(ImageView imageView, String url, String name, int cornerRadius) {
        Bitmap nameAvatar = createNameAvatar(imageView, name, cornerRadius);
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(nameAvatar);
            return;
        }
        Drawable fallback = new BitmapDrawable(imageView.getResources(), nameAvatar);
        int radiusPx = Math.max(1, DensityUtils.dp2px(imageView.getContext(), cornerRadius));
        Glide.with(imageView)
                .load(url)
                .transform(new CenterCrop(), new RoundedCorners(radiusPx))
                .placeholder(fallback)
                .error(fallback)
                .into(imageView);
    }

    /**
     * The name's last two characters (or its first letter, for a name in Latin letters) in white
     * on a colour picked by the name. cornerRadius is in dp; a negative value draws a circle.
     */
    private static Bitmap createNameAvatar(ImageView imageView, String name, int cornerRadius) {
        Context context = imageView.getContext();
        int size = Math.min(imageView.getWidth(), imageView.getHeight());
        if (size <= 0) {
            size = DensityUtils.dp2px(context, 40);
        }
        String text = avatarText(name);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(AVATAR_COLORS[Math.abs(text.hashCode() % AVATAR_COLORS.length)]);
        RectF rect = new RectF(0, 0, size, size);
        if (cornerRadius < 0) {
            canvas.drawOval(rect, background);
        } else {
            float radius = DensityUtils.dp2px(context, cornerRadius);
            canvas.drawRoundRect(rect, radius, radius, background);
        }
        if (!text.isEmpty()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(size * (text.length() > 1 ? 0.34f : 0.45f));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = size / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, size / 2f, baseline, textPaint);
        }
        return bitmap;
    }

    private static String avatarText(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        char first = trimmed.charAt(0);
        if (first < 0x80) {
            return String.valueOf(Character.toUpperCase(first));
        }
        return trimmed.length() > 2 ? trimmed.substring(trimmed.length() - 2) : trimmed;
    }
}
