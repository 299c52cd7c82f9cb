/*
 * Verifies a signed request. It rejects a blank signature or access key, asks the subclass for
 * that key's secret, and recomputes the signature with HmacSigner using the request's own
 * algorithm. It then compares the trimmed values, so subclasses only need to supply getSecretKey.
 */
package com.alibaba.mozi.api.security;

import com.alibaba.mozi.api.common.AbstractSignatureRequest;
import com.alibaba.mozi.api.util.StringUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 请求参数签名验证器
 *
 */
public abstract class AbstractSignValidator {

    private HmacSigner signer = new HmacSigner();

    /**
     * 获取accessKey对应的SecretKey
     *
     * @param accessKey
     * @return
     */
    protected abstract String getSecretKey(String accessKey);

    /**
     * 验证请求参数中Signature是否合法
     *
     * @param request
     * @return true合法；false不合法
     */
    public boolean validateSign(AbstractSignatureRequest request){
        // Rejected before any secret lookup, so getSecretKey is never called with a blank access
        // key.
        if (StringUtils.isBlank(request.getSignature()) || StringUtils.isBlank(request.getAccessKey())) {
            return false;
        }

        String secretKey = getSecretKey(request.getAccessKey());

        // A null or blank secret from getSecretKey, for example for an unknown access key, makes
        // validation fail.
        if (StringUtils.isBlank(secretKey)) {
            return false;
        }

        String calculatedSignature = signer.calculateSignature(request, secretKey, request.getAlgorithm());

        return signaturesMatch(StringUtils.trim(request.getSignature()),
                StringUtils.trim(calculatedSignature));

    }

    /**
     * If either value is null, they match only when both are null. Otherwise MessageDigest.isEqual
     * compares the full UTF-8 byte arrays, so the time taken doesn't depend on where the first
     * difference lies.
     */
    private static boolean signaturesMatch(String provided, String calculated) {
        if (provided == null || calculated == null) {
            return provided == calculated;
        }
        Charset utf8 = Charset.forName("UTF-8");
        return MessageDigest.isEqual(provided.getBytes(utf8), calculated.getBytes(utf8));
    }

}
