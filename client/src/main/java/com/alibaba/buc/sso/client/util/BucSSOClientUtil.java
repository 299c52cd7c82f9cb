/*
 * Static helpers for a servlet SSO client: they read settings held in FilterManager, track whether
 * the SSO server answers, build redirect and full-request URLs, and turn a server token into login
 * cookies. A login goes through handleSSOLogin or handleBucSsoToken. Each renews the token
 * remotely, hands the user to the configured SSOCallback, then writes the encrypted token,
 * language and heartbeat cookies and the V2 cookies from handleLoginCookies. The
 * server-availability flag lives in FilterManager; refreshSsoCheck writes it and
 * builderRedirectSso reads it. The only state kept here is the SSO-check Timer and the config-pull
 * executor, and both are started under the class lock.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.conf.ClientConfTask;
import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.spi.Redirector;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucSSOClientUtil {

    private final static Logger log = LoggerFactory.getLogger(BucSSOClientUtil.class);

    /**
     * 客户端配置重新拉取的间隔，单位：毫秒
     */
    private static final long PULL_CONF_PERIOD = 5 * 60 * 1000;

    /**
     * Null until startPullConfThread runs; once set, it is never cleared, so later calls to that
     * method do nothing.
     */
    private static ScheduledExecutorService pullConfExecutor;

    /**
     * Holds the Timer running refreshSsoCheck; startSSOCheck replaces it under the class lock, so
     * at most one check schedule stays active.
     */
    private static Timer ssoCheckTimer;

    /**
     * The accessors down to setCustomLoginUrl only forward to FilterManager, so each returns
     * whatever FilterManager holds at the moment of the call.
     */
    public static String getClientVersion() {
        return FilterManager.getClientVersion();
    }

    public static String getSsoServerUrl() {
        return FilterManager.getSsoServerUrl();
    }

    public static String getAppName() {
        return FilterManager.getAppName();
    }

    public static String getSsoLoginUrl() {
        return FilterManager.getSsoLoginUrl();
    }

    public static String getSsoLogoutUrl() {
        return FilterManager.getSsoLogoutUrl();
    }

    public static String getSsoTokenApi() {
        return FilterManager.getSsoTokenApi();
    }

    public static String[] getExclusions() {
        return FilterManager.getExclusions();
    }

    public static Pattern[] getExclusionPatterns() {
        return FilterManager.getExclusionPatterns();
    }

    public static SSOCallback getSsoCallback() {
        return FilterManager.getSsoCallback();
    }

    public static boolean getSsoCheckEnable() {
        return FilterManager.getSsoCheckEnable();
    }

    public static String getSsoCheckTimePeriod() {
        return FilterManager.getSsoCheckTimePeriod();
    }

    public static String getLocalLoginUrl() {
        return FilterManager.getLocalLoginUrl();
    }

    /**
     * The flag refreshSsoCheck last wrote; builderRedirectSso falls back to the local login URL
     * while it is false.
     */
    public static boolean getSsoAvailable() {
        return FilterManager.getSsoAvailable();
    }

    public static String getSsoCookieDomain() {
        return FilterManager.getSsoCookieDomain();
    }

    public static String getCustomLoginUrl() {
        return FilterManager.getCustomLoginUrl();
    }

    /**
     * The value set here is what builderRedirectSso later appends as CUSTOM_LOGIN_URL,
     * URL-encoded, when it is not blank.
     */
    public static void setCustomLoginUrl(String loginUrl) {
        FilterManager.setCustomLoginUrl(loginUrl);
    }

    /**
     * A null pattern array means no exclusions, so the result is false; otherwise the trimmed URI
     * is tested against each wildcard pattern and the first match returns true.
     */
    public static boolean isExclusionMatched(Pattern[] exclusionPatterns, String uri) {
        if (exclusionPatterns != null) {
            uri = uri.trim();
            for (Pattern exclusionPattern : exclusionPatterns) {
                if (RegexUtil.isWildCardMatched(uri, exclusionPattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Pattern[] compilePatterns(String[] inputs) {
        return RegexUtil.compilePatterns(inputs);
    }

    /**
     * Reports this client's app name, comma-joined exclusion list and version to the given URL; a
     * blank URL sends nothing, and any failure is only logged so start-up is not interrupted.
     */
    public static void updateClientVersionUrl(String url) {
        if (StringUtils.isNotBlank(url)) {
            try {
                Map<String, String> postdatas = new HashMap<String, String>();
                postdatas.put("APP_NAME", FilterManager.getAppName());
                postdatas.put("EXCLUSIONS", StringUtils.join(FilterManager.getExclusions(), ","));
                postdatas.put("CLIENT_VERSION", FilterManager.getClientVersion());
                HTTPUtil.retrieve(url, postdatas);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Does nothing unless the check is enabled; otherwise the period, local login URL and check
     * URL must all be set, or a ServletException is thrown before any timer is created.
     */
    public static void startSSOCheck() throws ServletException {
        if (FilterManager.getSsoCheckEnable()) {
            synchronized (BucSSOClientUtil.class) {
                log.info("Starting SSO Check");
                if (null == FilterManager.getSsoCheckTimePeriod()) {
                    throw new ServletException(
                            "SSO_CHECK_TIME_PERIOD must be set when SSO_CHECK_ENABLE is enabled.Unit:millisec");
                }
                if (null == FilterManager.getLocalLoginUrl()) {
                    throw new ServletException("LOCAL_LOGIN_URL must be set when SSO_CHECK_ENABLE is enabled.");
                }
                if (null == FilterManager.getSsoCheckUrl()) {
                    throw new ServletException("SSO_CHECK_URL must be set when SSO_CHECK_ENABLE is enabled.");
                }
                // The period is in milliseconds; a non-numeric value throws NumberFormatException,
                // and Timer.schedule rejects a period of zero or less with
                // IllegalArgumentException.
                long refreshRate = Long.parseLong(FilterManager.getSsoCheckTimePeriod());
                // A later start replaces the earlier check; the daemon thread lets the JVM stop.
                if (ssoCheckTimer != null) {
                    ssoCheckTimer.cancel();
                }
                ssoCheckTimer = new Timer(true);
                // Delay 0 runs the first check at once, so the availability flag is set right
                // after start-up rather than one period later.
                ssoCheckTimer.schedule(new TimerTask() {

                    public void run() {
                        refreshSsoCheck();
                    }
                }, 0, refreshRate);
            }
        }
    }

    /**
     * Marks the server available only if the check URL's reply contains the configured check
     * value, or "true" when none is set. For example, the reply {"ok":true} with no check value
     * gives true. An empty reply or any exception gives false.
     */
    public static void refreshSsoCheck() {
        boolean ssoAvailable = false;
        try {
            String returnStr = HTTPUtil.retrieve(FilterManager.getSsoCheckUrl());
            if (StringUtils.isNotEmpty(returnStr)) {
                String ssoCheckValue = FilterManager.getSsoCheckValue();
                ssoAvailable = (returnStr.contains(StringUtils.isNotBlank(ssoCheckValue) ? ssoCheckValue : "true"));
            }
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            ssoAvailable = false;
        }
        FilterManager.setSsoAvailable(ssoAvailable);
        log.info("CHECKING SSO Server..........." + ssoAvailable);
    }

    /**
     * Encrypts with the shared client cipher from FilterManager using UTF-8; the token, heartbeat
     * and V2 token cookies all pass through here, and decodeCookie is its inverse.
     */
    public static String encodeCookie(String value) throws InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        return SSOEncodeUtil.encodeText(FilterManager.getClientCookieEncryptCipher(), value, "UTF-8");
    }

    public static String decodeCookie(String value) throws InvalidKeyException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        return SSOEncodeUtil.decodeText(FilterManager.getClientCookieDecryptCipher(), value, "UTF-8");
    }

    /**
     * Same as the four-argument form with redirectOtherApp true, so a token issued to another app
     * ends in the error-page redirect.
     */
    public static boolean handleSSOLogin(String ssoToken, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        return handleSSOLogin(ssoToken, true, request, response);
    }

    /**
     * Returns whether the user is now logged in. redirectOtherApp says whether a token of another
     * app is answered with the error-page redirect; without it the caller goes on with its own.
     */
    public static boolean handleSSOLogin(String ssoToken, boolean redirectOtherApp, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        boolean loggedIn = false;
        TokenUserDTO dto = null;
        try {
            // A renew failure is only logged; dto then stays null and the request is treated as an
            // invalid token below.
            dto = BucSSOUtil.renewToken(FilterManager.getSsoTokenApi(), ssoToken, FilterManager.getAppCode(), true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        // A missing user or a user id of zero or less counts as invalid, as does a null dto.
        if (null == dto || null == dto.getUser() || dto.getUser().getId() <= 0) {
            // invalid token: drop the token and heartbeat cookies
            CookieUtil.removeCookie(FilterManager.getSSOTokenCookieName(), "/", FilterManager.getSsoCookieDomain(), response);
            CookieUtil.removeCookie(FilterManager.getHeartBeatTimeCookieName(), "/", FilterManager.getSsoCookieDomain(), response);
        } else {
            // A blank app name in the reply also counts as a mismatch, so only a token issued to
            // exactly this app name logs the user in.
            if (StringUtils.isBlank(dto.getAppName()) || !dto.getAppName().equals(FilterManager.getAppName())) {
                if (!redirectOtherApp) {
                    log.warn("token of app " + dto.getAppName() + " is not for " + FilterManager.getAppName());
                    return false;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("renewToken error,token:").append(dto.getToken()).append(",login appName:")
                        .append(FilterManager.getAppName()).append(",token appName:").append(dto.getAppName());
                // The error URL is used as a format string: its first placeholder gets code 1402
                // and its second the text built above. loggedIn stays false.
                response.sendRedirect(String.format(FilterManager.getErrorUrl(),
                        1402, builder.toString()));
            } else {
                // The callback sees the user before any cookie is written. If it commits the
                // response, for example by redirecting, no cookies are set, afterLogin is not
                // called and the result is false.
                FilterManager.getSsoCallback().addUser(dto.getUser(), dto.getUmid(), request, response);
                if (!response.isCommitted()) {
                    try {
                        // Here the Secure flag comes from the request's own scheme, while the V2
                        // cookies in handleLoginCookies use isSecure, which may read a proxy
                        // header.
                        boolean isHTTPS = "https".equalsIgnoreCase(request.getScheme());
                        CookieUtil.addCookie(FilterManager.getSSOTokenCookieName(), encodeCookie(dto.getToken()),
                                BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(), true,
                                isHTTPS, response);
                        CookieUtil.addCookie(FilterManager.getLanguageCookieName(), dto.getUser().getSiteLanguage(),
                                BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(),
                                true, isHTTPS, response);
                        CookieUtil.addCookie(FilterManager.getHeartBeatTimeCookieName(),
                                encodeCookie(String.valueOf(System.currentTimeMillis())),
                                BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(),
                                true, isHTTPS, response);
                        // handleSSOTokenCookie can throw SSOException from here. The catch below
                        // then leaves loggedIn false, and the P3P header and request attribute are
                        // not set, though the cookies already added stay in the response.
                        handleLoginCookies(dto, request, response);
                        response.setHeader("P3P",
                                "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
                        // getBucSsoTicket reads this attribute when no token cookie exists yet,
                        // which is the case on the very request that logged in.
                        request.setAttribute("SSO_TICKET_USER", dto);
                        loggedIn = true;
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                    // Runs whether or not the cookie block succeeded, as long as the response was
                    // not committed by addUser.
                    FilterManager.getSsoCallback().afterLogin(request, response);
                }
            }
        }
        return loggedIn;
    }

    /**
     * Works like handleSSOLogin but renews against the BUC token API with the caller's appCode.
     * Without that API configured, or with an invalid token, it returns false without touching
     * cookies. A mismatched app always redirects to the error page. Every exception, including one
     * from sendRedirect, is caught and logged, so the method never throws in practice.
     */
    public static boolean handleBucSsoToken(String bucSsoToken, String appCode, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        boolean result = false;
        try {
            TokenUserDTO dto = null;
            if (StringUtils.isNotBlank(FilterManager.getBucSsoTokenApi())) {
                dto = BucSSOUtil.renewToken(FilterManager.getBucSsoTokenApi(), bucSsoToken, appCode, true);
            }
            if (null == dto || null == dto.getUser() || dto.getUser().getId() <= 0) {
                return result;
            } else {
                if (StringUtils.isBlank(dto.getAppName()) || !dto.getAppName().equals(FilterManager.getAppName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("renewToken error,token:").append(dto.getToken()).append(",login appName:")
                            .append(FilterManager.getAppName()).append(",token appName:").append(dto.getAppName());
                    response.sendRedirect(String.format(FilterManager.getErrorUrl(),
                            1402, builder.toString()));
                    return result;
                } else {
                    // As in handleSSOLogin, a response committed by addUser skips the cookies and
                    // afterLogin and leaves the result false.
                    FilterManager.getSsoCallback().addUser(dto.getUser(), dto.getUmid(), request, response);
                    if (!response.isCommitted()) {
                        try {
                            boolean isHTTPS = "https".equalsIgnoreCase(request.getScheme());
                            CookieUtil.addCookie(FilterManager.getSSOTokenCookieName(), encodeCookie(dto.getToken()),
                                    BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(), true,
                                    isHTTPS, response);
                            CookieUtil.addCookie(FilterManager.getLanguageCookieName(), dto.getUser().getSiteLanguage(),
                                    BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(),
                                    true, isHTTPS, response);
                            CookieUtil.addCookie(FilterManager.getHeartBeatTimeCookieName(),
                                    encodeCookie(String.valueOf(System.currentTimeMillis())),
                                    BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(),
                                    true, isHTTPS, response);
                            // A failure here or in encodeCookie is caught just below; result then
                            // stays false, but afterLogin still runs.
                            handleLoginCookies(dto, request, response);
                            response.setHeader("P3P",
                                    "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
                            request.setAttribute("SSO_TICKET_USER", dto);
                            result = true;
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                        FilterManager.getSsoCallback().afterLogin(request, response);
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Clears the token, heartbeat and V2 token cookies but keeps the language cookie, then lets the callback
     * drop its user state.
     */
    public static void handleSSOLogout(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        CookieUtil.removeCookie(FilterManager.getSSOTokenCookieName(), "/", FilterManager.getSsoCookieDomain(), resp);
        CookieUtil.removeCookie(FilterManager.getHeartBeatTimeCookieName(), "/", FilterManager.getSsoCookieDomain(), resp);
        CookieUtil.removeCookie(FilterManager.getSSOTokenCookieNameV2(), "/", FilterManager.getSsoCookieDomain(), resp);
        resp.setHeader("P3P", "CP=\"CURa ADMa DEVa PSAo PSDo OUR BUS UNI PUR INT DEM STA PRE COM NAV OTC NOI DSP COR\"");
        FilterManager.getSsoCallback().removeUser(req, resp);
    }

    /**
     * Returns a URL for the caller to redirect to; it does not redirect itself. beforeLogin runs
     * first in every case, including the local-login fallback.
     */
    public static String builderRedirectSso(String fullUrl, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // 重定向 before
        FilterManager.getSsoCallback().beforeLogin(request, response);

        // 刷新sso状态
        if (FilterManager.getSsoCheckEnable() && FilterManager.getSsoAvailable()) {
            // A re-check is made only while the server is thought available, so a server already
            // marked down is not asked again here; only the timer can bring it back.
            refreshSsoCheck();
        }
        // check server是否可用
        if (!FilterManager.getSsoAvailable() && StringUtils.isNotBlank(FilterManager.getLocalLoginUrl())) {
            // While the server is down and a local login URL exists, the browser goes there with
            // the current query string, and no BACK_URL is added.
            String queryString = request.getQueryString();
            String redirectUrl = FilterManager.getLocalLoginUrl();
            //redirect local env
            if (StringUtils.isNotBlank(queryString)) {
                redirectUrl = redirectUrl + "?" + request.getQueryString();
            }
            return redirectUrl;
        }
        // 重定向地址
        StringBuilder sb = new StringBuilder();
        // Only BACK_URL and the optional parameters below are URL-encoded. With login URL L, app
        // name demo and fullUrl /b?x=1 the result starts L?APP_NAME=demo&BACK_URL=%2Fb%3Fx%3D1.
        sb.append(FilterManager.getSsoLoginUrl()).append("?").append("APP_NAME").append("=").append(
                FilterManager.getAppName()).append("&").append("BACK_URL").append("=").append(
                URLEncoder.encode(fullUrl, "UTF-8"));

        //拼绝对路径地址
        String contextPath = StringUtils.isNotBlank(FilterManager.getContextPath())
                ? FilterManager.getContextPath() : request.getContextPath();

        if (StringUtils.isNotBlank(contextPath)) {
            sb.append("&").append("CONTEXT_PATH").append("=").append(
                    URLEncoder.encode(contextPath, "UTF-8"));
        }

        //支持自定义登录串
        if (StringUtils.isNotBlank(FilterManager.getBucRequestSuffix())) {
            sb.append("&").append("RQ_SUFFIX").append("=").append(
                    URLEncoder.encode(FilterManager.getBucRequestSuffix(), "UTF-8"));
        }

        if (StringUtils.isNotBlank(FilterManager.getCustomLoginUrl())) {
            sb.append("&").append("CUSTOM_LOGIN_URL").append("=").append(
                    URLEncoder.encode(FilterManager.getCustomLoginUrl(), "UTF-8"));
        }

        //重定向至登陆地址
        return sb.toString();
    }

    /**
     * The config is a semicolon-separated list of URI suffixes, and blank entries are skipped. For
     * example, "json;.do" and the URI /a/list.json give true at the first entry.
     */
    public static boolean checkIsJsonType(String requestUri, String jsonCfgType) {
        if (StringUtils.isNotBlank(jsonCfgType)) {
            String[] array = jsonCfgType.split(";");
            if (array != null && array.length > 0) {
                for (String jsonPostfix : array) {
                    if (StringUtils.isNotBlank(jsonPostfix) && requestUri.endsWith(jsonPostfix)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean checkJsonRequestNeedRedirect(String fullUrl, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String requestUri = request.getRequestURI();
        checkIsJsonType(requestUri, FilterManager.getHttp302JsonResponse());
        checkIsJsonType(requestUri, FilterManager.getHttp302JsonpResponse());
        return false;
    }

    /**
     * Returns true only when it has written a body, which tells the caller not to redirect. A URI
     * matching the JSONP list gets the JSONP body even if it also matches the JSON list.
     */
    public static boolean buildJsonBackContent(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        boolean hasResponse = false;
        String requestUri = request.getRequestURI();
        boolean isJsonRequest = checkIsJsonType(requestUri, FilterManager.getHttp302JsonResponse());
        boolean isJsonpRequest = checkIsJsonType(requestUri, FilterManager.getHttp302JsonpResponse());
        if (!isJsonRequest && !isJsonpRequest) {
            return hasResponse;
        }
        String backJson = "{\"content\":false,\"errors\":[{\"code\":\"302\",\"field\":\"SSOException\",\"msg\":\"JSON request has been redirect \"}],\"hasError\":true}";
        if (isJsonpRequest) {
            // The JSONP wrapper always uses the fixed name onJSONPCallback and ignores any
            // callback parameter in the request.
            backJson = "onJSONPCallback({\"content\":false,\"errors\":[{\"code\":\"302\",\"field\":\"SSOException\",\"msg\":\"JSONP request has been redirect \"}],\"hasError\":true});";
        }
        hasResponse = true;
        // Flushing commits the response, so no redirect or header can follow this body.
        response.getWriter().write(backJson);
        response.getWriter().flush();
        return hasResponse;
    }

    public static String getFullUrl(HttpServletRequest request) {
        StringBuffer requestUrl = new StringBuffer();
        if (StringUtils.isNotBlank(FilterManager.getAppServer()) ||
                StringUtils.isNotBlank(FilterManager.getAppPort()) ||
                StringUtils.isNotBlank(FilterManager.getAppRequestSchema())) {
            String appRequestSchema = StringUtils.isNotBlank(FilterManager.getAppRequestSchema())
                    ? FilterManager.getAppRequestSchema()
                    : request.getScheme();
            String appServer = StringUtils.isNotBlank(FilterManager.getAppServer())
                    ? FilterManager.getAppServer()
                    : request.getServerName();
            requestUrl.append(appRequestSchema).append("://").append(appServer);
            String appPort = StringUtils.isNotBlank(FilterManager.getAppPort())
                    ? FilterManager.getAppPort()
                    : String.valueOf(request.getLocalPort());
            // Ports 80 and 443 are left out whatever the scheme, so https with port 80 also loses
            // its port.
            if (!StringUtils.equals(appPort, "80") && !StringUtils.equals(appPort, "443")) {
                requestUrl.append(":").append(appPort);
            }
            if (StringUtils.isNotBlank(FilterManager.getPrefixPath())) {
                requestUrl.append(FilterManager.getPrefixPath());
            }
            requestUrl.append(request.getRequestURI());
        } else if (StringUtils.isNotBlank(FilterManager.getPrefixPath())) {
            String appRequestSchema = request.getScheme();
            String appServer = request.getServerName();
            requestUrl.append(appRequestSchema).append("://").append(appServer);
            String appPort = String.valueOf(request.getLocalPort());
            if (!StringUtils.equals(appPort, "80") && !StringUtils.equals(appPort, "443")) {
                requestUrl.append(":").append(appPort);
            }
            requestUrl.append(FilterManager.getPrefixPath());
            requestUrl.append(request.getRequestURI());
        } else {
            // With nothing configured, the container's request URL is used, which carries no query
            // string, so the query is added below in all three cases.
            requestUrl = request.getRequestURL();
        }
        if (StringUtils.isNotBlank(request.getQueryString())) {
            requestUrl.append("?").append(request.getQueryString());
        }
        return requestUrl.toString();
    }

    /**
     * Exchanges the token for a ticket from the ticket API. The token is taken from the decrypted
     * token cookie or, right after login, from the request attribute set by handleSSOLogin. No
     * token, an empty reply, hasError true or any exception all give "".
     */
    public static String getBucSsoTicket(HttpServletRequest request) {
        try {
            //从Cookie中取TOKEN信息，用于服务端通信
            String token = CookieUtil.getCookieValue(FilterManager.getSSOTokenCookieName(), request);
            if (StringUtils.isNotBlank(token)) {
                token = decodeCookie(token);
            }
            if (StringUtils.isBlank(token)) { //刚登陆，带了Token Attribute参数
                if (request.getAttribute("SSO_TICKET_USER") != null &&
                        request.getAttribute("SSO_TICKET_USER") instanceof TokenUserDTO) {
                    TokenUserDTO dto = (TokenUserDTO) request.getAttribute("SSO_TICKET_USER");
                    token = dto != null ? dto.getToken() : token;
                }
            }
            if (StringUtils.isNotBlank(token)) {
                Map<String, String> postdatas = new HashMap<String, String>();
                postdatas.put("SSO_TOKEN", token);
                postdatas.put("APP_NAME", FilterManager.getAppName());
                postdatas.put("APP_CODE", FilterManager.getAppCode());
                String returnStr = HTTPUtil.retrieve(FilterManager.getSsoTicketApi(), postdatas);
                if (StringUtils.isNotBlank(returnStr)) {
                    JSONObject parse = JSON.parseObject(returnStr);
                    Boolean hasError = (Boolean) parse.get("hasError");
                    if (hasError) {
                        return "";
                    }
                    // content is cast straight to String, so a reply whose content is not a string
                    // ends in the catch and returns "".
                    return (String) parse.get("content");
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "";
        }
        return "";
    }

    /**
     * With the POST method configured the container's parameter lookup is used; otherwise the raw
     * query string is split here, so only query parameters are seen and a missing name gives null.
     */
    public static String getRequestParameter(HttpServletRequest request, String name) {
        if ( request == null && StringUtils.isBlank(name) ) {
            return "";
        }
        if ( StringUtils.equals(FilterManager.getBucRequestMethod(), "POST")) {
            return request.getParameter(name);
        } else {
            Map<String,String> params = HTTPUtil.splitQueryString(request.getQueryString());
            return params.get(name);
        }
    }

    /**
     * 切换语言
     */
    public static void changeLang(HttpServletRequest request, HttpServletResponse response, String lang) {
        // The Secure flag follows the request's own scheme, not isSecure. The attribute lets the
        // current request see the new language before the browser sends the cookie back.
        boolean isHTTPS = "https".equalsIgnoreCase(request.getScheme());
        request.setAttribute("BUC-SSO-LANG", lang);
        CookieUtil.addCookie(FilterManager.getLanguageCookieName(), lang, BucSSOConstants.TOKEN_MAX_AGE, "/",
                FilterManager.getSsoCookieDomain(), true, isHTTPS, response);
    }

    /**
     * Points at the server's language-refresh page for this app. The lang value is appended as
     * given, so the caller must pass a URL-safe string.
     */
    public static String getChangeLangUrl(String lang) {
        return new StringBuilder().append(FilterManager.getSsoServerUrl()).append("/ssoRefreshLang.htm").append("?").append("APP_NAME").append("=").append(FilterManager.getAppName()).append(
                "&").append("lang").append("=").append(lang).toString();
    }
    /**
     * Runs ClientConfTask on a daemon thread every PULL_CONF_PERIOD milliseconds; only the first
     * call starts it.
     */
    public static synchronized void startPullConfThread() {
        if (pullConfExecutor != null) {
            return;
        }
        pullConfExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "buc-sso-pull-conf");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The first pull runs one full period after the start, that is 300000 ms, not at once; the
        // daemon thread does not keep the JVM alive.
        pullConfExecutor.scheduleAtFixedRate(new ClientConfTask(), PULL_CONF_PERIOD, PULL_CONF_PERIOD, TimeUnit.MILLISECONDS);
    }

    /**
     * Only "T", in any case, turns the corp check on.
     */
    public static boolean isCorpCheckEnable() {
        return "T".equalsIgnoreCase(FilterManager.getCorpCheckEnable());
    }

    public static Map<String, String> getRequestParamAndValue(String requestLine) {
        return HTTPUtil.splitQueryString(requestLine);
    }

    /**
     * Behind a proxy that ends TLS, the header named by ACTUAL_SCHEME_HEADER tells the scheme the
     * browser used; without that setting the request's own scheme does.
     */
    public static boolean isSecure(HttpServletRequest req) {
        // A configured header that is absent from the request yields null, which counts as not
        // secure, even if the connection itself is https.
        String schemeHeader = FilterManager.getActualSchemeHeader();
        String scheme = StringUtils.isNotBlank(schemeHeader) ? req.getHeader(schemeHeader) : req.getScheme();
        return "https".equalsIgnoreCase(scheme);
    }

    /**
     * Writes the V2 token cookie (a HeartBeatSSOToken of the dto's token and now) and, where the
     * pulled config gives a domain suffix, the root-domain language and emp-id-hash cookies.
     */
    public static void handleLoginCookies(TokenUserDTO dto, HttpServletRequest request, HttpServletResponse response)
            throws SSOException {
        // The V2 token cookie is always written to the SSO cookie domain; the root-domain cookies
        // below are written only when the domain suffix is not blank.
        boolean secure = isSecure(request);
        String rootDomain = FilterManager.getDomainSuffix();
        handleSSOTokenCookie(FilterManager.getSSOTokenCookieNameV2(), dto.getToken(), System.currentTimeMillis(),
                BucSSOConstants.TOKEN_MAX_AGE, rootDomain, FilterManager.getSsoCookieDomain(), secure, true, response);
        if (StringUtils.isNotBlank(rootDomain)) {
            // A missing user or a blank site language skips only the language cookie; the
            // emp-id-hash cookie is still checked on its own.
            if (dto.getUser() != null && StringUtils.isNotBlank(dto.getUser().getSiteLanguage())) {
                handleLangRootDomainCookie(dto.getUser().getSiteLanguage(), BucSSOConstants.TOKEN_MAX_AGE, rootDomain,
                        secure, true, request, response);
            }
            if (StringUtils.isNotBlank(dto.getEmpIdHash())) {
                handleEmpIdRootDomainCookie(dto.getEmpIdHash(), BucSSOConstants.TOKEN_MAX_AGE, rootDomain, secure,
                        true, request, response);
            }
        }
    }

    /**
     * 设置根域名下的langcookie
     */
    public static void handleLangRootDomainCookie(String lang, int maxAge, String rootDomain, boolean isSecure,
                                                  boolean httponly, HttpServletRequest request, HttpServletResponse response) {
        // Uses the V2 language cookie name, so it does not overwrite the current-domain language
        // cookie that handleSSOLogin writes.
        CookieUtil.addCookie(FilterManager.getLanguageCookieNameV2(), lang, maxAge, "/", rootDomain, httponly, isSecure,
                response);
    }

    /**
     * 设置根域下的empid cookie
     */
    public static void handleEmpIdRootDomainCookie(String empId, int maxAge, String rootDomain, boolean isSecure,
                                                   boolean httponly, HttpServletRequest request, HttpServletResponse response) {
        CookieUtil.addCookie(FilterManager.getEmpIdHashCookieNameV2(), empId, maxAge, "/", rootDomain, httponly, isSecure,
                response);
    }

    /**
     * 设置当前域下的HeartBeatSSOToken: the cookie goes to currentDomain, not to rootDomain.
     */
    public static void handleSSOTokenCookie(String key, String value, long createTimeStamp, int maxAge,
                                            String rootDomain, String currentDomain, boolean isSecure,
                                            boolean httpOnly, HttpServletResponse response) throws SSOException {
        try {
            // The value is the JSON form of the token and its creation time, encrypted by
            // encodeCookie; decodeHeartBeatSSOToken reverses both steps.
            String cookieValue = encodeCookie(JSON.toJSONString(new HeartBeatSSOToken(value, createTimeStamp)));
            CookieUtil.addCookie(key, cookieValue, maxAge, "/", currentDomain, httpOnly, isSecure, response);
        } catch (Exception e) {
            // Any encoding or cookie failure becomes an SSOException, so the login methods see one
            // checked type from handleLoginCookies.
            throw new SSOException(e.getMessage(), e);
        }
    }

    /**
     * The token in the V2 token cookie; null without that cookie.
     */
    public static HeartBeatSSOToken getHeartBeatSSOToken(HttpServletRequest request) throws SSOException {
        // A cookie that exists but cannot be decoded, or holds a blank token, throws SSOException
        // rather than returning null.
        return decodeHeartBeatSSOToken(CookieUtil.getCookie(FilterManager.getSSOTokenCookieNameV2(), request));
    }

    /**
     * 获取heartbeatsso cookie: null for a null cookie; SSOException when the value cannot be
     * decoded or holds no token.
     */
    public static HeartBeatSSOToken decodeHeartBeatSSOToken(Cookie cookie) throws SSOException {
        if (cookie == null) {
            return null;
        }
        HeartBeatSSOToken token;
        try {
            // A decrypt or parse failure and a JSON value of the wrong shape both end here as
            // SSOException, naming the cookie.
            token = JSON.parseObject(decodeCookie(cookie.getValue()), HeartBeatSSOToken.class);
        } catch (Exception e) {
            throw new SSOException("cannot read cookie " + cookie.getName() + ": " + e.getMessage(), e);
        }
        if (token == null || StringUtils.isBlank(token.getSsoToken())) {
            throw new SSOException("cookie " + cookie.getName() + " holds no token", null);
        }
        return token;
    }

    /**
     * Asks each Redirector in order, with the built redirect URL as loginUrl; the first that
     * answers true ends it. None, or none that answers true, gives false.
     */
    public static boolean handleRedirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain,
                                         String fullUrl, String requestUrl, Map<String, Object> attachment)
            throws IOException, ServletException {
        // A null list means no redirectors, and the result is false.
        List<Redirector> redirectors = FilterManager.getRedirectors();
        if (redirectors != null) {
            for (Redirector redirector : redirectors) {
                // Each redirector receives requestUrl and the configured SSO login URL along with
                // the attachment map; the loop stops at the first true.
                if (redirector.doRedirect(request, response, chain, requestUrl, FilterManager.getSsoLoginUrl(), attachment)) {
                    return true;
                }
            }
        }
        return false;
    }
}
