/*
 * Holds the SSO client's whole configuration in static fields, which init fills once when the
 * servlet filter starts and the rest of the client then reads through static getters. init first
 * reads LOGIN_ENV, APP_CODE and APP_PROFILE from the filter init-params or from a Spring-style
 * parameter map, and builds the app-code ciphers from them. When LOGIN_ENV was absent, it also
 * packs the remaining local params into an AppClientConfig. That config, or null, goes to
 * PullConfUtil to fetch the server-side AppConfig, and initAppClientConfig validates that
 * AppConfig and copies it into the fields, deriving RPC endpoints, cookie ciphers, exclusion
 * patterns, the callback object and the redirector chain. Most getters return null until init has
 * run, and the cookie-name helpers depend on appName and ssoGroupName already being set.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.conf.ConfigUtil;
import com.alibaba.buc.sso.client.conf.PullConfUtil;
import com.alibaba.buc.sso.client.filter.SSOFilter;
import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.DefaultSSOCallback;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.log.LogClient;
import com.alibaba.buc.sso.client.logger.LoggerInit;
import com.alibaba.buc.sso.client.spi.Redirector;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.AppClientConfig;
import com.alibaba.platform.buc.sso.common.dto.AppConfig;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * sso client 配置管理
 */
public class FilterManager {

    private static final Logger log = LoggerFactory.getLogger(FilterManager.class);

    //sso client版本
    private static String clientVersion = "1.1.0";

    /**
     * Set by getJarVersionFromCL from whether the path of the matched client jar contains a SAR
     * archive name; stays false when no jar path matched.
     */
    private static boolean clientFromSAR = false;

    /**
     * Starts true and changes only through setSsoAvailable; init never touches it.
     */
    private static boolean ssoAvailable = true;

    //sso client 在 buc sso 注册的 app name
    private static String appName;

    //sso client 在 buc sso 注册的 app code
    private static String appCode;

    //sso server 的根地址
    private static String ssoServerUrl;

    //sso server登录地址
    private static String ssoLoginUrl;

    //sso server rpc内网地址
    private static String ssoInnerUrl;

    //sso client 自己定义的 登录地址(定制化登录)
    private static String customLoginUrl;

    //注销地址
    private static String ssoLogoutUrl;

    //sso token认证地址
    private static String ssoTokenApi;

    //sso ticket生成地址
    private static String ssoTicketApi;

    /**
     * Derived in initAppClientConfig by appending the token-validation RPC path to the inner URL,
     * or to the server URL when no inner URL is set.
     */
    private static String bucSsoTokenApi;

    private static String dingtalkCodeApi;

    private static String syncDingtalkCodeApi;

    //客户端版本更新上报地址
    private static String updateClientVersionUrl;

    /**
     * Built the same way as the other RPC endpoints, so it points at the inner URL when one is
     * configured.
     */
    private static String pullClientConfUrl;
    //不验证客户端的逻辑url
    private static String[] exclusions;

    //不验证客户端的请求方法HTTP METHOD
    private static Set<String> methodExclusions;

    //不验证客户端的逻辑url的正则Pattern
    private static Pattern[] exclusionPatterns;

    //回调执行类
    private static SSOCallback ssoCallback;

    /**
     * Reset to false at the start of every initAppClientConfig run, and true only when the pulled
     * value equals "true" ignoring case.
     */
    private static boolean ssoCheckEnable;

    /**
     * This field, ssoCheckValue, ssoCheckTimePeriod and localLoginUrl are assigned only while
     * ssoCheckEnable is true; otherwise they keep whatever they held before, which is null on the
     * first init.
     */
    private static String ssoCheckUrl;

    private static String ssoCheckValue;

    private static String ssoCheckTimePeriod;

    private static String localLoginUrl;

    /**
     * Copied unchecked from the pulled config and may be null.
     */
    private static String ssoCookieDomain;

    /**
     * When not blank, prefixes every derived cookie name in place of appName, so apps that share a
     * group name share cookies.
     */
    private static String ssoGroupName;

    /**
     * Kept as the raw string; isReturnUserExtendInfo turns it into a boolean.
     */
    private static String returnUserExtendInfo;

    /**
     * Required by initAppClientConfig, which keys both client cookie ciphers with it.
     */
    private static String clientKey;

    private static String loginType;

    /**
     * Built from clientKey in encrypt mode; the setter lets callers replace it after init.
     */
    private static Cipher clientCookieEncryptCipher;

    private static Cipher clientCookieDecryptCipher;

    /**
     * Both app-code ciphers are keyed by APP_CODE and are built in initFilterParam, before any
     * remote config is pulled.
     */
    private static Cipher appCodeDecryptCipher;

    private static Cipher appCodeEncryptCipher;

    private static String http302JsonResponse;

    private static String http302JsonpResponse;

    /**
     * Compiled from the comma-separated HTTP_302_JSON_URI value and left null when that value is
     * blank.
     */
    private static Pattern[] http302JsonUriPatterns;

    private static Pattern[] http302JsonpUriPatterns;

    private static String http302JsonText;

    private static String http302JsonpText;

    private static String appServer;

    private static String appPort;

    /**
     * Stored as given in the pulled config; nothing here validates it.
     */
    private static String appRequestSchema;

    private static String contextPath;

    /**
     * When set, it starts with '/' and does not end with '/', because initAppClientConfig rejects
     * any other non-blank value.
     */
    private static String prefixPath;

    /**
     * When set, it starts with a dot followed by letters, such as ".do".
     */
    private static String bucRequestSuffix;

    /**
     * Written through setBucRequestMethod, because initAppClientConfig uses a local variable of
     * the same name that hides this field.
     */
    private static String bucRequestMethod;

    private static String encoding;

    private static String errorUrl;

