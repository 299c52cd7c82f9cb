package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the filter configuration in static fields, so every filter in the same class loader shares
 * one set of values and the last call to init wins. Getters return null until init has run.
 */
public class FilterManager {

    private final static Logger log = LoggerFactory.getLogger(FilterManager.class);

    private final static String clientVersion = "0.6.9";

    private static boolean ssoAvailable = true;
    private static String appName;
    private static String appCode;
    private static String ssoServerUrl;
    private static String ssoLoginUrl;
    private static String ssoInnerUrl;
    private static String customLoginUrl;
    private static String ssoLogoutUrl;
    private static String ssoTokenApi;

    private static String ssoTicketApi;

    private static String bucSsoTokenApi;

    private static String updateClientVersionUrl;

    private static String[] exclusions;
    private static Pattern[] exclusionPatterns;
    private static SSOCallback ssoCallback;
    private static boolean ssoCheckEnable;
    private static String ssoCheckUrl;
    private static String ssoCheckValue;
    private static String ssoCheckTimePeriod;
    private static String localLoginUrl;

    private static String ssoCookieDomain; // cookie所属的domain

    private static String ssoGroupName;

    private static String returnUserExtendInfo;

    private static String clientKey;
    private static String loginType;

    private static Cipher clientCookieEncryptCipher;
    private static Cipher clientCookieDecryptCipher;

    private static String http302JsonResponse;
    private static String http302JsonpResponse;

    private static String appServer;
    private static String appPort;
    private static String appRequestSchema;
    private static String contextPath;
    private static String prefixPath;
    private static String bucRequestSuffix;
    private static String bucRequestMethod;
    private static String encoding;
    private static String errorUrl;

    public static String getSsoCheckUrl() {
        return ssoCheckUrl;
    }

    public static String getSsoCheckValue() {
        return ssoCheckValue;
    }

    public static String getUpdateClientVersionUrl() {
        return updateClientVersionUrl;
    }

    public static void setUpdateClientVersionUrl(String updateVersionUrl) {
        updateClientVersionUrl = updateVersionUrl;
    }

    public static Cipher getClientCookieEncryptCipher() {
        return clientCookieEncryptCipher;
    }

    public static void setClientCookieEncryptCipher(Cipher clientCipher) {
        clientCookieEncryptCipher = clientCipher;
    }

    public static Cipher getClientCookieDecryptCipher() {
        return clientCookieDecryptCipher;
    }

