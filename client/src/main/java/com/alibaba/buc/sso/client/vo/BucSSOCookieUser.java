/*
 * Holds the signed-in user in a compact form for a cookie and converts it to and from
 * SimpleSSOUser and BucSSOUser. Both outward conversions go through copyTo, which fills the six
 * fields the two user types share. convertToBucSSOUser then adds v15 as umid. A trip through
 * SimpleSSOUser drops v15, because that type has no umid.
 */
package com.alibaba.buc.sso.client.vo;

import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

/**
 * 用户 cookie 的内容，字段名尽量短：v1 id, v2 account, v3 empId, v4 namespace, v5 realmId,
 * v15 umid, v20 siteLanguage
 */
public class BucSSOCookieUser {

    /**
     * A primitive int, so a new instance reads 0 here until setV1 runs.
     */
    private int v1;

    private String v2;

    private String v3;

    private String v4;

    private String v5;

    private String v15;

    private String v20;

    /**
     * null gives null; umid is not part of a SimpleSSOUser, so v15 stays empty.
     */
    public static BucSSOCookieUser convertFromSimpleSSOUser(SimpleSSOUser user) {
        if (user == null) {
            return null;
        }
        BucSSOCookieUser cookieUser = new BucSSOCookieUser();
        cookieUser.setV1(user.getId());
        cookieUser.setV2(user.getAccount());
        cookieUser.setV3(user.getEmpId());
        cookieUser.setV4(user.getNamespace());
        cookieUser.setV5(user.getRealmId());
        cookieUser.setV20(user.getSiteLanguage());
        return cookieUser;
    }

    /**
     * v15 is not carried over, since SimpleSSOUser has no umid field.
     */
    public static SimpleSSOUser convertToSimpleSSOUser(BucSSOCookieUser cookieUser) {
        return cookieUser == null ? null : cookieUser.copyTo(new SimpleSSOUser());
    }

    public static BucSSOUser convertToBucSSOUser(BucSSOCookieUser cookieUser) {
        if (cookieUser == null) {
            return null;
        }
        // copyTo only knows the SimpleSSOUser fields, so umid has to be set afterwards from v15.
        BucSSOUser user = cookieUser.copyTo(new BucSSOUser());
        user.setUmid(cookieUser.getV15());
        return user;
    }

    /**
     * The type parameter lets a SimpleSSOUser or a BucSSOUser get the same six fields, and the
     * caller gets back the same object with its concrete type, without a cast. v15 is never copied
     * here.
     */
    private <T extends SimpleSSOUser> T copyTo(T user) {
        user.setId(v1);
        user.setAccount(v2);
        user.setEmpId(v3);
        user.setNamespace(v4);
        user.setRealmId(v5);
        user.setSiteLanguage(v20);
        return user;
    }

    public int getV1() {
        return v1;
    }

    public void setV1(int v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }

    public String getV5() {
        return v5;
    }

    public void setV5(String v5) {
        this.v5 = v5;
    }

    public String getV15() {
        return v15;
    }

    public void setV15(String v15) {
        this.v15 = v15;
    }

    public String getV20() {
        return v20;
    }

    public void setV20(String v20) {
        this.v20 = v20;
    }
}
