/*
 * Checked exception whose only constructor takes both a message and the underlying cause.
 */
package com.alibaba.platform.buc.sso.common;

/**
 * SSO 令牌相关异常：cookie 无法解析或令牌无法续期
 */
public class SSOException extends Exception {

    private static final long serialVersionUID = 2985536227366914356L;

    public SSOException(String message, Throwable cause) {
        super(message, cause);
    }
}
