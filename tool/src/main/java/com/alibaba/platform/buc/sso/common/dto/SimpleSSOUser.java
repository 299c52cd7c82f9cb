/*
 * Adds four text fields, each null until set, to User's id and account. As a User it is
 * serializable, and TokenUserDTO holds one as the user behind a token.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * SSO 登录用户及其工号、站点语言、命名空间与域
 */
public class SimpleSSOUser extends User {

    /**
     * Each class in the hierarchy carries its own version number, and this one is independent of
     * User's.
     */
    private static final long serialVersionUID = 1L;

    private String empId;

    private String siteLanguage;

    private String namespace;

    private String realmId;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getSiteLanguage() {
        return siteLanguage;
    }

    public void setSiteLanguage(String siteLanguage) {
        this.siteLanguage = siteLanguage;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getRealmId() {
        return realmId;
    }

    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }
}
