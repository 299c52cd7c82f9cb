/*
 * Pairs an SSO token with a heartbeat time in milliseconds. The no-argument constructor leaves the
 * token null and the time 0 until the setters fill them, while the two-argument constructor sets
 * both at once.
 */
package com.alibaba.buc.sso.client.vo;

/**
 * V2 token cookie 的内容：SSO token 与最近一次心跳时间（毫秒）
 */
public class HeartBeatSSOToken {

    private String ssoToken;

    private long lastHeartBeatTime;

    public HeartBeatSSOToken() {
    }

    public HeartBeatSSOToken(String ssoToken, long lastHeartBeatTime) {
        this.ssoToken = ssoToken;
        this.lastHeartBeatTime = lastHeartBeatTime;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public long getLastHeartBeatTime() {
        return lastHeartBeatTime;
    }

    public void setLastHeartBeatTime(long lastHeartBeatTime) {
        this.lastHeartBeatTime = lastHeartBeatTime;
    }
}
