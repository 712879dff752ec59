/*
 * Computes the lowercase hexadecimal MD5 digest of a string, returning an empty string for null or
 * empty input or when MD5 is unavailable.
 */
package com.mideto.base.util;

import android.text.TextUtils;

import com.mideto.base.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String ret = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            byte[] bytes = messageDigest.digest(text.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // Masking keeps negative bytes in 0..255: byte -1 becomes 255 and "ff", not
                // "ffffffff". Values below 16 are padded, so 0x0a gives "0a", and every digest
                // yields 32 characters.
                int i = b & 0xff;
                String hexString = Integer.toHexString(i);
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                stringBuilder.append(hexString);
            }
            ret = stringBuilder.toString();
            LogUtil.debug("MD5Util", "md5: " + ret);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