    public static void setClientCookieDecryptCipher(Cipher clientCipher) {
        clientCookieDecryptCipher = clientCipher;
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static String getSsoServerUrl() {
        return ssoServerUrl;
    }

    public static String getSsoInnerUrl() {
        return ssoInnerUrl;
    }

    /**
     * 获得sso错误页地址模板
     *
     * @return url
     */
    public static String getErrorUrl() {
        return errorUrl;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        appName = name;
    }

    public static String getAppCode() {
        return appCode;
    }

    public static void setAppCode(String appCode) {
        FilterManager.appCode = appCode;
    }

    public static String getSsoLoginUrl() {
        return ssoLoginUrl;
    }

    public static void setSsoLoginUrl(String loginUrl) {
        ssoLoginUrl = loginUrl;
    }

    public static String getSsoLogoutUrl() {
        return ssoLogoutUrl;
    }

    public static void setSsoLogoutUrl(String logoutUrl) {
        ssoLogoutUrl = logoutUrl;
    }

    public static String getSsoTokenApi() {
        return ssoTokenApi;
    }

    public static void setSsoTokenApi(String tokenApi) {
        ssoTokenApi = tokenApi;
    }

    public static String getBucSsoTokenApi() {
        return bucSsoTokenApi;
    }

    public static void setBucSsoTokenApi(String bucSsoTokenApi) {
        FilterManager.bucSsoTokenApi = bucSsoTokenApi;
    }

    /**
     * Returns a copy so callers cannot replace the stored entries. The setter keeps the array it
     * is given without copying.
     */
    public static String[] getExclusions() {
        if (exclusions != null) {
            return exclusions.clone();
        }
        return null;
    }

    public static void setExclusions(String[] exclu) {
        exclusions = exclu;
    }

    public static Pattern[] getExclusionPatterns() {
        if (exclusionPatterns != null) {
            return exclusionPatterns.clone();
        }
        return null;
    }

    public static void setExclusionPatterns(Pattern[] patterns) {
        exclusionPatterns = patterns;
    }

    public static SSOCallback getSsoCallback() {
        return ssoCallback;
    }

    public static void setSsoCallback(SSOCallback callback) {
        ssoCallback = callback;
    }

    public static boolean getSsoCheckEnable() {
        return ssoCheckEnable;
    }

    public static String getSsoCheckTimePeriod() {
        return ssoCheckTimePeriod;
    }

    public static String getLocalLoginUrl() {
        return localLoginUrl;
    }

    public static String getSsoCookieDomain() {
        return ssoCookieDomain;
    }

    public static void setSsoCookieDomain(String domain) {
        ssoCookieDomain = domain;
    }

    public static String getCustomLoginUrl() {
        return customLoginUrl;
    }

    public static void setCustomLoginUrl(String customUrl) {
        customLoginUrl = customUrl;
    }

    /**
     * 判断sso服务是否可用
     *
     * @return true是可用
     */
    public static boolean getSsoAvailable() {
        return ssoAvailable;
    }

    /**
     * 设置sso服务是否可用
     *
     * @param available true是可用
     */
    public static void setSsoAvailable(boolean available) {
        ssoAvailable = available;
    }

    public static String getAppServer() {
        return appServer;
    }

    public static void setAppServer(String server) {
        appServer = server;
    }

    public static String getHttp302JsonResponse() {
        return http302JsonResponse;
    }

    public static void setHttp302JsonResponse(String http302JsonResponse) {
        FilterManager.http302JsonResponse = http302JsonResponse;
    }

    public static String getHttp302JsonpResponse() {
        return http302JsonpResponse;
    }

    public static void setHttp302JsonpResponse(String http302JsonpResponse) {
        FilterManager.http302JsonpResponse = http302JsonpResponse;
    }

    public static String getContextPath() {
        return contextPath;
    }

    public static void setContextPath(String contextPath) {
        FilterManager.contextPath = contextPath;
    }

    public static String getAppPort() {
        return appPort;
    }

    public static void setAppPort(String port) {
        appPort = port;
    }

    public static String getEncoding() {
        return encoding;
    }

    public static void setEncoding(String encode) {
        encoding = encode;
    }

    public static String getClientKey() {
        return clientKey;
    }

    public static String getSsoGroupName() {
        return ssoGroupName;
    }

    /**
     * Only the text "true", in any case, turns this on. Null, blank or any other value gives
     * false.
     */
    public static boolean isReturnUserExtendInfo() {

        if ("true".equalsIgnoreCase(returnUserExtendInfo)) {
            return true;
        }

        return false;
    }

    public static String getAppRequestSchema() {
        return appRequestSchema;
    }

    /**
     * 获得上一次heartBeat 时间 cookie 名称
     *
     * @return
     */
    public static String getHeartBeatTimeCookieName() {
        String lastHeartBeatTimeCookieName = "LAST_HEART_BEAT_TIME";
        // The group name takes precedence over the app name, so apps with the same SSO_GROUP_NAME
        // read the same cookie. Group "ops" gives "ops_LAST_HEART_BEAT_TIME"; no group and app
        // "demo" gives "demo_LAST_HEART_BEAT_TIME".
        if (StringUtils.isNotBlank(ssoGroupName)) {
            lastHeartBeatTimeCookieName = ssoGroupName + "_" + lastHeartBeatTimeCookieName;
        } else {
            lastHeartBeatTimeCookieName = appName + "_" + lastHeartBeatTimeCookieName;
        }
        return lastHeartBeatTimeCookieName;
    }

    /**
     * 通过 app appGroupName ,out put sso token cookie name
     *
     * @return
     */
    public static String getSSOTokenCookieName() {
        String ssoTokenCookieName = "SSO_TOKEN";
        // Same naming rule as the heart-beat cookie: "ops_SSO_TOKEN" or "demo_SSO_TOKEN". Before
        // init, appName is null and the name becomes "null_SSO_TOKEN".
        if (StringUtils.isNotBlank(ssoGroupName)) {
            ssoTokenCookieName = ssoGroupName + "_" + ssoTokenCookieName;
        } else {
            ssoTokenCookieName = appName + "_" + ssoTokenCookieName;
        }
        return ssoTokenCookieName;
    }

    /**
     * 通过 app appGroupName ,out put sso lang cookie name
     *
     * @return
     */
    public static String getLanguageCookieName() {
        String language = "LANG";
        if (StringUtils.isNotBlank(ssoGroupName)) {
            language = ssoGroupName + "_" + language;
        } else {
            language = appName + "_" + language;
        }
        return language;
    }

    public static void init(FilterConfig filterConfig, Map<String, String> initParams) {
        // Every checked failure, including a missing or malformed parameter, is wrapped in a
        // RuntimeException whose cause names the parameter.
        try {
            initFilterParam(filterConfig, initParams);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static ServletException createContextParamException(String paramName) {
        return new ServletException("The value of init-param named '" + paramName + "' should not be empty");
    }

    private static ServletException createContextParamFormatException(String paramName, String regex) {
        return new ServletException("The value of init-param named '" + paramName + "' should be match " + regex);
    }

    private static void initFilterParam(FilterConfig filterConfig, Map<String, String> initParams)
        throws ServletException, InstantiationException, IllegalAccessException, ClassNotFoundException,
        IOException {
        // All parameters come from initParams when it is non-null and from filterConfig otherwise.
        // The two sources are never mixed, so filterConfig may be null when a map is given. Fields
        // are assigned in order, so a failure part way leaves earlier fields updated and later
        // ones unchanged.
        boolean isBeanInject = initParams != null;

        String ssoCallbackClass = isBeanInject ? initParams.get("SSO_CALLBACK_CLASS") : filterConfig
            .getInitParameter("SSO_CALLBACK_CLASS");

        ssoServerUrl = isBeanInject ? initParams.get("SSO_SERVER_URL") : filterConfig
            .getInitParameter("SSO_SERVER_URL");

        if (StringUtils.isBlank(ssoServerUrl)) {
            throw createContextParamException("SSO_SERVER_URL");
        }

        if (!RegexUtil.isMatched(ssoServerUrl,
            "^(https://|http://)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?$")) {
            throw createContextParamFormatException("SSO_SERVER_URL",
                "domail name. eg : https://login.corp.example or https://login-test.corp.example");
        }

        customLoginUrl = isBeanInject ? initParams.get("CUSTOM_LOGIN_URL") : filterConfig
            .getInitParameter("CUSTOM_LOGIN_URL");

        ssoInnerUrl = isBeanInject ? initParams.get("SSO_INNER_URL") : filterConfig
            .getInitParameter("SSO_INNER_URL");
        if (StringUtils.isNotBlank(ssoInnerUrl)) {
            // Same host-name rule as SSO_SERVER_URL, but only https is accepted here.
            if (!RegexUtil.isMatched(ssoInnerUrl,
                "^(https://)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?$")) {
                throw createContextParamFormatException("SSO_INNER_URL",
                    "domail name. eg : https://login-idc.corp.example");
            }
        }

        ssoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl)
            + "/rpc/sso/communicate.json";

        bucSsoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl)
            + "/rpc/ssoToken/validateSsoToken.json";
        ssoTicketApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl)
            + "/rpc/ssoToken/generateOneTimeSsoTokenBySsoToken.json";

        updateClientVersionUrl = ssoServerUrl + "/updateAppVersion.do";
        ssoLogoutUrl = ssoServerUrl + "/ssoLogout.htm";
        // Template for String.format: %1$s takes the error id and %2$s the message.
        errorUrl = ssoServerUrl + "/error.htm?id=%1$s&msg=%2$s";
        ssoLoginUrl = ssoServerUrl + "/ssoLogin.htm";

        appName = isBeanInject ? initParams.get("APP_NAME") : filterConfig.getInitParameter("APP_NAME");
        if (StringUtils.isBlank(appName)) {
            throw createContextParamException("APP_NAME");
        }

        String suffix = isBeanInject ? initParams.get("BUC_REQUEST_SUFFIX") : filterConfig
            .getInitParameter("BUC_REQUEST_SUFFIX");
        if (StringUtils.isNotBlank(suffix)) {
            // Must start with a dot followed by letters, such as ".htm". A blank parameter leaves
            // the field unchanged, and the same holds for prefixPath and exclusions below.
            if (!RegexUtil.isMatched(suffix, "^\\.[a-zA-Z]*")) {
                throw createContextParamFormatException("BUC_REQUEST_SUFFIX",
                    "^\\.[a-zA-Z]*. eg : .do .php .action .htm");
            }
            bucRequestSuffix = suffix;
        }

        String prefix = isBeanInject ? initParams.get("BUC_PATH_PREFIX") : filterConfig
            .getInitParameter("BUC_PATH_PREFIX");
        // A lone "/" is rejected because the pattern needs a last character other than '/'. "/app"
        // passes and "/app/" fails.
        if (StringUtils.isNotBlank(prefix)) {
            // 以/ 开头 但不以/ 结尾
            if (!RegexUtil.isMatched(prefix, "^/.*[^/]$")) {
                throw createContextParamFormatException("BUC_PATH_PREFIX",
                    "The 'BUC_PREFIX_PATH' needs to start with '/' and cannot end with '/'.");
            }
            prefixPath = prefix;
        }
        appCode = isBeanInject ? initParams.get("APP_CODE") : filterConfig.getInitParameter("APP_CODE");
        if (StringUtils.isBlank(appCode)) {
            throw createContextParamException("APP_CODE");
        }

        clientKey = isBeanInject ? initParams.get("CLIENT_KEY") : filterConfig.getInitParameter("CLIENT_KEY");
        if (StringUtils.isBlank(clientKey)) {
            throw createContextParamException("CLIENT_KEY");
        }

        // Both ciphers are built from the same CLIENT_KEY, so they must be rebuilt together
        // whenever the key changes.
        clientCookieEncryptCipher = SSOEncodeUtil.getCipher(clientKey, true);
        clientCookieDecryptCipher = SSOEncodeUtil.getCipher(clientKey, false);

        String exclusionStr = isBeanInject ? initParams.get("EXCLUSIONS") : filterConfig
            .getInitParameter("EXCLUSIONS");
        if (StringUtils.isNotBlank(exclusionStr)) {
            // Splits on commas without trimming, so "/a, /b" yields " /b" with its leading space.
            exclusions = exclusionStr.split(",");
            exclusionPatterns = RegexUtil.compilePatterns(exclusions);
        }

        if (StringUtils.isEmpty(ssoCallbackClass)) { //默认情况下使用BucSSOCallBack
            ssoCallback = new BucSSOCallBack();
        } else {
            // The named class needs a public no-argument constructor. A class that does not
            // implement SSOCallback fails here with ClassCastException.
            ssoCallback = (SSOCallback)Class.forName(ssoCallbackClass).newInstance();
        }

        String ssoTokenMaxTime = isBeanInject ? initParams.get("SSO_TOKEN_MAX_TIME") : filterConfig
            .getInitParameter("SSO_TOKEN_MAX_TIME");

        if (StringUtils.isNotBlank(ssoTokenMaxTime)) {
            try {
                // Writes a static field of BucSSOConstants, so the value applies to every user of
                // that class. A non-numeric value is only logged, and the previous value stays.
                BucSSOConstants.TOKEN_MAX_AGE = Integer.parseInt(ssoTokenMaxTime);
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }

        String heartBeatTime = isBeanInject ? initParams.get("HEART_BEAT_TIME_PERIOD") : filterConfig
            .getInitParameter("HEART_BEAT_TIME_PERIOD");

        if (StringUtils.isNotBlank(heartBeatTime)) {
            try {
                // The parameter is in seconds and is stored in milliseconds, so "30" becomes
                // 30000. This is int arithmetic, so values above 2147483 wrap around.
                BucSSOConstants.HEART_BEAT_TIME = Integer.parseInt(heartBeatTime) * 1000;
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }

        // This local hides the field of the same name. The value reaches the field only through
        // setBucRequestMethod.
        String bucRequestMethod = isBeanInject ? initParams.get("REQUEST_METHOD") : filterConfig
            .getInitParameter("REQUEST_METHOD");

        if (StringUtils.isNotBlank(bucRequestMethod)) {
            String[] requestMethods = new String[]{"POST", "GET"};
            // The match is case-sensitive: "GET" and "POST" pass, "get" is rejected.
            if (!ArrayUtils.contains(requestMethods, bucRequestMethod)) {
                throw createContextParamFormatException("REQUEST_METHOD", "POST|GET. eg : .do .php .action .htm");
            }
            setBucRequestMethod(bucRequestMethod);
        }

        // Reset before reading, so a later init without SSO_CHECK_ENABLE turns the check off.
        ssoCheckEnable = false;
        String ssoCheckEnableStr = isBeanInject ? initParams.get("SSO_CHECK_ENABLE") : filterConfig
            .getInitParameter("SSO_CHECK_ENABLE");
        if (StringUtils.isNotBlank(ssoCheckEnableStr)) {
            ssoCheckEnable = "true".equalsIgnoreCase(ssoCheckEnableStr);
        }

        if (ssoCheckEnable) {
            // The check settings are read only when the check is enabled. Otherwise they keep
            // whatever they held before.
            ssoCheckTimePeriod = isBeanInject ? initParams.get("SSO_CHECK_TIME_PERIOD") : filterConfig
                .getInitParameter("SSO_CHECK_TIME_PERIOD");

            localLoginUrl = isBeanInject ? initParams.get("LOCAL_LOGIN_URL") : filterConfig
                .getInitParameter("LOCAL_LOGIN_URL");

            ssoCheckUrl = isBeanInject ? initParams.get("SSO_CHECK_URL") : filterConfig
                .getInitParameter("SSO_CHECK_URL");

            ssoCheckValue = isBeanInject ? initParams.get("SSO_CHECK_VALUE") : filterConfig
                .getInitParameter("SSO_CHECK_VALUE");

        }

        ssoCookieDomain = isBeanInject ? initParams.get("SSO_COOKIE_DOMAIN") : filterConfig
            .getInitParameter("SSO_COOKIE_DOMAIN");

        ssoGroupName = isBeanInject ? initParams.get("SSO_GROUP_NAME") : filterConfig
            .getInitParameter("SSO_GROUP_NAME");

        returnUserExtendInfo = isBeanInject ? initParams.get("RETURN_USER_EXTEND_INFO") : filterConfig
            .getInitParameter("RETURN_USER_EXTEND_INFO");

        http302JsonResponse = isBeanInject ? initParams.get("HTTP_302_JSON_RESPONSE") : filterConfig
            .getInitParameter("HTTP_302_JSON_RESPONSE");
        http302JsonpResponse = isBeanInject ? initParams.get("HTTP_302_JSONP_RESPONSE") : filterConfig
            .getInitParameter("HTTP_302_JSONP_RESPONSE");
        appServer = isBeanInject ? initParams.get("APP_SERVER") : filterConfig.getInitParameter("APP_SERVER");
        appPort = isBeanInject ? initParams.get("APP_PORT") : filterConfig.getInitParameter("APP_PORT");

        contextPath = isBeanInject ? initParams.get("CONTEXT_PATH") : filterConfig
            .getInitParameter("CONTEXT_PATH");
        encoding = isBeanInject ? initParams.get("ENCODING") : filterConfig.getInitParameter("ENCODING");
        appRequestSchema = isBeanInject ? initParams.get("APP_REQUEST_SCHEMA") : filterConfig
            .getInitParameter("APP_REQUEST_SCHEMA");
    }

    /**
     * 获得统一认证服务端获取ticket的api路径
     *
     * @return
     */
    public static String getSsoTicketApi() {
        return ssoTicketApi;
    }

    /**
     * 当前需要Buc进行登录验证的 requestSuffix
     *
     * @return
     */
    public static String getBucRequestSuffix() {
        return bucRequestSuffix;
    }

    public static void setBucRequestSuffix(String bucRequestSuffix) {
        FilterManager.bucRequestSuffix = bucRequestSuffix;
    }

    public static String getBucRequestMethod() {
        return bucRequestMethod;
    }

    public static void setBucRequestMethod(String bucRequestMethod) {
        FilterManager.bucRequestMethod = bucRequestMethod;
    }

    public static String getPrefixPath() {
        return prefixPath;
    }

    public static void setPrefixPath(String prefixPath) {
        FilterManager.prefixPath = prefixPath;
    }
}
