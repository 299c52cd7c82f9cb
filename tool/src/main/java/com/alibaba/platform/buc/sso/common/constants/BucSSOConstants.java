package com.alibaba.platform.buc.sso.common.constants;

/**
 * SSO 常量；FilterManager 与 PullConfUtil 在运行时按配置修改
 */
public class BucSSOConstants {

    /**
     * 登录 cookie 有效期，单位：秒
     */
    public static int TOKEN_MAX_AGE = 24 * 60 * 60;

    /**
     * 心跳间隔，单位：毫秒
     */
    public static int HEART_BEAT_TIME = 30 * 60 * 1000;

    /**
     * 客户端设置的心跳间隔，单位：毫秒；服务端未下发间隔时使用
     */
    public static int HEART_BEAT_TIME_CLIENT_SET = 30 * 60 * 1000;
}
