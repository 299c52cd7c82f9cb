/*
 * Servlet filter that decides, for each request, whether to pass it down the chain, complete a
 * single sign-on step, or send the browser off to log in. doFilter clears thread-local user state,
 * applies the encoding, and then checks method exclusions, the SSO check handler, the callback's
 * ignore hook and the exclusion patterns. Ticket, token-handoff, logout and refresh URIs come
 * next, then user and corp cookie checks, heartbeat recovery and token renewal, which choose
 * between continuing and doRedirect. Configuration lives in FilterManager, which init loads;
 * setInitParams must run before init for its map to be included. Each call is timed and logged in
 * the finally block.
 */
package com.alibaba.buc.sso.client.filter;

import com.alibaba.buc.sso.client.log.LogClient;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.CheckSSOHandler;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.LogContext;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSOFilter implements Filter {

    protected final static Logger log = LoggerFactory.getLogger(SSOFilter.class);

    /**
     * Extra parameters handed to FilterManager.init together with the FilterConfig; null unless
     * setInitParams was called before init.
     */
    private Map<String, String> initParams;

    @Override
    public void destroy() {
        // Shuts down the LogClient that log() feeds with one record per request.
        LogClient.shutdown();
        if (log.isWarnEnabled()) log.warn("destroy filter");
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
        // Start time for the cost passed to log() in finally, so early returns and exceptions are
        // timed too.
        long startTime = System.currentTimeMillis();
        try {
            // Cleared both here and in finally, so thread-local user state set during one request
            // does not carry into the next on the same thread.
            SimpleUserUtil.removeLocalBucSSOUser();
            // 设置request和response 编码
            if (StringUtils.isNotBlank(FilterManager.getEncoding())) {
                request.setCharacterEncoding(FilterManager.getEncoding());
                response.setCharacterEncoding(FilterManager.getEncoding());
            }

            // OPTIONS and configured excluded methods skip all SSO logic, including the ticket and
            // logout URIs below.
            if (isExcludeRequestByMethod(request)) {
                chain.doFilter(req, res);
                return;
            }
            String ssoTicket = BucSSOClientUtil.getRequestParameter(request, "SSO_TICKET");
            BucSSOClientUtil.getRequestParameter(request, "corpid");
            String requestUri = StringUtils.trimToEmpty(request.getRequestURI());
            //带SSO_TICKET参数或请求sendBucSSOToken、bucSSOLogout的URL视为BUC请求，不走忽略和白名单逻辑
            boolean isBucRequestUri = StringUtils.isNotBlank(ssoTicket) || requestUri.contains("sendBucSSOToken")
                || requestUri.contains("bucSSOLogout");
            // fullUrl is reused as the login return target, for the host comparison against
            // BACK_URL, and in the error redirect.
            String fullUrl = BucSSOClientUtil.getFullUrl(request);

            // A true result means the handler has already dealt with the response, so the chain is
            // not called.
            if (CheckSSOHandler.checkBucSSO(request, response, fullUrl)) {
                return;
            }

            // 扩展点：请求是否被忽略
            boolean matched = FilterManager.getSsoCallback().isRequestIgnored(request, response);
            // The ignore hook may write or redirect itself; once the response is committed nothing
            // more can be sent, so the request ends even if it would have been ignored.
            if (response.isCommitted()) {
                return;
            }
            // Ignore and whitelist only apply when isBucRequestUri is false, so a ticket callback
            // on an excluded path is still consumed.
            if (!isBucRequestUri && matched) {
                chain.doFilter(req, res);
                return;
            }

            // 配置白名单
            if (!isBucRequestUri && RegexUtil.isMatched(FilterManager.getExclusionPatterns(), requestUri)) {
                chain.doFilter(req, res);
                return;
            }

            //默认remove掉之前的SSOTicketUser
            request.setAttribute("SSO_TICKET_USER", null);
            // 如果请求参数里包含SSO_TICKET参数，根据ssoTicket完成登录
            if (StringUtils.isNotBlank(ssoTicket)) {
                // A failed ticket does not return; control falls through to the URI and cookie
                // checks, so it normally ends in the login redirect.
                boolean success = BucSSOClientUtil.handleBucSsoToken(ssoTicket, FilterManager.getAppCode(), request, response);
                if (success) {
                    chain.doFilter(req, res);
                    return;
                }
            }
            // 如果requestUrl是 sendBucSSOToken?SSO_TOKEN=ssoToken&BACK_URL=backUrl，则用ssoToken完成登录，
            // 最后跳转到backUrl地址（backUrl须与当前请求同host）
            if (requestUri.contains("sendBucSSOToken")) {
                Map<String, String> params = HTTPUtil.splitQueryString(request.getQueryString());
                // A missing query string, token or back URL ends the request with nothing written
                // and no chain call.
                if ((params == null) || (params.isEmpty())) {
                    return;
                }

                String ssoToken = params.get("SSO_TOKEN");
                String backUrl = params.get("BACK_URL");

                if ((StringUtils.isBlank(ssoToken)) || (StringUtils.isBlank(backUrl))) {
                    return;
                }

                // BACK_URL arrives URL-encoded and is decoded before its host is compared with the
                // host of fullUrl.
                backUrl = URLDecoder.decode(backUrl, "UTF-8");
                // On a host mismatch, the error URL is built by formatting code 1401 and the
                // encoded fullUrl into the configured pattern, so that pattern needs two
                // placeholders in this order.
                if (!HTTPUtil.getHost(fullUrl).equals(HTTPUtil.getHost(backUrl))) {
                    // 防止攻击代码
                    response.sendRedirect(String.format(FilterManager.getErrorUrl(), 1401,
                        URLEncoder.encode(fullUrl, "UTF-8")));
                    return;
                }

                BucSSOClientUtil.handleSSOLogin(ssoToken, request, response);
                // handleSSOLogin may already have redirected or written an error; a second
                // sendRedirect on a committed response would throw IllegalStateException.
                if (response.isCommitted()) {
                    return;
                }
                response.sendRedirect(backUrl);

                return;
            }
            //如果请求的URL包含bucSSOLogout字样，则交给登出处理
            if (requestUri.contains("bucSSOLogout")) {
                // Logout is fully delegated; the chain is never called for these URIs.
                BucSSOClientUtil.handleSSOLogout(request, response);
                return;
            }

            // Only var=lang (any case) acts: for example ?var=lang&value= en switches the language
            // to "en" after trimming. Any other var ends the request with an empty response.
            if (requestUri.contains("bucSSORefresh")) {
                Map<String, String> params = HTTPUtil.splitQueryString(request.getQueryString());
                if ((params == null) || (params.isEmpty())) {
                    return;
                }

                String var = params.get("var");
                String value = params.get("value");

                //如果var为lang，则切换语言
                if (StringUtils.equalsIgnoreCase(var, "lang")) {
                    BucSSOClientUtil.changeLang(request, response, StringUtils.trimToEmpty(value));
                    return;
                }
                return;
            }

            // This result may still turn true below through heartbeat recovery.
            boolean userCookieExist = FilterManager.getSsoCallback().checkUser(request, response);
            HeartBeatSSOToken heartBeatSSOToken = null;
            /*
             * 如果用户cookie不存在，且配置了恢复用户间隔，触发心跳登陆
             */
            if (!userCookieExist && FilterManager.getRecoverUserInterval() > 0) {
                try {
                    heartBeatSSOToken = BucSSOClientUtil.getHeartBeatSSOToken(request);
                    if (heartBeatSSOToken != null) {
                        if (System.currentTimeMillis() - heartBeatSSOToken.getLastHeartBeatTime() > FilterManager.getRecoverUserInterval()) {
                            //用心跳token直接登录
                            boolean success = BucSSOClientUtil.handleSSOLogin(heartBeatSSOToken.getSsoToken(), false, request, response);
                            if (success && !response.isCommitted()) {
                                userCookieExist = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Recovery errors are only logged; the request continues as if no user cookie
                    // existed.
                    log.error(e.getMessage(), e);
                }
            }
            // Recovery login may have redirected, so nothing else may write to the response.
            if (response.isCommitted()){
                return;
            }
            boolean corpCookieExist = FilterManager.getSsoCallback().checkCorp(request, response);

            // While SSO is marked unavailable, heartbeat checks and renewal are skipped: a user
            // with cookies, plus a corp cookie when that check is on, proceeds, and anyone else
            // gets doRedirect.
            if (!FilterManager.getSsoAvailable()) {
                if (userCookieExist) {
                    if (BucSSOClientUtil.isCorpCheckEnable() && !corpCookieExist) {
                        log.info("corp cookie not exist and, go to redirect");
                        doRedirect(request, response, chain, fullUrl);
                        return;
                    }
                    chain.doFilter(req, res);
                } else {
                    doRedirect(request, response, chain, fullUrl);
                }
                return;
            }
            // 如果token存在，继续向下执行
            if (userCookieExist) {
                if (BucSSOClientUtil.isCorpCheckEnable() && !corpCookieExist) {
                    log.info("corp cookie not exist, go to redirect");
                    doRedirect(request, response, chain, fullUrl);
                    return;
                }

                // The cookie is decoded only when recovery did not already supply a token; a null
                // token counts as expired and then fails renewal, falling through to the redirect
                // below.
                Cookie tokenCookieV2 = CookieUtil.getCookie(FilterManager.getSSOTokenCookieNameV2(), request);
                try {
                    if (heartBeatSSOToken == null) {
                        heartBeatSSOToken = BucSSOClientUtil.decodeHeartBeatSSOToken(tokenCookieV2);
                    }
                    // A fresh heartbeat passes straight through. A stale one triggers renewal, and
                    // if renewal returns false, control leaves this block for the client-defined
                    // redirect and doRedirect.
                    if (!heartBeatExpire(heartBeatSSOToken)) {
                        chain.doFilter(req, res);
                        return;
                    } else {
                        //update sso token
                        if (updateSSOToken(heartBeatSSOToken, request, response)) {
                            if (response.isCommitted()) {
                                return;
                            }
                            chain.doFilter(req, res);
                            return;
                        }
                    }
                } catch (SSOException e) {
                    // SSOException from decoding or renewal is treated as a bad cookie: the v2
                    // token cookie is removed and the browser is sent to the rewritten logout URL.
                    if (tokenCookieV2 != null) {
                        CookieUtil.removeCookie(tokenCookieV2.getName(), "/", FilterManager.getSsoCookieDomain(),
                            response);
                    }
                    String requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response,
                        FilterManager.getSsoLogoutUrl());
                    log.error("cookie error throws by " + FilterManager.getAppName() + " and exception is:" + e.getMessage() + " go to redirect:" + requestUrl);
                    response.sendRedirect(requestUrl);
                    return;
                } catch (IOException e) {
                    log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
                    throw e;
                } catch (ServletException e) {
                    log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
                    throw e;
                }
            }

            /**
             * 当前用户信息不存在，配置重定向时，优先使用用户自定义重定向策略
             */
            boolean isDoRedirect = FilterManager.getSsoCallback().doClientDefinedRedirect(request, response);
            if (isDoRedirect) {
                return;
            }
            doRedirect(request, response, chain, fullUrl);
        } finally {
            // log() swallows every Throwable, so it cannot hide an exception thrown by the code
            // above.
            log(request, System.currentTimeMillis() - startTime);
            SimpleUserUtil.removeLocalBucSSOUser();
        }
    }

    private void doRedirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String fullUrl)
        throws IOException, ServletException {
        // When buildJsonBackContent returns true, its output is the reply and no redirect is sent.
        boolean hasResponse = BucSSOClientUtil.buildJsonBackContent(request, response);
        if (hasResponse) {
            return;
        }
        String requestUrl = BucSSOClientUtil.builderRedirectSso(fullUrl, request, response);
        // The login URL is built from fullUrl and passed through the callback rewrite before
        // handleRedirect sees it.
        requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response, requestUrl);

        Map<String, Object> attachment = new HashMap<String, Object>(0);
        boolean redirectHandled = BucSSOClientUtil.handleRedirect(
            request,
            response,
            chain,
            fullUrl,
            requestUrl,
            attachment);
        if (redirectHandled) {
            return;
        }
        // A plain redirect is sent only when no redirect handler claimed the request.
        response.sendRedirect(requestUrl);
    }

    private boolean isExcludeRequestByMethod(HttpServletRequest request) {
        // always allow options request
        if ("OPTIONS".equalsIgnoreCase(request.getMethod())) {
            return true;
        }
        return BucSSOUtil.isSetContainsValue(
            FilterManager.getMethodExclusions(),
            request.getMethod());

    }

    /**
     * Returns false only when 0 <= now - lastHeartBeat <= HEART_BEAT_TIME. A null token, an older
     * heartbeat, or a last time in the future (negative elapsed, e.g. -5000 ms) all count as
     * expired.
     */
    private boolean heartBeatExpire(HeartBeatSSOToken heartBeatSSOToken) throws SSOException {
        if (heartBeatSSOToken != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - heartBeatSSOToken.getLastHeartBeatTime() <= BucSSOConstants.HEART_BEAT_TIME) {
                if (currentTime - heartBeatSSOToken.getLastHeartBeatTime() >= 0) {
                    //未过期
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns false for a null token or when renewal yields no token. Any renewal exception is
     * rethrown as SSOException, which doFilter handles as a bad cookie. Returns true once a token
     * exists, even if writing cookies or afterHeartBeatTime fails, because those errors are only
     * logged.
     */
    private boolean updateSSOToken(HeartBeatSSOToken heartBeatSSOToken, HttpServletRequest request,
                                   HttpServletResponse response) throws SSOException {

        if (heartBeatSSOToken == null) {
            return false;
        }

        TokenUserDTO dto = null;
        String requestUrl = null;
        try {

            requestUrl = FilterManager.getSsoCallback().reWriteRequestUrl(request, response, FilterManager.getSsoTokenApi());
            dto = BucSSOUtil.renewToken(requestUrl, heartBeatSSOToken.getSsoToken(), "", false);
        } catch (Exception e) {
            log.error("updateSSOToken error:" + e.getMessage());
            throw new SSOException(e.getMessage(), e);
        }
        if (dto == null || StringUtils.isBlank(dto.getToken())) {
            log.info("updateSSOToken fail, requestUrl:" + requestUrl);
            return false;
        }
        //刷新登录cookie
        try {
            BucSSOClientUtil.handleLoginCookies(dto, request, response);
            FilterManager.getSsoCallback().afterHeartBeatTime(request, response);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Runs first so that a missing commons-validator fails init with a clear message before
        // any configuration is loaded.
        check();
        // FilterManager must be initialized before the next line, which reads the update URL from
        // it.
        FilterManager.init(filterConfig, initParams);
        /**
         *
         * 根据配置项，更新发布及获取最新版本的URL
         *
         */
        BucSSOClientUtil.updateClientVersionUrl(FilterManager.getUpdateClientVersionUrl());

        BucSSOClientUtil.startSSOCheck();

        BucSSOClientUtil.startPullConfThread();
        String logMsg = "Init SSOFilter success, version=" + FilterManager.getClientVersion();
        System.out.println(logMsg);
        log.info(logMsg);
    }

    private void check() {
        try {
            // Creating the validator forces its class to load; Throwable is caught because a
            // missing jar surfaces as NoClassDefFoundError, not as an Exception.
            new InetAddressValidator();
        } catch (Throwable t) {
            throw new RuntimeException(
                "SSOFilter init fail, require commons-validator:commons-validator:1.4.0 or later", t);
        }
    }

    /**
     * Builds a LogContext from the cost and, when a user is found, its ids and app details. All
     * errors are dropped, so logging never changes the outcome of the request.
     */
    private void log(HttpServletRequest request, long costTime) {
        try {
            LogContext logContext = new LogContext();
            logContext.setCostTime(costTime);
            BucSSOUser currentUser = SimpleUserUtil.getBucSSOUser(request, true);
            if (currentUser != null) {
                logContext.setUserId(currentUser.getId());
                logContext.setEmpId(currentUser.getEmpId());
                logContext.setNamespace(currentUser.getNamespace());
                logContext.setRealmId(currentUser.getRealmId());
            }
            logContext.setAppName(FilterManager.getAppName());
            logContext.setAppCode(FilterManager.getAppCode());
            LogClient.collectLog(request, logContext);
        } catch (Throwable t) {
            // ignore
        }
    }

	/**
	 * Must be called before init, which passes this map to FilterManager.
	 */
	public void setInitParams(Map<String, String> initParams) {
		this.initParams = initParams;
	}

}
