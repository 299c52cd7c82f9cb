package com.alibaba.mozi.api.util;

/**
 * 字符串工具
 *
 */
public class StringUtils {

    /**
     * null, empty or whitespace only
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * null stays null
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }
}
