package api.model;

import android.graphics.Bitmap;

/**
 * One choice in the video background list: none, blur, or an image. imageUrl is what the list
 * shows as the thumbnail; backgroundBitmap is the image put behind the video (null for none and
 * blur).
 */
public class VideoBackground {
    private String imageUrl;
    private BackgroundType backgroundType;
    private Bitmap backgroundBitmap;
    private boolean selected;

    public VideoBackground(String imageUrl, BackgroundType backgroundType, Bitmap backgroundBitmap, boolean selected) {
        this.imageUrl = imageUrl;
        this.backgroundType = backgroundType;
        this.backgroundBitmap = backgroundBitmap;
        this.selected = selected;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BackgroundType getBackgroundType() {
        return backgroundType;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public enum BackgroundType {
        NO,
        BLUR,
        IMAGE
    }
}
