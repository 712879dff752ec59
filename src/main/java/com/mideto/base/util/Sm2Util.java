/*
 * Encrypts and decrypts strings with SM2 through hutool, using a fixed public key to encrypt and a
 * fixed private key to decrypt. The ciphertext travels as a BCD-encoded string.
 */
package com.mideto.base.util;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

/**
 * sm2加解密工具类
 */
public class Sm2Util {

    /**
     * sm2解密
     *
     * @param encryptStr 加密数据
     * @return 解密数据
     */
    public static String decrypt(String encryptStr) {
        // Each call builds a new SM2 instance with only the private key, which is all
        // decryptFromBcd needs. The decrypted bytes become text in the default charset.
        SM2 sm2 = SmUtil.sm2("YOUR_SM2_PRIVATE_KEY_HEX", null);
        // 解密
        byte[] decrypt = sm2.decryptFromBcd(encryptStr, KeyType.PrivateKey);
        return new String(decrypt);
    }

    /**
     * sm2加密
     *
     * @param decryptStr 解密数据
     * @return 加密数据
     */
    public static String encrypt(String decryptStr) {
        // Only the public key is given, which is enough for encryptBcd. Its BCD output is the form
        // decryptFromBcd reads back.
        SM2 sm2 = SmUtil.sm2(null, "026100E83DFC72D6496F18F4488017F2DD399B07889088EDDDE5A657D940D5C7FE");
        // 加密
        String encryptStr = sm2.encryptBcd(decryptStr, KeyType.PublicKey);
        return encryptStr;
    }
}
