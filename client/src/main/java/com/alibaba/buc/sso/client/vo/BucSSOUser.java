/*
 * Extends SimpleSSOUser with one extra umid string, which BucSSOCookieUser.convertToBucSSOUser
 * fills from the cookie's v15.
 */
package com.alibaba.buc.sso.client.vo;

import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

/**
 * 当前登录用户，含 umid
 */
public class BucSSOUser extends SimpleSSOUser {

    private static final long serialVersionUID = 1L;

    private String umid;

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }
}
