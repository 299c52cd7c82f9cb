/*
 * Holds the algorithm name that HmacSigner and HmacSHA256Singleton use for HMAC-SHA256 Mac lookup
 * and key setup.
 */
package com.alibaba.mozi.api.constant;

/**
 * 加密算法常量
 *
 */
public class Algorithm {

    public static final  String HMAC_SHA256  = "HmacSHA256";

}
