/*
 * A serializable holder for what an auth code resolves to: the app key, the numeric user id and
 * the account, with a toString that prints all three.
 */
package com.alibaba.buc.sso.api.vo;

import java.io.Serializable;

/**
 * 鉴权码对应的鉴权信息
 */
public class AuthCodeDTO implements Serializable {

    /**
     * A fixed value keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String appKey;

    /**
     * A primitive int, so an unset id reads as 0, not null.
     */
    private int userId;

    private String account;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "AuthCodeDTO{appKey=" + appKey + ", userId=" + userId + ", account=" + account + "}";
    }
}
