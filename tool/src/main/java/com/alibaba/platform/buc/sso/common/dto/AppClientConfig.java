/*
 * Mutable bean that holds one application's SSO client settings and has no logic of its own. Each
 * getter and setter stores and returns the value as given, with no trimming, defaulting or
 * validation. Every field is a String or an Integer, so each starts null, and null is how an unset
 * value shows. Switches such as the check, corp and Ding login flags are kept as text rather than
 * as booleans, so the code that reads them decides how that text is parsed.
 */
package com.alibaba.platform.buc.sso.common.dto;

/**
 * SSO 客户端配置：本地 init-param 或服务端下发
 */
public class AppClientConfig {

    /**
     * appCode and appName are separate fields; nothing here derives one from the other or checks
     * that they agree.
     */
    private String appCode;

    private String appName;

    /**
     * Both server addresses are held as plain text; nothing checks that either one is an absolute
     * URL, and an unset one stays null.
     */
    private String ssoServerUrl;

    private String ssoInnerUrl;

    private String bucRequestSuffix;

    private String bucPathPrefix;

    private String clientKey;

    /**
     * A single string holds the whole exclusion list; the code that reads it splits it into items.
     */
    private String exclusions;

    /**
     * Like exclusions, one string that is not parsed here.
     */
    private String methodExclusions;

    private String ssoCallbackClass;

    /**
     * Integer rather than int, so null means the value was never set; unboxing it into an int
     * while it is null throws NullPointerException.
     */
    private Integer ssoTokenMaxTime;

    /**
     * The same nullable Integer rule applies; no unit is enforced here.
     */
    private Integer heartBeatTimePeriod;

    private String requestMethod;

    /**
     * Text, not boolean: "true", "TRUE" and null all stay distinct values until a reader
     * interprets them.
     */
    private String ssoCheckEnable;

    /**
     * A nullable Integer that goes with ssoCheckEnable but is not tied to it; either one can be
     * set without the other.
     */
    private Integer ssoCheckTimePeriod;

    private String localLoginUrl;

    private String ssoCheckUrl;

    private String ssoCheckValue;

    private String ssoCookieDomain;

    private String ssoGroupName;

    /**
     * Another text switch, stored without parsing.
     */
    private String returnUserExtendInfo;

    /**
     * The six http302 fields form a JSON set and a JSONP set of three each (response switch, URI
     * and text); each field is set on its own, so a set may be only partly filled.
     */
    private String http302JsonResponse;

    private String http302JsonpResponse;

    private String http302JsonUri;

    private String http302JsonpUri;

    private String http302JsonText;

    private String http302JsonpText;

    /**
     * appServer, appPort and contextPath are independent; nothing here joins them into an address
     * or checks the port range.
     */
    private String appServer;

    private Integer appPort;

    private String contextPath;

    /**
     * A charset name kept as text; nothing checks that the JVM supports it, so a bad name fails
     * only where it is used.
     */
    private String encoding;

    /**
     * Free text; nothing limits it to "http" or "https".
     */
    private String appRequestSchema;

    /**
     * Separate from AppConfig.corpCheckEnable; nothing keeps the two in step.
     */
    private String corpCheckEnable;

    /**
     * dingLoginEnable and fastDingLoginEnable are two unrelated text fields; setting one has no
     * effect on the other.
     */
    private String dingLoginEnable;

    private String fastDingLoginEnable;

    private String actualSchemeHeader;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSsoServerUrl() {
        return ssoServerUrl;
    }

    public void setSsoServerUrl(String ssoServerUrl) {
        this.ssoServerUrl = ssoServerUrl;
    }

    public String getSsoInnerUrl() {
        return ssoInnerUrl;
    }

    public void setSsoInnerUrl(String ssoInnerUrl) {
        this.ssoInnerUrl = ssoInnerUrl;
    }

    public String getBucRequestSuffix() {
        return bucRequestSuffix;
    }

    public void setBucRequestSuffix(String bucRequestSuffix) {
        this.bucRequestSuffix = bucRequestSuffix;
    }

    public String getBucPathPrefix() {
        return bucPathPrefix;
    }

