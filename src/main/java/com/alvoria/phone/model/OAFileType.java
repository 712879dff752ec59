/*
 * Accepts a file name for the picker only when its extension is in a fixed list of document, image
 * and archive types. Every file gets the same icon and the type label "Text".
 */
package com.alvoria.phone.model;

import com.mideto.ulink.cicem.R;

import me.rosuh.filepicker.l.e_2;

/**
 * describe：OA文件格式过滤校验
 */
public class OAFileType implements e_2 {

    @Override
    public boolean verify(String fileName) {
        if (!fileName.contains(".")) {
            return false;
        }
        // The extension is the text after the last dot and is matched case-sensitively.
        // "a.tar.zip" passes through "zip", while "A.PDF" and "name." (empty extension) fail, and
        // a null name throws at contains.
        final String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        switch (ext) {
            case "doc":
            case "docx":
            case "ppt":
            case "pptx":
            case "pdf":
            case "jpg":
            case "png":
            case "jpeg":
            case "bmp":
            case "gif":
            case "zip":
            case "rar":
            case "7z":
                return true;
        }
        return false;
    }

    @Override
    public int getFileIconResId() {
        return R.drawable.ic_unknown_file_picker;
    }

    public String getFileType() {
        return "Text";
    }
}
