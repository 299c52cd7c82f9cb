/*
 * Keeps the signed-in user in one encoded cookie. addUser turns a SimpleSSOUser into a
 * BucSSOCookieUser, adds the umid and site language, serializes it to JSON, encodes it and writes
 * it. checkUser reads the same cookie back and counts a non-blank decode as signed in. removeUser
 * deletes the cookie. All three find the cookie through getUserCookieName and use path "/" and the
 * SSO cookie domain, so they act on the same browser cookie. The login and heartbeat hooks do
 * nothing, and isRequestIgnored never marks a request as ignored.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.User;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucSSOCallBack extends SSOCallback {

    private static final Logger log = LoggerFactory.getLogger(BucSSOCallBack.class);

    @Override
    public void beforeLogin(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {

    }

    @Override
    public void afterLogin(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {

    }

    @Override
    public void afterHeartBeatTime(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {

    }

    @Override
    public boolean isRequestIgnored(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
        return false;
    }

    /**
     * The SSO group name takes priority as the prefix, so apps in one group share one cookie. For
     * example, group "g" gives "g_USER_COOKIE", while a blank group with app "app" gives
     * "app_USER_COOKIE".
     */
    public static String getUserCookieName() {
        String cookieName = "USER_COOKIE";
        if (StringUtils.isNotBlank(FilterManager.getSsoGroupName())) {
            cookieName = FilterManager.getSsoGroupName() + "_" + cookieName;
        } else {
            cookieName = FilterManager.getAppName() + "_" + cookieName;
        }

        return cookieName;
    }

    @Override
    public void addUser(User user, String umid, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws IOException, ServletException {
        try {
            // A null user or any other User type writes no cookie at all.
            if (user != null && user instanceof SimpleSSOUser) {
                SimpleSSOUser simpleUser = (SimpleSSOUser) user;

                BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(simpleUser);
                // Only the umid passed in and the user's site language are added on top of the
                // converted user fields.
                cookieUser.setV15(umid);
                cookieUser.setV20(simpleUser.getSiteLanguage());

                String userJson = JSON.toJSONString(cookieUser);
                String cookieValue = BucSSOClientUtil.encodeCookie(userJson);
                CookieUtil.addCookie(getUserCookieName(), cookieValue, BucSSOConstants.TOKEN_MAX_AGE, "/", FilterManager.getSsoCookieDomain(), true, httpServletResponse);
            }

        } catch (Exception e) {
            // A failure in conversion, serialization, encoding or writing is logged and swallowed,
            // so the method returns normally with no cookie set.
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public boolean checkUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {

        // Without the cookie the user counts as not signed in.
        Cookie userCookie = CookieUtil.getCookie(getUserCookieName(), httpServletRequest);
        if (userCookie == null) {
            return false;
        }

        String userJsonStr = null;
        try {
            userJsonStr = BucSSOClientUtil.decodeCookie(userCookie.getValue());
        } catch (BadPaddingException e) {
            log.error(e.getMessage(), e);
            // cookie解码异常，需要清除
            userCookie.setPath("/");
            if (StringUtils.isNotBlank(FilterManager.getSsoCookieDomain())) {
                userCookie.setDomain(FilterManager.getSsoCookieDomain());
            }
            // Only a padding failure clears the cookie, by sending it back with max age 0 on path
            // "/" and addUser's domain. Other decode errors leave it in place and just return false.
            userCookie.setMaxAge(0);
            httpServletResponse.addCookie(userCookie);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // The decoded JSON is never parsed. Any non-blank text passes, and after any decode
        // exception userJsonStr stays null, so the result is false.
        return StringUtils.isNotBlank(userJsonStr);
    }

    /**
     * The name, path and domain match those used by addUser, so the delete applies to the cookie
     * that addUser set.
     */
    @Override
    public void removeUser(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws IOException, ServletException {
        // 删除cookie
        CookieUtil.removeCookie(getUserCookieName(), "/", FilterManager.getSsoCookieDomain(), httpServletResponse);
    }

}