    public void setBucPathPrefix(String bucPathPrefix) {
        this.bucPathPrefix = bucPathPrefix;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getExclusions() {
        return exclusions;
    }

    public void setExclusions(String exclusions) {
        this.exclusions = exclusions;
    }

    public String getMethodExclusions() {
        return methodExclusions;
    }

    public void setMethodExclusions(String methodExclusions) {
        this.methodExclusions = methodExclusions;
    }

    public String getSsoCallbackClass() {
        return ssoCallbackClass;
    }

    public void setSsoCallbackClass(String ssoCallbackClass) {
        this.ssoCallbackClass = ssoCallbackClass;
    }

    /**
     * May return null; code that needs an int must check for null before unboxing.
     */
    public Integer getSsoTokenMaxTime() {
        return ssoTokenMaxTime;
    }

    public void setSsoTokenMaxTime(Integer ssoTokenMaxTime) {
        this.ssoTokenMaxTime = ssoTokenMaxTime;
    }

    public Integer getHeartBeatTimePeriod() {
        return heartBeatTimePeriod;
    }

    public void setHeartBeatTimePeriod(Integer heartBeatTimePeriod) {
        this.heartBeatTimePeriod = heartBeatTimePeriod;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getSsoCheckEnable() {
        return ssoCheckEnable;
    }

    /**
     * Stores the text unchanged, so surrounding spaces or a difference in case reach the reader
     * exactly as they were set.
     */
    public void setSsoCheckEnable(String ssoCheckEnable) {
        this.ssoCheckEnable = ssoCheckEnable;
    }

    public Integer getSsoCheckTimePeriod() {
        return ssoCheckTimePeriod;
    }

    public void setSsoCheckTimePeriod(Integer ssoCheckTimePeriod) {
        this.ssoCheckTimePeriod = ssoCheckTimePeriod;
    }

    public String getLocalLoginUrl() {
        return localLoginUrl;
    }

    public void setLocalLoginUrl(String localLoginUrl) {
        this.localLoginUrl = localLoginUrl;
    }

    public String getSsoCheckUrl() {
        return ssoCheckUrl;
    }

    public void setSsoCheckUrl(String ssoCheckUrl) {
        this.ssoCheckUrl = ssoCheckUrl;
    }

    public String getSsoCheckValue() {
        return ssoCheckValue;
    }

    public void setSsoCheckValue(String ssoCheckValue) {
        this.ssoCheckValue = ssoCheckValue;
    }

    public String getSsoCookieDomain() {
        return ssoCookieDomain;
    }

    public void setSsoCookieDomain(String ssoCookieDomain) {
        this.ssoCookieDomain = ssoCookieDomain;
    }

    public String getSsoGroupName() {
        return ssoGroupName;
    }

    public void setSsoGroupName(String ssoGroupName) {
        this.ssoGroupName = ssoGroupName;
    }

    public String getReturnUserExtendInfo() {
        return returnUserExtendInfo;
    }

    public void setReturnUserExtendInfo(String returnUserExtendInfo) {
        this.returnUserExtendInfo = returnUserExtendInfo;
    }

    public String getHttp302JsonResponse() {
        return http302JsonResponse;
    }

    public void setHttp302JsonResponse(String http302JsonResponse) {
        this.http302JsonResponse = http302JsonResponse;
    }

    public String getHttp302JsonpResponse() {
        return http302JsonpResponse;
    }

    public void setHttp302JsonpResponse(String http302JsonpResponse) {
        this.http302JsonpResponse = http302JsonpResponse;
    }

    public String getHttp302JsonUri() {
        return http302JsonUri;
    }

    public void setHttp302JsonUri(String http302JsonUri) {
        this.http302JsonUri = http302JsonUri;
    }

    public String getHttp302JsonpUri() {
        return http302JsonpUri;
    }

    public void setHttp302JsonpUri(String http302JsonpUri) {
        this.http302JsonpUri = http302JsonpUri;
    }

    public String getHttp302JsonText() {
        return http302JsonText;
    }

    public void setHttp302JsonText(String http302JsonText) {
        this.http302JsonText = http302JsonText;
    }

    public String getHttp302JsonpText() {
        return http302JsonpText;
    }

    public void setHttp302JsonpText(String http302JsonpText) {
        this.http302JsonpText = http302JsonpText;
    }

    public String getAppServer() {
        return appServer;
    }

    public void setAppServer(String appServer) {
        this.appServer = appServer;
    }

    /**
     * Returns null, not 0, when no port was set.
     */
    public Integer getAppPort() {
        return appPort;
    }

    public void setAppPort(Integer appPort) {
        this.appPort = appPort;
    }

    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getAppRequestSchema() {
        return appRequestSchema;
    }

    public void setAppRequestSchema(String appRequestSchema) {
        this.appRequestSchema = appRequestSchema;
    }

    public String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public void setCorpCheckEnable(String corpCheckEnable) {
        this.corpCheckEnable = corpCheckEnable;
    }

    public String getDingLoginEnable() {
        return dingLoginEnable;
    }

    public void setDingLoginEnable(String dingLoginEnable) {
        this.dingLoginEnable = dingLoginEnable;
    }

    public String getFastDingLoginEnable() {
        return fastDingLoginEnable;
    }

    public void setFastDingLoginEnable(String fastDingLoginEnable) {
        this.fastDingLoginEnable = fastDingLoginEnable;
    }

    public String getActualSchemeHeader() {
        return actualSchemeHeader;
    }

    public void setActualSchemeHeader(String actualSchemeHeader) {
        this.actualSchemeHeader = actualSchemeHeader;
    }
}
