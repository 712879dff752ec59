/*
 * Keeps a static, process-wide list of selectable video backgrounds together with the current
 * choice. init rebuilds the list from a fixed table of drawables, made of a "none" entry, a blur
 * entry and image entries with their bitmaps, and resets the choice. select then marks one index
 * and records whether a background is active and which bitmap it uses, and callers read these back
 * through the getters. init should run first, since select on an empty list changes nothing.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;

import api.model.VideoBackground;

import com.mideto.base.AppContext;

import app.resources.DrawableIds;

import java.util.ArrayList;
import java.util.List;

public class VideoBackgroundManager {

    /**
     * Id 0 stands for no background and ic_blur for blur; every other id is loaded as an image.
     * The indexes used by select follow this order only while every image drawable loads, because
     * a null drawable is skipped and shifts the later entries.
     */
    private static final int[] backgroundResIds = {
            0,
            DrawableIds.ic_blur,
            DrawableIds.background,
            DrawableIds.background2,
            DrawableIds.background3,
            DrawableIds.background4,
    };

    private static Bitmap selectedBitmap;

    private static boolean backgroundSet;

    /**
     * getBackgrounds returns this list itself, so callers see init's rebuild and select's flags in
     * place.
     */
    private static final List<VideoBackground> backgrounds = new ArrayList<>();

    public static Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public static List<VideoBackground> getBackgrounds() {
        return backgrounds;
    }

    public static String getResourceUri(int resId) {
        Resources resources = AppContext.getContext().getResources();
        String uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(resId) + '/' +
                resources.getResourceTypeName(resId) + '/' +
                resources.getResourceEntryName(resId))
                .toString();
        return uri;
    }

    public static boolean isBackgroundSet() {
        return backgroundSet;
    }

    public static void init(Context context) {
        backgroundSet = false;
        selectedBitmap = null;
        backgrounds.clear();
        for (int resId : backgroundResIds) {
            // Only the "none" entry starts selected, which matches backgroundSet being false and
            // the bitmap being null after the resets above.
            if (resId == 0) {
                backgrounds.add(new VideoBackground(null, VideoBackground.BackgroundType.NO, null, true));
            } else if (resId == DrawableIds.ic_blur) {
                backgrounds.add(new VideoBackground(getResourceUri(resId), VideoBackground.BackgroundType.BLUR, null, false));
            } else {
                String uri = getResourceUri(resId);
                // Image entries take their bitmap from the drawable here, so select can hand it
                // out without decoding it again.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), resId, context.getTheme());
                if (bitmapDrawable != null) {
                    backgrounds.add(new VideoBackground(uri, VideoBackground.BackgroundType.IMAGE, bitmapDrawable.getBitmap(), false));
                }
            }
        }
    }

    /**
     * An index outside the list clears every selection flag but keeps the previous backgroundSet
     * and selectedBitmap. Example: after init, select(2) marks the first image, sets backgroundSet
     * to true and stores that image's bitmap; select(1) picks blur with a null bitmap; select(0)
     * returns to none.
     */
    public static void select(int index) {
        for (int i = 0; i < backgrounds.size(); i++) {
            VideoBackground background = backgrounds.get(i);
            if (index == i) {
                background.setSelected(true);
                if (background.getBackgroundType() == VideoBackground.BackgroundType.NO) {
                    backgroundSet = false;
                } else if (background.getBackgroundType() == VideoBackground.BackgroundType.BLUR) {
                    backgroundSet = true;
                } else {
                    backgroundSet = true;
                }
                selectedBitmap = background.getBackgroundBitmap();
            } else {
                background.setSelected(false);
            }
        }
    }
}
