/*
 * Guards web requests with single sign-on. It first consumes an SSO_TICKET query parameter, then
 * serves the sendBucSSOToken and bucSSOLogout endpoints, lets ignored or excluded URIs through,
 * and finally checks the user's cookies: a fresh heartbeat passes the request on, a stale one
 * renews the token, and anything else redirects to the SSO server. Configuration comes from the
 * setters and from init, which hands it to FilterManager; doFilter then reads encoding, cookie
 * names, patterns and URLs from FilterManager on every request. doFilter passes the heartbeat and
 * token cookies it finds to heartBeatExpire and updateSSOToken. An SSOException from either method
 * clears both cookies and redirects to the logout URL.
 */
package com.alibaba.buc.sso.client.filter;

import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.RegexUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class SSOHavanaFilter extends SSOFilter {

    /**
     * Used only in the havana login redirect; the APP_NAME init parameter replaces the setter
     * value when it is present.
     */
    private String            appName;
    private String            ssoServerUrl;
    /**
     * Extra parameters injected through the setter and merged by FilterManager.init together with
     * the FilterConfig.
     */
    private Map<String, String>   initParams;
    
    /**
     * The branches run in a fixed order: ticket, endpoints, ignore callback, exclusion patterns,
     * then the cookie check. Each branch that answers the request returns at once, because a
     * second redirect on a committed response would throw IllegalStateException.
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
                                                                                                                 throws IOException,
                                                                                                                 ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        // The encoding is set before anything reads the request, so that parameter decoding uses
        // it.
        if (StringUtils.isNotBlank(FilterManager.getEncoding())) {
            request.setCharacterEncoding(FilterManager.getEncoding());
            response.setCharacterEncoding(FilterManager.getEncoding());
        }

        String fullUrl = BucSSOClientUtil.getFullUrl(request);
        String requestUri = request.getRequestURI();
        
        // The query string is parsed once and reused for the SSO_TICKET, SSO_TOKEN and BACK_URL
        // lookups.
        Map<String, String> params = HTTPUtil.splitQueryString(request.getQueryString());
        if (StringUtils.isNotBlank(params.get("SSO_TICKET"))) {
            String bucSsoToken = params.get("SSO_TICKET");
            String appCode = FilterManager.getAppCode();
            boolean result = BucSSOClientUtil.handleBucSsoToken(bucSsoToken, appCode, request, response);

            // handleBucSsoToken may have written the response itself. When it returns false and
            // nothing is committed, control falls through to the normal checks below.
            if (response.isCommitted()) {
                return;
            }
            if (result) {
                response.sendRedirect(fullUrl);
                return;
            }
        }

        // The test is a substring match, so any URI containing this text is treated as the token
        // endpoint.
        if (requestUri.contains("sendBucSSOToken")) {
            if (StringUtils.isNotBlank(request.getQueryString())) {

                String ssoToken = params.get("SSO_TOKEN");
                String backUrl = params.get("BACK_URL");

                // If either parameter is blank, nothing is written and the method returns at the
                // end of this branch.
                if (StringUtils.isNotBlank(ssoToken) && StringUtils.isNotBlank(backUrl)) {
                    backUrl = URLDecoder.decode(backUrl, "UTF-8");
                    // The decoded back URL must have the same host as the current request.
                    // Otherwise the error URL template is filled with code 1401 and the encoded
                    // current URL, in that order.
                    if (!HTTPUtil.getHost(fullUrl).equals(HTTPUtil.getHost(backUrl))) {
                        response.sendRedirect(String.format(FilterManager.getErrorUrl(), 1401,
                            URLEncoder.encode(fullUrl, "UTF-8")));
                        return;
                    }

                    BucSSOClientUtil.handleSSOLogin(ssoToken, request, response);

                    if (response.isCommitted()) {
                        return;
                    }

                    // After the local login, the browser is sent on to the server's havanaLogin
                    // page, carrying the original back URL re-encoded as TARGET_URL.
                    String havanaLoginUrl = String.format(
                        "%s/havanaLogin.htm?LOGIN_SITE=0&APP_NAME=%s&TARGET_URL=%s", ssoServerUrl, appName,
                        URLEncoder.encode(backUrl, "UTF-8"));
                    response.sendRedirect(havanaLoginUrl);
                }
            }
            return;
        } else if (requestUri.contains("bucSSOLogout")) {
            BucSSOClientUtil.handleSSOLogout(request, response);
            return;
        }

        // The callback may answer the request itself, so the committed check has to come before
        // the matched result is used.
        boolean matched = FilterManager.getSsoCallback().isRequestIgnored(request, response);
        if (response.isCommitted()) {//被过滤器拦截了,不要处理了,直接返回，使已经被拦截的请求及时给客户端反应
            return;
        }
        
        if (matched) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // The exclusion regexes are tested against the URI path only, without the query string.
        matched = RegexUtil.isMatched(FilterManager.getExclusionPatterns(), requestUri);
        if (matched) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        boolean userCookieExist = FilterManager.getSsoCallback().checkUser(request, response);
        if (response.isCommitted()) {
            //被过滤器拦截了,不要处理了,直接返回，使已经被拦截的请求及时给客户端反应
            return;
        }
        
        // When SSO is marked unavailable, the presence of a user cookie is enough to pass; no
        // heartbeat check or renewal is tried.
        if (!FilterManager.getSsoAvailable()) {//buc服务不可用
            if (userCookieExist) {
                filterChain.doFilter(servletRequest, servletResponse);
                return;
            }

            response.sendRedirect(BucSSOClientUtil.builderRedirectSso(fullUrl, request, response));
            return;
        }

        //检查token状态
        if (userCookieExist) {
            // The scan stops as soon as both cookies are found. Either one may stay null, which
            // both helper methods handle.
            Cookie[] cookies = request.getCookies();
            Cookie lastHeartBeatTimeCookie = null;
            Cookie tokenCookie = null;
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (FilterManager.getHeartBeatTimeCookieName().equals(cookie.getName())) {
                        lastHeartBeatTimeCookie = cookie;
                    } else if (FilterManager.getSSOTokenCookieName().equals(cookie.getName())) {
                        tokenCookie = cookie;
                    }
                    if (lastHeartBeatTimeCookie != null && tokenCookie != null) {
                        break;
                    }
                }
            }

            try {
                // A true result means the heartbeat is missing, stale or in the future, and the
                // token must be renewed.
                if (!heartBeatExpire(lastHeartBeatTimeCookie, response)) {
                    //没有超过心跳时间,直接访问成功
                    filterChain.doFilter(servletRequest, servletResponse);
                    return;
                }
                //超过心跳时间,更新token
                if (updateSSOToken(lastHeartBeatTimeCookie, tokenCookie, request,response)) {
                    if (response.isCommitted()) {
                        return;
                    }
                    //更新状态成功,直接放行
                    filterChain.doFilter(servletRequest, servletResponse);
                    return;
                }
            } catch (SSOException e) {
                //跟token相关的异常统一处理
                //cookie值无法再解析,可能token被篡改
                log.error("happens error when check token: " + e.getMessage(), e);
                // Both cookies are removed with path "/" and the configured domain, so the next
                // request does not hit the same unparsable values again.
                if (lastHeartBeatTimeCookie != null) {
                    CookieUtil.removeCookie(lastHeartBeatTimeCookie.getName(), "/", FilterManager.getSsoCookieDomain(),
                        response);
                }
                if (tokenCookie != null) {
                    CookieUtil.removeCookie(tokenCookie.getName(), "/", FilterManager.getSsoCookieDomain(), response);
                }

                response.sendRedirect(FilterManager.getSsoLogoutUrl());
                return;
            } catch (IOException e) {
                // These catches also see IOException and ServletException raised by the downstream
                // chain; they only log and rethrow.
                log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
                throw e;
            } catch (ServletException e) {
                log.error("error throws by " + FilterManager.getAppName() + ": " + e.getMessage(), e);
                throw e;
            }
        }

        // Reached when no user cookie exists or the token renewal returned false.
        response.sendRedirect(BucSSOClientUtil.builderRedirectSso(fullUrl, request, response));
    }

    /**
     * Returns true when renewal is needed. A missing cookie gives true, and an undecodable or
     * non-numeric value throws SSOException. Elapsed time within 0..HEART_BEAT_TIME inclusive
     * gives false. A negative elapsed time, from a heartbeat later than now, gives true, and so
     * does HEART_BEAT_TIME plus one millisecond.
     */
    private boolean heartBeatExpire(Cookie lastHeartBeatTimeCookie, HttpServletResponse response)
                                                                                                 throws SSOException {
        boolean needUpdateToken = false;
        long currentTime = System.currentTimeMillis();
        if (lastHeartBeatTimeCookie != null) {

            long lastHeartBeatTime = 0;
            //获取上一次心跳时间
            try {
                lastHeartBeatTime = Long.parseLong(BucSSOClientUtil.decodeCookie(lastHeartBeatTimeCookie.getValue()));
            } catch (Exception e) {
                throw new SSOException(e.getMessage(), e);
            }

            //是否超过心跳时间
            if (currentTime - lastHeartBeatTime <= BucSSOConstants.HEART_BEAT_TIME
                && currentTime - lastHeartBeatTime >= 0) {
                needUpdateToken = false;
            } else {
                needUpdateToken = true;
            }
        } else {
            needUpdateToken = true;
        }
        return needUpdateToken;

    }

    /**
     * Returns false when either cookie is missing or the renewal yields no token; a decode or
     * renewal failure throws SSOException. On success it rewrites both cookies with path "/",
     * TOKEN_MAX_AGE and the configured domain if one is set, stamps the heartbeat with the current
     * time, and notifies the callback. A failure while writing the cookies is only logged, and
     * true is still returned.
     */
    private boolean updateSSOToken(Cookie lastHeartBeatTimeCookie, Cookie tokenCookie, HttpServletRequest request, HttpServletResponse response) throws SSOException {
        if (tokenCookie != null && lastHeartBeatTimeCookie != null) {
            String token = null;
            TokenUserDTO dto = null;
            try {
                String tokenStr = BucSSOClientUtil.decodeCookie(tokenCookie.getValue());
                // The stored cookie value is decoded back to the raw token before it is sent for
                // renewal with the application code.
                dto = BucSSOUtil.renewToken(FilterManager.getSsoTokenApi(), tokenStr, FilterManager.getAppCode(), false);
            } catch (Exception e) {
                throw new SSOException(e.getMessage(), e);
            }

            if (dto != null && StringUtils.isNotBlank(dto.getToken())) {
                token = dto.getToken();
                //更新成功
                if (StringUtils.isNotEmpty(token)) {
                    try {
                        tokenCookie.setValue(BucSSOClientUtil.encodeCookie(dto.getToken()));
                        tokenCookie.setPath("/");
                        tokenCookie.setMaxAge(BucSSOConstants.TOKEN_MAX_AGE);
                        if (StringUtils.isNotBlank(FilterManager.getSsoCookieDomain())) {
                            tokenCookie.setDomain(FilterManager.getSsoCookieDomain());
                        }
                        // The request's own Cookie objects are changed and added back to the
                        // response, so the browser overwrites its values.
                        response.addCookie(tokenCookie);
                        lastHeartBeatTimeCookie.setValue(BucSSOClientUtil.encodeCookie(String.valueOf(System
                            .currentTimeMillis())));
                        lastHeartBeatTimeCookie.setPath("/");
                        lastHeartBeatTimeCookie.setMaxAge(BucSSOConstants.TOKEN_MAX_AGE);
                        if (StringUtils.isNotBlank(FilterManager.getSsoCookieDomain())) {
                            lastHeartBeatTimeCookie.setDomain(FilterManager.getSsoCookieDomain());
                        }
                        response.addCookie(lastHeartBeatTimeCookie);
                        FilterManager.getSsoCallback().afterHeartBeatTime(request,response);
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * FilterManager.init runs first so that its getters are ready for the calls below. The
     * APP_NAME and SSO_SERVER_URL init parameters override the setter values, and defaultString
     * keeps the setter value when a parameter is absent.
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        FilterManager.init(filterConfig, initParams);
        this.appName = StringUtils.defaultString(filterConfig.getInitParameter("APP_NAME"), appName);
        this.ssoServerUrl = StringUtils.defaultString(filterConfig.getInitParameter("SSO_SERVER_URL"), ssoServerUrl);

        BucSSOClientUtil.updateClientVersionUrl(FilterManager.getUpdateClientVersionUrl());

        BucSSOClientUtil.startSSOCheck();
    }

    /**
     * Setters must be called before init for their values to be used.
     */
    public void setInitParams(Map<String, String> initParams) {
        this.initParams = initParams;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSsoServerUrl(String ssoServerUrl) {
        this.ssoServerUrl = ssoServerUrl;
    }

}
