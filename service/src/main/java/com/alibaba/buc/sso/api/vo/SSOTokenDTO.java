/*
 * A serializable holder for the user and app a token belongs to: user id, account, employee id and
 * app name, with a toString that prints all four.
 */
package com.alibaba.buc.sso.api.vo;

import java.io.Serializable;

/**
 * 票据对应的用户与应用
 */
public class SSOTokenDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so an unset id reads as 0.
     */
    private int userId;

    private String account;

    private String empId;

    private String appName;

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

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        return "SSOTokenDTO{userId=" + userId + ", account=" + account + ", empId=" + empId + ", appName=" + appName + "}";
    }
}
