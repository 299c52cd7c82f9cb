package com.alibaba.platform.buc.sso.common.tool;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文本加解密：AES 加密，十六进制文本
 */
public class SSOEncodeUtil {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 已废弃的 DefaultSSOCallback 使用的固定密钥
     */
    private static final String COOKIE_KEY = "buc-sso-client-default-cookie";

    private static final Cipher COOKIE_ENCRYPT_CIPHER = getCipher(COOKIE_KEY, true);

    private static final Cipher COOKIE_DECRYPT_CIPHER = getCipher(COOKIE_KEY, false);

    /**
     * The AES key is the first half of the SHA-256 of the key text, so the same key text always
     * gives ciphers that read each other's output. ECB keeps no state between texts, so a text
     * that fails to decode leaves the shared cipher fit for the next. Every JVM has SHA-256 and
     * AES, so a failure here is an IllegalStateException.
     */
    public static Cipher getCipher(String key, boolean encrypt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeText(Cipher cipher, String text)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return encodeText(cipher, text, DEFAULT_CHARSET);
    }

    /**
     * The cipher is shared between threads, so each use holds its lock.
     */
    public static String encodeText(Cipher cipher, String text, String charset)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charset);
        synchronized (cipher) {
            bytes = cipher.doFinal(bytes);
        }
        return RadixConvertUtil.bytes2Hex(bytes);
    }

    public static String decodeText(Cipher cipher, String text)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return decodeText(cipher, text, DEFAULT_CHARSET);
    }

    /**
     * Text that is not hex gives IllegalArgumentException; text encoded under another key most
     * often gives BadPaddingException.
     */
    public static String decodeText(Cipher cipher, String text, String charset)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] bytes = RadixConvertUtil.hex2Bytes(text);
        synchronized (cipher) {
            bytes = cipher.doFinal(bytes);
        }
        return new String(bytes, charset);
    }

    public static String encodeCookieText(String text)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {
            return encodeText(COOKIE_ENCRYPT_CIPHER, text);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeCookieText(String text)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        try {
            return decodeText(COOKIE_DECRYPT_CIPHER, text);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
