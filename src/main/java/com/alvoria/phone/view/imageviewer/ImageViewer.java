/*
 * Contract for loading an image into a view and saving the image it last loaded.
 */
package com.alvoria.phone.view.imageviewer;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载者，并且支持保存图片至图库
 */
public interface ImageViewer {
    void load(String localUri, ImageView imageView, Context context);

    void save(SaveCallback callback);
}
