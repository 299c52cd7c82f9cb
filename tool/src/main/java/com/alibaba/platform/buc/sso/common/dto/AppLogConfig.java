/*
 * Both flags are primitive booleans, so a new instance reads as neither online nor enabled, and
 * address stays null, until the setters run.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * 应用访问日志配置：是否线上、日志库地址、是否开启
 */
public class AppLogConfig {

    private boolean online;

    private String address;

    private boolean enable;

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
