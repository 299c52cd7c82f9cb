/*
 * Holds an application's settings as one unit. The client and log sub-configs are references that
 * stay null until set, and the remaining fields are primitives that start at false or 0.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * 从 SSO 拉取的应用配置
 */
public class AppConfig {

    private AppClientConfig appClientConfig;

    private AppLogConfig appLogConfig;

    /**
     * Primitive boolean, so an unset value reads false; this flag is separate from
     * AppLogConfig.online.
     */
    private boolean online;

    /**
     * An int, so a missing value reads 0 and cannot be told from a real zero, unlike the nullable
     * heartBeatTimePeriod in AppClientConfig.
     */
    private int heartbeatTime;

    /**
     * Text, and separate from the field of the same name in AppClientConfig.
     */
    private String corpCheckEnable;

    /**
     * A long that reads 0 until set.
     */
    private long recoverUserInterval;

    private String domainSuffix;

    public AppClientConfig getAppClientConfig() {
        return appClientConfig;
    }

    public void setAppClientConfig(AppClientConfig appClientConfig) {
        this.appClientConfig = appClientConfig;
    }

    public AppLogConfig getAppLogConfig() {
        return appLogConfig;
    }

    public void setAppLogConfig(AppLogConfig appLogConfig) {
        this.appLogConfig = appLogConfig;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getHeartbeatTime() {
        return heartbeatTime;
    }

    public void setHeartbeatTime(int heartbeatTime) {
        this.heartbeatTime = heartbeatTime;
    }

    public String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public void setCorpCheckEnable(String corpCheckEnable) {
        this.corpCheckEnable = corpCheckEnable;
    }

    public long getRecoverUserInterval() {
        return recoverUserInterval;
    }

    public void setRecoverUserInterval(long recoverUserInterval) {
        this.recoverUserInterval = recoverUserInterval;
    }

    public String getDomainSuffix() {
        return domainSuffix;
    }

    public void setDomainSuffix(String domainSuffix) {
        this.domainSuffix = domainSuffix;
    }
}
