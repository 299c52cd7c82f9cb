package com.alibaba.buc.sso.api.service;

/**
 * 只做刷新用
 */
public interface SSOAppProfileService {

    /**
     * 手动刷新指定appKey的缓存
     *
     * @param appKey 应用 appKey
     */
    void refreshCache(String appKey);
}
