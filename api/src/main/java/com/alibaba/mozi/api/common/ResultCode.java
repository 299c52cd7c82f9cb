/*
 * Defines the success code and the catch-all error code, plus a static code-to-message table that
 * is filled once at class initialization and consulted by getMessage.
 */
package com.alibaba.mozi.api.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 公共异常Code常量基类
 *
 */
public class ResultCode implements Serializable {

    private static final long serialVersionUID = -345215688602261608L;

    /**
     * 成功标识
     */
    public static final String SUCCESS_CODE = "0";

    /**
     * 其他异常
     */
    public static final String OTHER_ERROR_CODE = "9999";

    /**
     * 错误消息定义
     */
    private static final Map<String, String> MESSAGES = new HashMap<String, String>();

    static {
        MESSAGES.put(SUCCESS_CODE, "OK");
        MESSAGES.put(OTHER_ERROR_CODE, "Other error");
    }


    /**
     * Returns null for any code missing from MESSAGES, which registers only SUCCESS_CODE and
     * OTHER_ERROR_CODE.
     */
    public static String getMessage(String code){
        return MESSAGES.get(code);
    }

}
