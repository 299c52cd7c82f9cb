/*
 * Keeps one process-wide HmacSHA256 Mac, created in the static initializer. getInstance returns a
 * holder-built instance whose getMac exposes that shared Mac. If creation fails, the stack trace
 * is printed and getMac returns null. Mac is not thread-safe, so callers lock on it, as HmacSigner
 * does.
 */
package com.alibaba.mozi.api.security;

import com.alibaba.mozi.api.constant.Algorithm;

import javax.crypto.Mac;

/**
 * 单例方式获取 Mac for HmacSHA256
 * 单例先加载，static 处理
 * 嵌套类实现单例
 *
 */
public class HmacSHA256Singleton {
    private static String defaultAlgorithm = Algorithm.HMAC_SHA256;
    private static volatile Mac mac = null;
    static {
        try {
            mac = Mac.getInstance(defaultAlgorithm);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public Mac getMac() {
        return mac;
    }
    private static class SingletonHolder {
        public static final HmacSHA256Singleton instance = new HmacSHA256Singleton();
    }
    public static HmacSHA256Singleton getInstance(){
        return SingletonHolder.instance;
    }
}
