/*
 * Serializable bean returned when a token is checked or renewed, holding the token text, app
 * fields and user side by side. The test shows that an error reply leaves token and user null
 * while the object itself is still returned.
 */
package com.alibaba.platform.buc.sso.common.dto;

import java.io.Serializable;

/**
 * 令牌校验结果：令牌、应用与令牌对应的用户
 */
public class TokenUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;

    private String appName;

    private String umid;

    private String empIdHash;

    private String buHash;

    /**
     * A SimpleSSOUser, which is serializable through User, so the whole DTO can be serialized with
     * the user inside it.
     */
    private SimpleSSOUser user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getEmpIdHash() {
        return empIdHash;
    }

    public void setEmpIdHash(String empIdHash) {
        this.empIdHash = empIdHash;
    }

    public String getBuHash() {
        return buHash;
    }

    public void setBuHash(String buHash) {
        this.buHash = buHash;
    }

    public SimpleSSOUser getUser() {
        return user;
    }

    public void setUser(SimpleSSOUser user) {
        this.user = user;
    }
}
