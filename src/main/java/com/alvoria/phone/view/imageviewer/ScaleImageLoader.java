/*
 * Loads an image with Glide and keeps the loaded drawable so save can write it out. load records
 * the context and Glide's result; save accepts only a BitmapDrawable and passes its bitmap to
 * saveBitmap. saveBitmap writes a PNG into the app's external pictures folder, inserts it into
 * MediaStore and broadcasts a media scan. Every failure path calls onError once and returns
 * without onSuccess.
 */
package com.alvoria.phone.view.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mideto.base.log.LogUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mideto.ulink.cicem.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 实现 ImageViewer 对图片的处理
 */
public class ScaleImageLoader implements ImageViewer {

    private Context context;

    /**
     * The last loaded Drawable, or null before any load or after a failed one.
     */
    private Drawable bitmap;

    public static void saveBitmap(Context context, Bitmap bitmap, SaveCallback callback) {
        File dir, file;

        // 设置文件名
        String fileName = System.currentTimeMillis() + ".png";
        // App-specific external storage folder, which is null when that storage is not available.
        dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (dir == null) {
            callback.onError("文件夹不存在");
            return;
        }

        file = new File(dir.getPath() + "/" + fileName);

        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            callback.onError(e.getLocalizedMessage());
            return;
        }
        LogUtil.debug("写入成功！位置目录", dir.getPath() + "/" + fileName);

        try {
            // Adds a copy to the system media store from the written file, using the file name as
            // its title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            callback.onError(e.getLocalizedMessage());
            return;
        }

        // 最后，通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
        callback.onSuccess();
    }

    @Override
    public void load(String localUri, ImageView imageView, Context context) {
        this.context = context;

        // FitCenter scales the image to fit inside the view; the progress drawable shows while
        // loading, and the default background shows on error.
        RequestOptions options = RequestOptions.bitmapTransform(new MultiTransformation<>(new FitCenter()))
                .placeholder(R.drawable.anim_rotate_progressbar)
                .error(R.mipmap.default_live_video_bg);

        LogUtil.debug("GlideImageDownloader", "localUri: " + localUri);
        Glide.with(context)
                .applyDefaultRequestOptions(options)
                .load(localUri)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Both callbacks return false so Glide still puts the error or loaded
                        // drawable on the view; they only record what save can use.
                        bitmap = null;
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        bitmap = resource;
                        return false;
                    }
                })
                .into(imageView);
    }

    @Override
    public void save(SaveCallback callback) {
        // Any other non-null drawable type is rejected, and null means nothing has been loaded
        // yet.
        if (bitmap instanceof BitmapDrawable) {
            saveBitmap(context, ((BitmapDrawable) bitmap).getBitmap(), callback);
        } else if (bitmap != null) {
            callback.onError("图片格式不支持保存");
        } else {
            callback.onError("图片未加载");
        }
    }
}