    /**
     * After initFilterParam it is "online" or "daily" ignoring case, either read from LOGIN_ENV or
     * inferred from SSO_SERVER_URL.
     */
    private static String loginEnv;

    /**
     * Defaults to "mozi" or "group" from the package name of SSOFilter when APP_PROFILE is blank.
     */
    private static String appProfile;

    private static String corpCheckEnable;

    /**
     * Comes from the top-level AppConfig rather than from its client config, as domainSuffix does.
     */
    private static long recoverUserInterval;

    private static String domainSuffix;

    /**
     * Null when no Redirector service is registered or loading fails; otherwise sorted ascending
     * by getOrder.
     */
    private static List<Redirector> redirectors;

    private static String dingLoginEnable;

    private static String fastDingLoginEnable;

    private static String actualSchemeHeader;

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
        FilterManager.updateClientVersionUrl = updateVersionUrl;
    }

    public static Cipher getClientCookieEncryptCipher() {
        return clientCookieEncryptCipher;
    }

    public static void setClientCookieEncryptCipher(Cipher clientCipher) {
        FilterManager.clientCookieEncryptCipher = clientCipher;
    }

    public static Cipher getClientCookieDecryptCipher() {
        return clientCookieDecryptCipher;
    }

    public static void setClientCookieDecryptCipher(Cipher clientCipher) {
        FilterManager.clientCookieDecryptCipher = clientCipher;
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

    public static String getErrorUrl() {
        return errorUrl;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String name) {
        FilterManager.appName = name;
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
        FilterManager.ssoLoginUrl = loginUrl;
    }

    public static String getSsoLogoutUrl() {
        return ssoLogoutUrl;
    }

    public static void setSsoLogoutUrl(String logoutUrl) {
        FilterManager.ssoLogoutUrl = logoutUrl;
    }

    public static String getSsoTokenApi() {
        return ssoTokenApi;
    }

    public static void setSsoTokenApi(String tokenApi) {
        FilterManager.ssoTokenApi = tokenApi;
    }

    public static String getBucSsoTokenApi() {
        return bucSsoTokenApi;
    }

    public static void setBucSsoTokenApi(String bucSsoTokenApi) {
        FilterManager.bucSsoTokenApi = bucSsoTokenApi;
    }

    public static String getDingtalkCodeApi() {
        return dingtalkCodeApi;
    }

    public static void setDingtalkCodeApi(String dingtalkCodeApi) {
        FilterManager.dingtalkCodeApi = dingtalkCodeApi;
    }

    public static String getSyncDingtalkCodeApi() {
        return syncDingtalkCodeApi;
    }

    public static void setSyncDingtalkCodeApi(String syncDingtalkCodeApi) {
        FilterManager.syncDingtalkCodeApi = syncDingtalkCodeApi;
    }

    /**
     * Returns a copy, so callers cannot alter the stored array, and returns an empty array instead
     * of null when no exclusions were configured.
     */
    public static String[] getExclusions() {
        if (exclusions == null) {
            return new String[0];
        }
        return exclusions.clone();
    }

    public static void setExclusions(String[] exclu) {
        exclusions = exclu;
    }

    /**
     * Creates an empty set and stores it on first call when none was configured; the stored set
     * itself is returned, so changes by callers persist.
     */
    public static Set<String> getMethodExclusions() {
        if (methodExclusions == null) {
            methodExclusions = new HashSet<String>();
        }
        return methodExclusions;
    }

    public static void setMethodExclusions(Set<String> exclu) {
        FilterManager.methodExclusions = exclu;
    }

    /**
     * Unlike getExclusions, returns null rather than an empty array when no exclusion patterns
     * were compiled.
     */
    public static Pattern[] getExclusionPatterns() {
        if (null != exclusionPatterns) {
            return exclusionPatterns.clone();
        }
        return null;
    }

    public static void setExclusionPatterns(Pattern[] patterns) {
        FilterManager.exclusionPatterns = patterns;
    }

    public static SSOCallback getSsoCallback() {
        return ssoCallback;
    }

    public static void setSsoCallback(SSOCallback callback) {
        FilterManager.ssoCallback = callback;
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
        FilterManager.ssoCookieDomain = domain;
    }

    public static String getCustomLoginUrl() {
        return customLoginUrl;
    }

    public static void setCustomLoginUrl(String customUrl) {
        FilterManager.customLoginUrl = customUrl;
    }

    public static boolean getSsoAvailable() {
        return ssoAvailable;
    }

    public static void setSsoAvailable(boolean available) {
        FilterManager.ssoAvailable = available;
    }

    public static String getAppServer() {
        return appServer;
    }

    public static void setAppServer(String server) {
        FilterManager.appServer = server;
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

    /**
     * Returns the stored array itself, not a copy.
     */
    public static Pattern[] getHttp302JsonUriPatterns() {
        return http302JsonUriPatterns;
    }

    public static void setHttp302JsonUriPatterns(Pattern[] http302JsonUriPatterns) {
        FilterManager.http302JsonUriPatterns = http302JsonUriPatterns;
    }

    public static Pattern[] getHttp302JsonpUriPatterns() {
        return http302JsonpUriPatterns;
    }

    public static void setHttp302JsonpUriPatterns(Pattern[] http302JsonpUriPatterns) {
        FilterManager.http302JsonpUriPatterns = http302JsonpUriPatterns;
    }

    public static String getHttp302JsonText() {
        return http302JsonText;
    }

    public static void setHttp302JsonText(String http302JsonText) {
        FilterManager.http302JsonText = http302JsonText;
    }

    public static String getHttp302JsonpText() {
        return http302JsonpText;
    }

    public static void setHttp302JsonpText(String http302JsonpText) {
        FilterManager.http302JsonpText = http302JsonpText;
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

    public static String getAppProfile() {
        return appProfile;
    }

    public static void setAppProfile(String appProfile) {
        FilterManager.appProfile = appProfile;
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
     * True only for "T" or "t"; null, "true" or any other value gives false.
     */
    public static boolean isReturnUserExtendInfo() {
        return "T".equalsIgnoreCase(returnUserExtendInfo);
    }

    public static String getAppRequestSchema() {
        return appRequestSchema;
    }

    public static String getPullClientConfUrl() {
        return pullClientConfUrl;
    }

    public static String getCorpCheckEnable() {
        return corpCheckEnable;
    }

    public static void setCorpCheckEnable(String corpCheckEnable) {
        FilterManager.corpCheckEnable = corpCheckEnable;
    }

    public static long getRecoverUserInterval() {
        return recoverUserInterval;
    }

    public static String getDomainSuffix() {
        return domainSuffix;
    }

    public static List<Redirector> getRedirectors() {
        return redirectors;
    }

    public static String getDingLoginEnable() {
        return dingLoginEnable;
    }

    public static void setDingLoginEnable(String dingLoginEnable) {
        FilterManager.dingLoginEnable = dingLoginEnable;
    }

    public static String getFastDingLoginEnable() {
        return fastDingLoginEnable;
    }

    public static void setFastDingLoginEnable(String fastDingLoginEnable) {
        FilterManager.fastDingLoginEnable = fastDingLoginEnable;
    }

    public static String getActualSchemeHeader() {
        return actualSchemeHeader;
    }

    public static void setActualSchemeHeader(String actualSchemeHeader) {
        FilterManager.actualSchemeHeader = actualSchemeHeader;
    }

    /**
     * 获得上一次heartBeat 时间 cookie 名称
     *
     * @return
     */
    public static String getHeartBeatTimeCookieName() {
        // For example, ssoGroupName "grp" gives "grp_LAST_HEART_BEAT_TIME", while a blank group
        // with appName "demo" gives "demo_LAST_HEART_BEAT_TIME"; before init, when appName is
        // null, string concatenation yields "null_LAST_HEART_BEAT_TIME".
        String lastHeartBeatTimeCookieName = "LAST_HEART_BEAT_TIME";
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
        // Uses the same group-or-app prefix rule as the heartbeat cookie, e.g. "demo_SSO_TOKEN".
        String ssoTokenCookieName = "SSO_TOKEN";
        if (StringUtils.isNotBlank(ssoGroupName)) {
            ssoTokenCookieName = ssoGroupName + "_" + ssoTokenCookieName;
        } else {
            ssoTokenCookieName = appName + "_" + ssoTokenCookieName;
        }
        return ssoTokenCookieName;
    }


    /**
     * Uses the same prefix rule with a "_V2" tail, e.g. appName "demo" and no group give
     * "demo_SSO_TOKEN_V2".
     */
    public static String getSSOTokenCookieNameV2() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.isNotBlank(ssoGroupName) ? ssoGroupName : appName);
        sb.append("_").append("SSO_TOKEN").append("_V2");
        return sb.toString();
    }

    /**
     * Fixed names with no app prefix, e.g. "SSO_LANG_V2" and "SSO_EMPID_HASH_V2".
     */
    public static String getLanguageCookieNameV2() {
        return getLanguageCookieName() + "_V2";
    }

    public static String getEmpIdHashCookieNameV2() {
        return getEmpIdHashCookieName() + "_V2";
    }

    public static String getLanguageCookieName() {
        return "SSO_LANG";
    }

    public static String getEmpIdHashCookieName() {
        return "SSO_EMPID_HASH";
    }

    public static String getBuHashCookieNameV2() {
        return "SSO_BU_HASH_V2";
    }


    /**
     * 初始化客户端配置
     * @param filterConfig
     * @param initParams sso client spring 方式使用的参数
     * @throws ServletException
     */
    public static void init(FilterConfig filterConfig, Map<String, String> initParams) throws ServletException {
        // The steps run in order: log setup, local params, ConfigUtil with the resolved
        // appProfile, client version, the pull utility, the remote config fetch and finally the
        // field assignment. The ciphers and appCode from the local step are already set when the
        // remote config is fetched.
        try {

            //初始化sso日志配置
            try {
                // A logging setup failure is printed and swallowed, so it never stops the filter
                // from starting.
                LoggerInit.initSSOLog();
            } catch (Exception e) {
                System.out.println("init sso log fail");
            }
            //初始化客户端参数
            AppClientConfig localConfig = initFilterParam(filterConfig, initParams);
            //初始化sso版本信息
            ConfigUtil.init(appProfile);
            //获取客户端版本
            String jarVersion = getJarVersion();
            // Replaces the built-in default version only when a non-blank version was found; a
            // blank result keeps "1.1.0".
            if (StringUtils.isNotBlank(jarVersion)) {
                clientVersion = jarVersion;
            }
            //初始化配置拉取
            PullConfUtil.init();
            //从sso拉取客户端配置信息
            AppConfig appConfig = PullConfUtil.getAppConfOnInit(true, localConfig);
            // Startup stops here when the pull returned nothing or no client section, so every
            // field read from that section is non-null input to initAppClientConfig.
            if (appConfig == null || appConfig.getAppClientConfig() == null) {
                throw new ServletException("Init SSOFilter fail, cause by getAppConf fail. see '~/logs/buc/buc-sso-client.log' or http://git.corp.example/buc/sso/wikis/pull-sso-client-conf-fail");
            }
            //初始化客户端配置信息
            initAppClientConfig(appConfig);
        } catch (ServletException e) {
            // ServletExceptions are rethrown unchanged so that their messages survive, while any
            // other exception, including a ClassCastException from the callback cast, is wrapped;
            // init therefore fails only with ServletException.
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Prefers the project version from ConfigUtil whenever it is usable and disagrees with the jar
     * name. For example, jar "1.2.3" and project "1.2.4" give "1.2.4"; jar "1.2.3" and an
     * unresolved "${...}" project value give "1.2.3"; a blank jar version returns the project
     * value as is, which may be null.
     */
    private static String getJarVersion() {
        String jarVersion = getJarVersionFromCL();
        String projectVersion = ConfigUtil.getProjectVersion();

        // 项目版本为空或包含$符号都视为无效
        projectVersion = (projectVersion != null && !projectVersion.contains("$")) ? projectVersion : null;

        if (StringUtils.isBlank(jarVersion)) {
            return projectVersion;
        }

        if (StringUtils.isBlank(projectVersion)) {
            return jarVersion;

        } else {
            if (!StringUtils.equals(jarVersion, projectVersion)) {
                // 不一致时以项目版本为准
                return projectVersion;
            }
            return jarVersion;
        }
    }

    /**
     * 从类加载器的 jar 路径中解析客户端版本
     */
    private static String getJarVersionFromCL () {
        // Scans the URLs of the loader that loaded SSOFilter and uses the first path containing
        // the artifact name plus '-'. For example ".../buc.sso.client-2.0.1.jar" gives "2.0.1". A
        // matching path without ".jar" makes substring throw, and that is caught below and yields
        // null, as does any loader that is not a URLClassLoader.
        try {
            ClassLoader ssoCL = SSOFilter.class.getClassLoader();

            if (ssoCL != null && ssoCL instanceof URLClassLoader) {
                URL[] paths = ((URLClassLoader)ssoCL).getURLs();

                String packageName = SSOFilter.class.getPackage().getName();
                String artifactId = "buc.sso.client";
                // The artifact name follows the package this class was built into, so a build
                // under a mozi package looks for "mozi.sso.client-" instead.
                if (packageName.contains("mozi.sso.client")) {
                    artifactId = "mozi.sso.client";
                }

                String key = artifactId + "-";
                for (URL url: paths) {
                    String path = url.getPath();
                    if (path.contains(key)) {
                        String version = path.substring(path.indexOf(key) + key.length(), path.lastIndexOf(".jar"));
                        clientFromSAR = StringUtils.containsIgnoreCase(path, "taobao-hsf.sar");
                        log.info("Load " + artifactId +" from " + path + ", version=" + version + ", clientFromSAR=" + isClientFromSAR());
                        return version;
                    }
                }
            }
        } catch (Throwable e) {
            // ignore
        }

        return null;
    }

    /**
     * These helpers only build exception messages: the ContextParam variants name local
     * init-params, and the appConf variants name values from the pulled AppConfig.
     */
    private static ServletException createContextParamException(String paramName) {
        return new ServletException("The value of init-param named '" + paramName + "' should not be empty. see http://git.corp.example/buc/sso/wikis/buc-sso-client_0_8");
    }

    private static ServletException createContextParamException(String paramName, String message) {
        return new ServletException("The value of init-param named '" + paramName + "' should not be empty." + message);
    }

    private static ServletException appConfNotEmpty(String paramName) {
        return new ServletException("The value of AppConfig named '" + paramName + "' should not be empty. see http://git.corp.example/buc/sso/wikis/buc-sso-client_0_8");
    }

    private static ServletException createContextParamFormatException(String paramName, String regex) {
        return new ServletException("The value of init-param named '" + paramName
            + "' should be match " + regex + ". see http://git.corp.example/buc/sso/wikis/buc-sso-client_0_8");
    }

    private static ServletException appConfIllegal(String paramName, String regex) {
        return new ServletException("The value of AppConfig named '" + paramName + "' should be match " + regex + ".  see http://git.corp.example/buc/sso/wikis/buc-sso-client_0_8");
    }

    /**
     * 初始化客户端参数：从 filterConfig 或 initParams 获取 loginEnv、appCode、appProfile
     * 如果 loginEnv 为空，则根据 SSO_SERVER_URL 推断环境，并由本地参数构造配置返回
     * 如果 appProfile 为空，则根据包名决定为 mozi 或 group
     * PS: 如果是通过spring方式注入参数，则initParam是有参数的
     */
    private static AppClientConfig initFilterParam(FilterConfig filterConfig, Map<String, String> initParams) throws Exception {
        // A non-null map selects the map for every lookup and filterConfig is then never
        // dereferenced, so it may be null in that mode; with a null map, filterConfig is required.
        boolean isBeanInject = initParams != null; // 是否通过@Bean注入
        boolean loginEnvExists = true;
        loginEnv = isBeanInject ? initParams.get("LOGIN_ENV") : filterConfig.getInitParameter("LOGIN_ENV");
        // When LOGIN_ENV is missing, the environment is inferred from SSO_SERVER_URL, and
        // loginEnvExists=false later makes this method return a locally built config.
        if (StringUtils.isBlank(loginEnv)) {
            loginEnvExists = false;
            // 通过ssoServerUrl返回环境
            String ssoServerUrl = isBeanInject ? initParams.get("SSO_SERVER_URL") : filterConfig.getInitParameter("SSO_SERVER_URL");
            loginEnv = getLoginEnvBySSOServerUrl(ssoServerUrl);
        }

        // The check ignores case, so "Online" passes, but the field keeps the original spelling;
        // an inferred null or any other value stops startup.
        if (StringUtils.isBlank(loginEnv)) {
            throw createContextParamException("LOGIN_ENV");
        }
        else if (!"online".equalsIgnoreCase(loginEnv) && !"daily".equalsIgnoreCase(loginEnv)) {
            throw createContextParamFormatException("LOGIN_ENV", "online or daily");
        }

        appCode = isBeanInject ? initParams.get("APP_CODE") : filterConfig.getInitParameter("APP_CODE");
        if (StringUtils.isBlank(appCode)) {
            throw createContextParamException("APP_CODE", " see http://git.corp.example/buc/sso/wikis/appcode_not_be_empty.");
        }

        appCodeDecryptCipher = SSOEncodeUtil.getCipher(appCode, false);

        appProfile = isBeanInject ? initParams.get("APP_PROFILE") : filterConfig.getInitParameter("APP_PROFILE");
        if (StringUtils.isBlank(appProfile)) {
            // Only a package name containing ".mozi." selects "mozi"; every other package name
            // falls to "group".
            if (SSOFilter.class.getPackage().getName().contains(".mozi.")) {
                // 如果此类属于 mozi 的包，则默认为 mozi 环境
                appProfile = "mozi";
            }
            else {
                // 否则为 group 环境
                appProfile = "group";
            }
        }
        // The resolved profile is handed to LogClient before init passes it to ConfigUtil.
        LogClient.setAppProfile(appProfile);

        appCodeEncryptCipher = SSOEncodeUtil.getCipher(appCode, true);

        // With an explicit LOGIN_ENV, null is returned and init passes that null to the remote
        // pull instead of local values.
        if (loginEnvExists) return null;
        // 未配置 LOGIN_ENV 时，由本地参数构造配置
        AppClientConfig localConfig = generateAppClientConfigFromLocalConfig(filterConfig, initParams);
        localConfig.setAppCode(appCode);
        return localConfig;
    }

    private static void initAppClientConfig(AppConfig appConfig) throws ServletException,
            ClassNotFoundException, IllegalAccessException, InstantiationException {
        //sso服务端配置
        AppClientConfig conf = appConfig.getAppClientConfig();
        String ssoCallbackClass = conf.getSsoCallbackClass();

        // Required, and matched against an http or https scheme followed by a dotted host name
        // with an optional trailing dot. A single-label host, a port, a path or a trailing slash
        // does not fit the pattern and is rejected.
        ssoServerUrl = conf.getSsoServerUrl();
        if (StringUtils.isBlank(ssoServerUrl)) {
            throw appConfNotEmpty("SSO_SERVER_URL");
        }
        if (!RegexUtil.isMatched(ssoServerUrl, "^(https://|http://)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?$")) {
            throw appConfIllegal("SSO_SERVER_URL", "domail name. eg : https://login.corp.example or https://login-test.corp.example");
        }
        // Optional, but when present it must use https with the same host-name shape.
        ssoInnerUrl = conf.getSsoInnerUrl();
        if (StringUtils.isNotBlank(ssoInnerUrl) && !RegexUtil.isMatched(ssoInnerUrl, "^(https://)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?$")) {
            throw appConfIllegal("SSO_INNER_URL", "domail name. eg : https://login-idc.corp.example");
        }
        // Every RPC endpoint uses the inner URL when one is set and otherwise the server URL. For
        // example, with server S and no inner URL, ssoTokenApi becomes S +
        // "/rpc/sso/communicate.json".
        ssoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/sso/communicate.json";
        bucSsoTokenApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/validateSsoToken.json";
        dingtalkCodeApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/validateDingtalkCode.json";
        syncDingtalkCodeApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/syncDingtalkCode.json";
        ssoTicketApi = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/ssoToken/generateOneTimeSsoTokenBySsoToken.json";
        updateClientVersionUrl = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/updateAppVersion.do";
        pullClientConfUrl = (StringUtils.isBlank(ssoInnerUrl) ? ssoServerUrl : ssoInnerUrl) + "/rpc/client/conf/v2/getConf.json";
        // Logout, error and login pages always use the public server URL, even when an inner URL
        // is configured.
        ssoLogoutUrl = ssoServerUrl + "/ssoLogout.htm";
        // The error URL keeps two positional placeholders, the first for an id and the second for
        // a message, to be filled in later.
        errorUrl = ssoServerUrl + "/error.htm?id=%1$s&msg=%2$s";
        ssoLoginUrl = ssoServerUrl + "/ssoLogin.htm";
        recoverUserInterval = appConfig.getRecoverUserInterval();
        domainSuffix = appConfig.getDomainSuffix();

        // appName is required here because the cookie names fall back to it when no group name is
        // set.
        appName = conf.getAppName();
        if (StringUtils.isBlank(appName)) {
            throw appConfNotEmpty("APP_NAME");
        }
        // A blank suffix is skipped and leaves the previous value; a non-blank one must fit the
        // dot-then-letters pattern or startup fails.
        String suffix = conf.getBucRequestSuffix();
        if (StringUtils.isNotBlank(suffix)) {
            if (!RegexUtil.isMatched(suffix, "^\\.[a-zA-Z]*")) {
                throw appConfIllegal("BUC_REQUEST_SUFFIX", "^\\.[a-zA-Z]*. eg : .do .php .action .htm");
            }
            bucRequestSuffix = suffix;
        }
        // For example "/abc" is accepted, while "/abc/" and "/" are rejected; a blank value leaves
        // prefixPath unchanged.
        String prefix = conf.getBucPathPrefix();
        if (StringUtils.isNotBlank(prefix)) {
            //content /abc  MUST start with '/' and cannot end with '/'
            if (!RegexUtil.isMatched(prefix, "^/.*[^/]$")) {
                throw appConfIllegal("BUC_PATH_PREFIX", "The 'BUC_PREFIX_PATH' needs to start with '/' and cannot end with '/'.");
            }
            prefixPath = prefix;
        }
        clientKey = conf.getClientKey();

        if (StringUtils.isBlank(clientKey)) {
            throw appConfNotEmpty("CLIENT_KEY");
        }
        clientCookieEncryptCipher = SSOEncodeUtil.getCipher(clientKey, true);
        clientCookieDecryptCipher = SSOEncodeUtil.getCipher(clientKey, false);

        // Entries are split on commas without trimming and compiled in the same order, so
        // exclusions[i] corresponds to exclusionPatterns[i].
        String exclusionStr = conf.getExclusions();
        if (StringUtils.isNotBlank(exclusionStr)) {
            exclusions = exclusionStr.split(",");
            exclusionPatterns = RegexUtil.compilePatterns(exclusions);
        }
        // The list is upper-cased before splitting, so "get,options" becomes {"GET", "OPTIONS"}.
        String methodExclusionStr = conf.getMethodExclusions();
        if (StringUtils.isNotBlank(methodExclusionStr)) {
            methodExclusions = BucSSOUtil.arrayToSet(methodExclusionStr.toUpperCase().split(","));
        }
        // An empty class name falls back to a new BucSSOCallBack instance.
        if (StringUtils.isEmpty(ssoCallbackClass)) {
            ssoCallback = new BucSSOCallBack();
        } else {
            // Any name under a ".sso.client.handler.impl." package is rewritten to the built-in
            // class whose simple name it ends with, e.g.
            // "x.sso.client.handler.impl.DefaultSSOCallback" maps to this client's
            // DefaultSSOCallback; names outside that package are loaded as given.
            if (ssoCallbackClass.contains(".sso.client.handler.impl.")) {
                if (ssoCallbackClass.endsWith(BucSSOCallBack.class.getSimpleName())) {
                    ssoCallbackClass = BucSSOCallBack.class.getName();
                } else if (ssoCallbackClass.endsWith(DefaultSSOCallback.class.getSimpleName())) {
                    ssoCallbackClass = DefaultSSOCallback.class.getName();
                } else if (ssoCallbackClass.endsWith(SimpleSSOCallback.class.getSimpleName())) {
                    ssoCallbackClass = SimpleSSOCallback.class.getName();
                }
            }
            // Instantiation uses the public no-argument constructor, and a missing class or a
            // wrong type fails init.
            ssoCallback = (SSOCallback) Class.forName(ssoCallbackClass).newInstance();
        }

        redirectors = loadRedirectors();

        // This writes a shared static constant, so the pulled value applies to all code reading
        // BucSSOConstants in this class loader.
        Integer ssoTokenMaxTime = conf.getSsoTokenMaxTime();
        if (ssoTokenMaxTime != null) {
            BucSSOConstants.TOKEN_MAX_AGE = ssoTokenMaxTime;
        }

        // The period is treated as seconds and stored in milliseconds only when above 300, e.g.
        // 600 becomes 600000; 300 or less keeps the existing constant.
        Integer heartBeatTime = conf.getHeartBeatTimePeriod();
        if (heartBeatTime != null && heartBeatTime > 300) {
            BucSSOConstants.HEART_BEAT_TIME = heartBeatTime * 1000;
        }

        // The match is case-sensitive, so "post" is rejected and only exactly "POST" or "GET" is
        // stored through the setter.
        String bucRequestMethod = conf.getRequestMethod();
        if (StringUtils.isNotBlank(bucRequestMethod)) {
            final String[] requestMethods = new String[]{"POST", "GET"};
            if (!ArrayUtils.contains(requestMethods, bucRequestMethod)) {
                throw appConfIllegal("REQUEST_METHOD", "POST|GET. eg : .do .php .action .htm");
            }

            setBucRequestMethod(bucRequestMethod);
        }

        ssoCheckEnable = false;
        String ssoCheckEnableStr = conf.getSsoCheckEnable();
        if (StringUtils.isNotBlank(ssoCheckEnableStr)) {
            ssoCheckEnable = "true".equalsIgnoreCase(ssoCheckEnableStr);
        }
        // The check settings are read only when checking is enabled; the period is kept as a
        // string, e.g. 60 becomes "60".
        if (ssoCheckEnable) {
            if (conf.getSsoCheckTimePeriod() != null) {
                ssoCheckTimePeriod = String.valueOf(conf.getSsoCheckTimePeriod());
            }
            localLoginUrl = conf.getLocalLoginUrl();
            ssoCheckUrl = conf.getSsoCheckUrl();
            ssoCheckValue = conf.getSsoCheckValue();
        }
        ssoCookieDomain = conf.getSsoCookieDomain();
        ssoGroupName = conf.getSsoGroupName();
        returnUserExtendInfo = conf.getReturnUserExtendInfo();

        http302JsonResponse = conf.getHttp302JsonResponse();
        http302JsonpResponse = conf.getHttp302JsonpResponse();

        // Comma-separated URI lists are compiled like the exclusions; a blank list leaves the
        // previous patterns in place.
        String http302JsonUri = conf.getHttp302JsonUri();
        if (StringUtils.isNotBlank(http302JsonUri)) {
            http302JsonUriPatterns = RegexUtil.compilePatterns(http302JsonUri.split(","));
        }
        String http302JsonpUri = conf.getHttp302JsonpUri();
        if (StringUtils.isNotBlank(http302JsonpUri)) {
            http302JsonpUriPatterns = RegexUtil.compilePatterns(http302JsonpUri.split(","));
        }
        appServer = conf.getAppServer();
        // A null port leaves appPort unchanged; otherwise the number is stored as its decimal
        // string.
        if (conf.getAppPort() != null) {
            appPort = String.valueOf(conf.getAppPort());
        }
        contextPath = conf.getContextPath();
        //Content Encoding:
        encoding = conf.getEncoding();
        appRequestSchema = conf.getAppRequestSchema();
        corpCheckEnable = conf.getCorpCheckEnable();
        http302JsonText = conf.getHttp302JsonText();
        http302JsonpText = conf.getHttp302JsonpText();

        dingLoginEnable = conf.getDingLoginEnable();
        fastDingLoginEnable = conf.getFastDingLoginEnable();

        actualSchemeHeader = conf.getActualSchemeHeader();
    }

    /**
     * Discovers Redirector implementations through ServiceLoader, and an empty result gives null
     * rather than an empty list, so callers must check for null.
     */
    private static List<Redirector> loadRedirectors() {
        // 解析实现Redirector接口的类
        try {
            ServiceLoader<Redirector> serviceLoader = ServiceLoader.load(Redirector.class);
            Iterator<Redirector> services = serviceLoader.iterator();
            if (!services.hasNext()) {
                return null;
            }

            List<Redirector> list = new LinkedList<Redirector>();
            while (services.hasNext()) {
                list.add(services.next());
            }

            // 从小到大排序
            Collections.sort(list, new Comparator<Redirector>() {
                @Override
                public int compare(Redirector o1, Redirector o2) {
                    return o1.getOrder() < o2.getOrder() ? -1 : (o1.getOrder() > o2.getOrder() ? 1 : 0);
                }
            });

            return list;
        } catch (Exception e) {
            // Any exception while loading or sorting is logged and turns into null, so a broken
            // provider does not stop init.
            log.error("Load service '" + Redirector.class.getName() + "' error", e);
            return null;
        }
    }

    /**
     * Matches SSO_SERVER_URL by substring against fixed production and test host names; a blank or
     * unknown URL returns null, which initFilterParam turns into a LOGIN_ENV error.
     */
    private static String getLoginEnvBySSOServerUrl(String ssoServerUrl) {
        String loginEnv = null;
        if (StringUtils.isNotBlank(ssoServerUrl)) {
            if (ssoServerUrl.contains("login.corp.example")
                    || ssoServerUrl.contains("login-idc.corp.example")
                    || ssoServerUrl.contains("login-inside.corp.example")
                    || ssoServerUrl.contains("passport.corp.example"))
            {
                loginEnv = "online";
            }
            else if (ssoServerUrl.contains("login-test.corp.example")
                    || ssoServerUrl.contains("passport.corp-test.example"))
            {
                loginEnv = "daily";
            }

            // The warning is logged only when an environment was actually inferred.
            if (StringUtils.isNotBlank(loginEnv)) {
                log.warn("Init SSOFilter, but LOGIN_ENV is null, set to \"" + loginEnv + "\", because SSO_SERVER_URL is " + ssoServerUrl + ", see: http://git.corp.example/buc/sso/wikis/buc-sso-client_0_8");
            }
        }
        return loginEnv;
    }

    /**
     * 从 filterConfig 或 initParams 读取本地参数，构造 AppClientConfig
     */
    private static AppClientConfig generateAppClientConfigFromLocalConfig (FilterConfig filterConfig, Map<String, String> initParams) throws Exception {
        // Unlike initAppClientConfig, this method does not throw on a bad suffix, prefix or
        // request method; such values are simply left null, so the server-side rules decide.
        AppClientConfig localConfig = new AppClientConfig();

        boolean isBeanInject = initParams != null; // 是否通过@Bean注入

        String ssoServerUrl = isBeanInject ? initParams.get("SSO_SERVER_URL") : filterConfig.getInitParameter("SSO_SERVER_URL");
        localConfig.setSsoServerUrl(ssoServerUrl);

        String ssoInnerUrl = isBeanInject ? initParams.get("SSO_INNER_URL") : filterConfig.getInitParameter("SSO_INNER_URL");
        localConfig.setSsoInnerUrl(ssoInnerUrl);

        String appName = isBeanInject ? initParams.get("APP_NAME") : filterConfig.getInitParameter("APP_NAME");
        localConfig.setAppName(appName);

        String bucRequestSuffix = null;
        String suffix = isBeanInject ? initParams.get("BUC_REQUEST_SUFFIX") : filterConfig.getInitParameter("BUC_REQUEST_SUFFIX");
        if (StringUtils.isNotBlank(suffix) && RegexUtil.isMatched(suffix, "^\\.[a-zA-Z]*")) {
            bucRequestSuffix = suffix;
        }
        localConfig.setBucRequestSuffix(bucRequestSuffix);

        String prefixPath = null;
        String prefix = isBeanInject ? initParams.get("BUC_PATH_PREFIX") : filterConfig.getInitParameter("BUC_PATH_PREFIX");
        //content /abc  MUST start with '/' and cannot end with '/'
        if (StringUtils.isNotBlank(prefix) && RegexUtil.isMatched(prefix, "^/.*[^/]$")) {
            prefixPath = prefix;
        }
        localConfig.setBucPathPrefix(prefixPath);

        String clientKey = isBeanInject ? initParams.get("CLIENT_KEY") : filterConfig.getInitParameter("CLIENT_KEY");
        localConfig.setClientKey(clientKey);

        String exclusionStr = isBeanInject ? initParams.get("EXCLUSIONS") : filterConfig.getInitParameter("EXCLUSIONS");
        localConfig.setExclusions(exclusionStr);

        String ssoCallbackClass = isBeanInject ? initParams.get("SSO_CALLBACK_CLASS") : filterConfig.getInitParameter("SSO_CALLBACK_CLASS");
        // An empty callback name is replaced by the built-in BucSSOCallBack class name before
        // being sent.
        if (StringUtils.isEmpty(ssoCallbackClass)) {
            ssoCallbackClass = BucSSOCallBack.class.getName();
        }
        localConfig.setSsoCallbackClass(ssoCallbackClass);

        String ssoTokenMaxTime = isBeanInject ? initParams.get("SSO_TOKEN_MAX_TIME") :  filterConfig.getInitParameter("SSO_TOKEN_MAX_TIME");
        // Non-numeric token and heartbeat values are logged and skipped, so the config carries no
        // value for them.
        if (StringUtils.isNotBlank(ssoTokenMaxTime)) {
            try {
                localConfig.setSsoTokenMaxTime(Integer.parseInt(ssoTokenMaxTime));
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }
        String heartBeatTime = isBeanInject ? initParams.get("HEART_BEAT_TIME_PERIOD") : filterConfig.getInitParameter("HEART_BEAT_TIME_PERIOD");
        if (StringUtils.isNotBlank(heartBeatTime)) {
            try {
                localConfig.setHeartBeatTimePeriod(Integer.parseInt(heartBeatTime));
            } catch (Exception e) {
                log.warn(e.getMessage(), e);
            }
        }
        String bucRequestMethod = isBeanInject ? initParams.get("REQUEST_METHOD") : filterConfig.getInitParameter("REQUEST_METHOD");
        if (StringUtils.isNotBlank(bucRequestMethod)) {
            final String[] requestMethods = new String[]{"POST", "GET"};
            if (ArrayUtils.contains(requestMethods, bucRequestMethod)) {
                localConfig.setRequestMethod(bucRequestMethod);
            }
        }
        // The enable flag is always sent as "true" or "false", never null, even when the param is
        // absent.
        boolean ssoCheckEnable = false;
        String ssoCheckEnableStr = isBeanInject ? initParams.get("SSO_CHECK_ENABLE") : filterConfig.getInitParameter("SSO_CHECK_ENABLE");
        if (StringUtils.isNotBlank(ssoCheckEnableStr)) {
            ssoCheckEnable = "true".equalsIgnoreCase(ssoCheckEnableStr);
        }
        localConfig.setSsoCheckEnable(String.valueOf(ssoCheckEnable));
        if (ssoCheckEnable) {
            String ssoCheckTimePeriod = isBeanInject ? initParams.get("SSO_CHECK_TIME_PERIOD") : filterConfig.getInitParameter("SSO_CHECK_TIME_PERIOD");
            // A missing period also lands here, because Integer.valueOf(null) throws
            // NumberFormatException, and the field is then left unset.
            try {
                localConfig.setSsoCheckTimePeriod(Integer.valueOf(ssoCheckTimePeriod));
            } catch (NumberFormatException nfe) {
                //ignore
            }
            String localLoginUrl = isBeanInject ? initParams.get("LOCAL_LOGIN_URL") : filterConfig.getInitParameter("LOCAL_LOGIN_URL");
            localConfig.setLocalLoginUrl(localLoginUrl);

            String ssoCheckUrl = isBeanInject ? initParams.get("SSO_CHECK_URL") : filterConfig.getInitParameter("SSO_CHECK_URL");
            localConfig.setSsoCheckUrl(ssoCheckUrl);
            String ssoCheckValue = isBeanInject ? initParams.get("SSO_CHECK_VALUE") : filterConfig.getInitParameter("SSO_CHECK_VALUE");
            localConfig.setSsoCheckValue(ssoCheckValue);
        }
        String ssoCookieDomain = isBeanInject ? initParams.get("SSO_COOKIE_DOMAIN") : filterConfig.getInitParameter("SSO_COOKIE_DOMAIN");
        localConfig.setSsoCookieDomain(ssoCookieDomain);

        String ssoGroupName = isBeanInject ? initParams.get("SSO_GROUP_NAME") : filterConfig.getInitParameter("SSO_GROUP_NAME");
        localConfig.setSsoGroupName(ssoGroupName);

        String returnUserExtendInfo = isBeanInject ? initParams.get("RETURN_USER_EXTEND_INFO") : filterConfig.getInitParameter("RETURN_USER_EXTEND_INFO");
        localConfig.setReturnUserExtendInfo(returnUserExtendInfo);

        String http302JsonResponse = isBeanInject ? initParams.get("HTTP_302_JSON_RESPONSE") : filterConfig.getInitParameter("HTTP_302_JSON_RESPONSE");
        localConfig.setHttp302JsonResponse(http302JsonResponse);
        String http302JsonpResponse = isBeanInject ? initParams.get("HTTP_302_JSONP_RESPONSE") : filterConfig.getInitParameter("HTTP_302_JSONP_RESPONSE");
        localConfig.setHttp302JsonpResponse(http302JsonpResponse);

        String appServer = isBeanInject ? initParams.get("APP_SERVER") : filterConfig.getInitParameter("APP_SERVER");
        localConfig.setAppServer(appServer);
        String appPort = isBeanInject ? initParams.get("APP_PORT") : filterConfig.getInitParameter("APP_PORT");
        // A missing or non-numeric APP_PORT is ignored in the same way, leaving the port unset.
        try {
            localConfig.setAppPort(Integer.valueOf(appPort));
        } catch (NumberFormatException nfe) {
        }
        String contextPath = isBeanInject ? initParams.get("CONTEXT_PATH") : filterConfig.getInitParameter("CONTEXT_PATH");
        localConfig.setContextPath(contextPath);

        String encoding = isBeanInject ? initParams.get("ENCODING") : filterConfig.getInitParameter("ENCODING");
        localConfig.setEncoding(encoding);

        String appRequestSchema = isBeanInject ? initParams.get("APP_REQUEST_SCHEMA") : filterConfig.getInitParameter("APP_REQUEST_SCHEMA");
        localConfig.setAppRequestSchema(appRequestSchema);
        return localConfig;
    }

    public static String getSsoTicketApi() {
        return ssoTicketApi;
    }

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

    public static String getLoginEnv() {
        return loginEnv;
    }

    public static Cipher getAppCodeDecryptCipher() {
        return appCodeDecryptCipher;
    }

    public static Cipher getAppCodeEncryptCipher() {
        return appCodeEncryptCipher;
    }

    /**
     * True only after getJarVersionFromCL matched a client jar whose path names the SAR archive.
     */
    public static boolean isClientFromSAR() {
        return clientFromSAR;
    }
}
