package com.alibaba.mozi.api.security;

/**
 * Base64 编码，交给 java.util.Base64
 *
 */
public class Base64 {

    /**
     * With lineBreaks, the MIME form: lines of 76 characters separated by CRLF.
     */
    public static String encodeToString(byte[] bytes, boolean lineBreaks) {
        return (lineBreaks ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder()).encodeToString(bytes);
    }
}
