/*
 * Writes the user cookie on login and forwards checkUser and removeUser to a BucSSOCallBack field;
 * every other callback method keeps the SSOCallback default.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.User;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Like BucSSOCallBack, but the user cookie holds the SimpleSSOUser JSON itself. The cookie has the
 * same name as BucSSOCallBack's, so checking and removing it are BucSSOCallBack's.
 */
public class SimpleSSOCallback extends SSOCallback {

    private static final Logger log = LoggerFactory.getLogger(SimpleSSOCallback.class);

    /**
     * One instance serves every request handled by this callback; checkUser and removeUser use it,
     * while addUser writes the cookie itself.
     */
    private final BucSSOCallBack userCookie = new BucSSOCallBack();

    public static String getUserCookieName() {
        return BucSSOCallBack.getUserCookieName();
    }

    @Override
    public void addUser(User user, String umid, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws IOException, ServletException {
        try {
            if (user instanceof SimpleSSOUser) {
                // Only a SimpleSSOUser is written; any other user type, or null, leaves the
                // response with no user cookie. The JSON passes through encodeCookie before it is
                // set.
                String cookieValue = BucSSOClientUtil.encodeCookie(JSON.toJSONString(user));
                // The cookie lives for TOKEN_MAX_AGE on path / and the SSO cookie domain.
                CookieUtil.addCookie(getUserCookieName(), cookieValue, BucSSOConstants.TOKEN_MAX_AGE, "/",
                    FilterManager.getSsoCookieDomain(), true, httpServletResponse);
            }
        } catch (Exception e) {
            // A failure while encoding or adding the cookie is logged and swallowed, so the login
            // itself goes on without the cookie.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean checkUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws IOException, ServletException {
        return userCookie.checkUser(httpServletRequest, httpServletResponse);
    }

    @Override
    public void removeUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws IOException, ServletException {
        userCookie.removeUser(httpServletRequest, httpServletResponse);
    }
}
