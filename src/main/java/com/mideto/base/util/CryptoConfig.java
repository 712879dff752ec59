/*
 * Holds a process-wide cipher choice and routes encrypt and decrypt through it. A type equal to
 * SM2 in any letter case goes to Sm2Util; every other value, including null and empty, goes to
 * DefaultCipher. setUrl stores the address and clears the type, and initialize then fetches a JSON
 * document over HTTPS and copies its encryptionType field. Until initialize succeeds, the default
 * cipher is used. url and encryptionType are plain static fields with no synchronization.
 */
package com.mideto.base.util;

import com.mideto.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * 加解密配置
 */
public class CryptoConfig {
    private static String url;
    private static String encryptionType;

    /**
     * HostnameVerifier 不验证
     */
    private static final HostnameVerifier trustAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /**
     * 构建TrustManager不做验证
     */
    private static final TrustManager[] trustAllManagers = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }};

    /**
     * 解密
     *
     * @param data 加密数据
     * @return 解密数据
     */
    public static String decrypt(String data) {
        // The constant is the receiver of equalsIgnoreCase, so a null encryptionType compares as
        // false instead of throwing.
        if ("SM2".equalsIgnoreCase(encryptionType)) {
            return Sm2Util.decrypt(data);
        }
        return DefaultCipher.decrypt(data);
    }

    /**
     * 加密
     *
     * @param data 数据
     * @return 加密数据
     */
    public static String encrypt(String data) {
        // This branch must match the one in decrypt, so that data is decrypted by the cipher that
        // encrypted it, provided the type is not changed in between.
        if ("SM2".equalsIgnoreCase(encryptionType)) {
            return Sm2Util.encrypt(data);
        }
        return DefaultCipher.encrypt(data);
    }

    /**
     * 获取加密类型
     *
     * @return 加密类型
     */
    public static String getEncryptionType() {
        return encryptionType;
    }

    /**
     * 初始化加密类型
     */
    public static void initialize() {
        HttpsURLConnection connection = null;
        try {
            LogUtil.debug("sisyphus", "请求：" + url);

            // The cast needs an https URL. An http, null or malformed url throws and ends in the
            // catch block, leaving the type unchanged.
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 is only logged and keeps the current type.
            if (responseCode == 200) {
                try (InputStream inputStream = connection.getInputStream()) {
                    String responseData = readStream(inputStream);
                    LogUtil.debug("sisyphus", "初始化Crypto：" + responseData);

                    JSONObject jsonObject = new JSONObject(responseData);
                    // optString returns an empty string when the field is missing, and an empty
                    // string selects the default cipher.
                    setEncryptionType(jsonObject.optString("encryptionType"));
                }
            } else {
                LogUtil.debug("sisyphus", "初始化Crypto失败，URL：" + url + ", responseCode：" + responseCode);
            }
        } catch (Exception e) {
            // Failures while connecting, reading or parsing are printed and swallowed. Callers can
            // only tell whether initialization succeeded through getEncryptionType.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Runs on every path once a connection object exists, after try-with-resources has
                // already closed the stream.
                connection.disconnect();
            }
        }
    }

    /**
     * 读取流
     *
     * @param inputStream 流
     * @return 内容
     * @throws IOException IOException
     */
    public static String readStream(InputStream inputStream) throws IOException {
        // The reader is not closed here because the caller owns the stream, as initialize does
        // with try-with-resources.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder stringBuilder = new StringBuilder();
        String inputLine;
        while ((inputLine = bufferedReader.readLine()) != null) {
            // readLine drops line terminators, so the lines are joined with nothing between them:
            // the lines {, "a":1 and } become {"a":1}.
            stringBuilder.append(inputLine);
        }
        return stringBuilder.toString().trim();
    }

    /**
     * 设置url
     *
     * @param url 加密url
     */
    public static void setUrl(String url) {
        // Clearing the type first keeps a choice made for a previous URL from being used. encrypt
        // and decrypt use the default cipher until initialize runs again.
        CryptoConfig.encryptionType = null;
        CryptoConfig.url = url;
    }

    /**
     * 设置加密类型
     *
     * @param encryptionType 加密类型
     */
    public static void setEncryptionType(String encryptionType) {
        CryptoConfig.encryptionType = encryptionType;
    }

    /**
     * 信任所有证书，忽略SSL异常
     *
     * @param connection connection
     */
    private static SSLSocketFactory useTrustAllSsl(HttpsURLConnection connection) {
        SSLSocketFactory oldFactory = connection.getSSLSocketFactory();
        SSLContext sslcontext;
        try {
            sslcontext = SSLContext.getInstance("TLS");
            //使用TrustManager来初始化该上下文，TrustManager只是被SSL的Socket所使用
            sslcontext.init(null, trustAllManagers, new SecureRandom());
            //使用该socketFactory来创建https应用
            connection.setSSLSocketFactory(sslcontext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldFactory;
    }
}
