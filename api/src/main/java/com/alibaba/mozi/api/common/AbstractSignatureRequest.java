/*
 * Carries the credentials of a signed request on top of AbstractRequest: the access key, the
 * signature and the algorithm name. Signers and validators read these fields to compute and check
 * the signature.
 */
package com.alibaba.mozi.api.common;

/**
 * 带签名的请求参数对象
 *
 */
public abstract class AbstractSignatureRequest extends AbstractRequest {

    private static final long serialVersionUID = -2271727437547958219L;

    /**
     * 访问 key
     */
    private String accessKey;

    /**
     * 请求签名，不参与签名计算
     */
    private String signature;

    /**
     * 签名算法，为空时使用 HmacSHA256
     */
    private String algorithm;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The text lists accessKey and algorithm and then appends the parent's text; the signature
     * itself is left out of it.
     */
    @Override
    public String toString() {
        return "AbstractSignatureRequest{" +
                "accessKey='" + accessKey + '\'' +
                ", algorithm='" + algorithm + '\'' +
                "} " + super.toString();
    }
}
