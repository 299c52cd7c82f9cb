/*
 * Defines the extension points SSOFilter calls for each request: whether to ignore it, whether
 * user and corp checks pass, whether the app redirects by itself, and how redirect URLs are
 * rewritten, plus login and heartbeat hooks. With only the defaults, no request is ignored, no
 * user is ever found because checkCookie returns false, corp checks pass and URLs come back
 * unchanged.
 */
package com.alibaba.buc.sso.client.handler;

import com.alibaba.platform.buc.sso.common.dto.User;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO 过程的扩展点。每个方法都有默认实现：addUser、checkUser、removeUser 默认交给已废弃的
 * addCookie、checkCookie、removeCookie；钩子什么也不做。
 */
public abstract class SSOCallback {

    public void beforeLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    public void afterLogin(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    /**
     * SSOFilter calls this after a token renewal has rewritten the login cookies; if it throws,
     * the error is logged and the renewal still counts as done.
     */
    public void afterHeartBeatTime(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }

    /**
     * 请求是否跳过 SSO 处理
     */
    public boolean isRequestIgnored(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // SSOFilter honours true only for requests that carry no ticket and are not token or
        // logout requests; if this method commits the response, the filter stops.
        return false;
    }

    /**
     * 登录成功后记录用户；默认以账号写入 addCookie
     */
    public void addUser(User user, String umid, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        // A null user still calls addCookie, with a null account name.
        addCookie(user != null ? user.getAccount() : null, request, response);
    }

    /**
     * 当前请求是否已有登录用户
     */
    public boolean checkUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return checkCookie(request, response);
    }

    public void removeUser(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        removeCookie(request, response);
    }

    /**
     * 员工状态校验是否通过
     */
    public boolean checkCorp(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // SSOFilter reads this only when corp checking is enabled; false then sends a logged-in
        // user to the redirect.
        return true;
    }

    /**
     * 未登录时是否已由应用自己重定向
     */
    public boolean doClientDefinedRedirect(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        // Returning true makes SSOFilter stop without its own redirect, so an override that
        // returns true must have answered the request itself.
        return false;
    }

    /**
     * 重定向前改写地址；默认原样返回
     */
    public String reWriteRequestUrl(HttpServletRequest request, HttpServletResponse response, String requestUrl)
        throws IOException, ServletException {
        // SSOFilter also passes the logout URL and the token renewal API address through here, not
        // only login redirects.
        return requestUrl;
    }

    @Deprecated
    public void addCookie(String userName, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
    }

    @Deprecated
    public boolean checkCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return false;
    }

    @Deprecated
    public void removeCookie(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
    }
}
