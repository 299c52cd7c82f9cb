/*
 * Mutable bean filled field by field through its setters. Its user fields match those of
 * SimpleSSOUser and its app fields match those of AppClientConfig, but nothing here copies them
 * across.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * 一次请求的访问日志上下文
 */
public class LogContext {

    /**
     * Primitive long, so it reads 0 until set; no unit is enforced here.
     */
    private long costTime;

    /**
     * An int like User.id, so the id copies across without conversion and reads 0 when unset.
     */
    private int userId;

    private String empId;

    private String namespace;

    private String realmId;

    private String appName;

    private String appCode;

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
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

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }
}
