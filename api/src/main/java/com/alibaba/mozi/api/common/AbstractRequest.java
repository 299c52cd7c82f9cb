/*
 * Serializable base that holds an optional string-to-string map of request metadata, with plain
 * accessors and a toString. The map is stored and returned by reference, so the caller and this
 * object share the same instance.
 */
package com.alibaba.mozi.api.common;

import java.io.Serializable;
import java.util.Map;

/**
 * 基本请求参数对象
 *
 */
public abstract class AbstractRequest implements Serializable {

    private static final long serialVersionUID = 7447879378729039137L;

    /**
     * 请求参数中元数据
     */
    private Map<String, String> requestMetaData;

    public AbstractRequest() {
    }

    public Map<String, String> getRequestMetaData() {
        return requestMetaData;
    }

    /**
     * Null is accepted. When an object holding this field is signed, HmacSigner.toMap skips a null
     * map and flattens a non-null one into entries keyed 'requestMetaData.<key>'.
     */
    public void setRequestMetaData(Map<String, String> requestMetaData) {
        this.requestMetaData = requestMetaData;
    }


    @Override
    public String toString() {
        return "AbstractRequest{" +
                "requestMetaData=" + requestMetaData +
                '}';
    }
}
