package com.alvoria.phone.utils;

import com.mideto.base.log.LogUtil;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class FileUtil {

    private final static String TAG = "FileUtil";

    // 支持的文件后缀与 MIME 类型
    private static final HashMap<String, String> mimeTypes = new HashMap<String, String>() {
        {
            put(".doc", "application/msword");
            put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            put(".xls", "application/vnd.ms-excel");
            put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            put(".pdf", "application/pdf");
            put(".pps", "application/vnd.ms-powerpoint");
            put(".ppt", "application/vnd.ms-powerpoint");
            put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            put(".z", "application/x-compress");
            put(".zip", "application/x-zip-compressed");
            put(".mp4", "video/mp4");
        }
    };

    public static String getMimeType(File file) {

        String fileName = file.getName();
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            return "*/*";
        }
        String fileSuffix = fileName.substring(index).toLowerCase();
        if (fileSuffix.isEmpty()) {
            return "*/*";
        }
        String mimeType = mimeTypes.get(fileSuffix);
        return mimeType != null ? mimeType : "*/*";
    }

    /**
     * picName is a full file path. The parent folder is created if missing, or an existing file is
     * deleted first. Failure at either step, at file creation or at compression returns false;
     * true comes back only once the PNG is written and the scan broadcast is sent.
     */
    public static boolean saveBitmap(Context context, Bitmap bm, String picName) {
        File file = new File(picName);
        boolean result = false;
        if (!file.getParentFile().exists()) {
            result = file.getParentFile().mkdirs();
            LogUtil.debug(TAG, "创建文件夹：" + result);
        } else if (file.exists()) {
            result = file.delete();
            LogUtil.debug(TAG, "删除文件：" + result);
        } else {
            result = true;
        }
        if (!result) {
            return false;
        }

        FileOutputStream out = null;
        try {
            result = file.createNewFile();
            LogUtil.debug(TAG, "创建文件：" + result);
            if (!result) {
                return false;
            }

            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            if (bm.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
                out.close();

                // The scan broadcast lets gallery-style apps see the new image without waiting for
                // a full media rescan.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);

                return true;
            } else {
                LogUtil.error(TAG, "压缩文件失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.error(TAG, "创建文件：" + e.getLocalizedMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
