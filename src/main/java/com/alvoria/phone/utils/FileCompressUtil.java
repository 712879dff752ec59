package com.alvoria.phone.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip archive. The work runs on the calling thread, and the callback is
 * called on that same thread.
 */
public class FileCompressUtil {

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Each file goes into the root of the archive under its own name. An existing archive at
     * zipFile is overwritten.
     */
    public static void zipFiles(List<File> files, File zipFile, CompressCallback callback) {
        callback.onStart();
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            callback.onError(-1, "cannot create " + parent.getAbsolutePath());
            return;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : files) {
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            callback.onError(-1, e.getLocalizedMessage());
            return;
        }
        callback.onFinish();
    }

    public interface CompressCallback {
        void onStart();

        /** The archive is complete. */
        void onFinish();

        void onError(int errCode, String errMsg);
    }
}
