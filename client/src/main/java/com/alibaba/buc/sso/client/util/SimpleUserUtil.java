/*
 * Finds the signed-in user for a servlet request and returns null when there is none. The user
 * comes first from a cookie, decoded with BucSSOClientUtil and parsed as JSON, then from a
 * TokenUserDTO in the request attribute "SSO_TICKET_USER". The JSON shape read from the cookie
 * depends on which SSOCallback FilterManager holds, so a cookie written by either callback kind
 * can be read as either user type. One getBucSSOUser overload keeps its result in a per-thread
 * cache, which removeLocalBucSSOUser clears. The class also picks the page language from a request
 * attribute or a cookie.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.vo.BucSSOCookieUser;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.CookieUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 简单提供获得登陆用户信息的方法，注意，返回不为空则用户已经登录，null为未登录
 *
 */
public class SimpleUserUtil {

    /**
     * The user kept for the current thread by getBucSSOUser(request, getLocalInfo).
     */
    private static final ThreadLocal<BucSSOUser> LOCAL_BUC_SSO_USER = new ThreadLocal<BucSSOUser>();

    /**
     * 提供获取当前登陆用户信息
     *
     * @param request
     * @return
     */
    public static SimpleSSOUser findUser(HttpServletRequest request) throws IOException, ServletException {
        Cookie[] cookies = request.getCookies();
        String userJsonStr = null;
        if (cookies != null) {
            for (Cookie c : cookies) {
                // Only the first cookie with the user cookie name is used. If decoding it fails,
                // the search stops with userJsonStr still null, so the lookup falls through to the
                // ticket attribute.
                if (SimpleSSOCallback.getUserCookieName().equals(c.getName())) {
                    try {
                        userJsonStr = BucSSOClientUtil.decodeCookie(c.getValue());
                        break;
                    } catch (Exception e) {
                        //ignore
                        break;
                    }
                }
            }
        }

        // A cookie user is returned at once, so the ticket attribute is read only when no cookie
        // user was found.
        if (StringUtils.isNotEmpty(userJsonStr)) {
            SSOCallback ssoCallBack = FilterManager.getSsoCallback();
            // With a BucSSOCallBack active, the cookie holds BucSSOCookieUser JSON, which is then
            // converted. With any other callback, or none, the JSON is parsed straight into
            // SimpleSSOUser.
            if (ssoCallBack != null && ssoCallBack instanceof BucSSOCallBack) {
                BucSSOCookieUser cookieUser = JSON.parseObject(userJsonStr, BucSSOCookieUser.class);
                return BucSSOCookieUser.convertToSimpleSSOUser(cookieUser);
            } else {
                return JSON.parseObject(userJsonStr, SimpleSSOUser.class);
            }

        }

        //取request中的SSO_TICKET_USER属性
        if (request.getAttribute("SSO_TICKET_USER") != null
            && request
            .getAttribute("SSO_TICKET_USER") instanceof TokenUserDTO) {
            TokenUserDTO dto = (TokenUserDTO)request
                .getAttribute("SSO_TICKET_USER");

            return dto.getUser();

        }

        return null;

    }

    public static BucSSOUser getBucSSOUser(HttpServletRequest request) throws IOException, ServletException {
        BucSSOUser ssoUser = null;
        Cookie[] cookies = request.getCookies();
        String userJsonStr = null;
        if (cookies != null) {
            for (Cookie c : cookies) {
                // The cookie name comes from BucSSOCallBack here, while findUser uses the name
                // from SimpleSSOCallback.
                if (BucSSOCallBack.getUserCookieName().equals(c.getName())) {
                    try {
                        userJsonStr = BucSSOClientUtil.decodeCookie(c.getValue());
                        break;
                    } catch (Exception e) {
                        //ignore
                        break;
                    }
                }
            }
        }

        if (StringUtils.isNotEmpty(userJsonStr)) {
            SSOCallback ssoCallBack = FilterManager.getSsoCallback();
            // Simple-format cookie JSON goes through BucSSOCookieUser, so both callback kinds end
            // in the same BucSSOUser type.
            if (ssoCallBack != null && ssoCallBack instanceof SimpleSSOCallback) {
                SimpleSSOUser simpleSSOUser = JSON.parseObject(userJsonStr, SimpleSSOUser.class);
                BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(simpleSSOUser);
                ssoUser = BucSSOCookieUser.convertToBucSSOUser(cookieUser);
            } else {
                BucSSOCookieUser cookieUser = JSON.parseObject(userJsonStr, BucSSOCookieUser.class);
                ssoUser = BucSSOCookieUser.convertToBucSSOUser(cookieUser);
            }
        }

        //取request中的SSO_TICKET_USER属性
        if (request.getAttribute("SSO_TICKET_USER") != null
            && request
            .getAttribute("SSO_TICKET_USER") instanceof TokenUserDTO) {
            // Unlike findUser, this attribute is checked even after a cookie user is found, and a
            // TokenUserDTO here replaces that user.
            TokenUserDTO dto = (TokenUserDTO)request
                .getAttribute("SSO_TICKET_USER");
            BucSSOCookieUser cookieUser = BucSSOCookieUser.convertFromSimpleSSOUser(dto.getUser());
            ssoUser = BucSSOCookieUser.convertToBucSSOUser(cookieUser);
        }

        return ssoUser;
    }

    /**
     * With getLocalInfo, the user kept for this thread answers when there is one; otherwise the
     * user is read from the request and kept.
     */
    public static BucSSOUser getBucSSOUser(HttpServletRequest request, boolean getLocalInfo)
        throws IOException, ServletException {
        // With getLocalInfo false, the cache is not read, but the fresh result still overwrites
        // it. A null result is stored too, so a later cached call reads the request again.
        BucSSOUser ssoUser = getLocalInfo ? LOCAL_BUC_SSO_USER.get() : null;
        if (ssoUser == null) {
            ssoUser = getBucSSOUser(request);
            LOCAL_BUC_SSO_USER.set(ssoUser);
        }
        return ssoUser;
    }

    /**
     * 清除LocalBUCUser信息
     */
    public static void removeLocalBucSSOUser() {
        // Drops this thread's cached user, so a later getBucSSOUser(request, true) on the same
        // thread reads the request again.
        LOCAL_BUC_SSO_USER.remove();
    }

    public static String getBucSSOUserLang(HttpServletRequest request) throws IOException, ServletException {
        String lang = "zh-CN";
        // When the attribute is missing, String.valueOf gives "null", which matches neither
        // language, so the language cookie is consulted.
        String contextLang = String.valueOf(request.getAttribute("BUC-SSO-LANG"));
        if (!"zh-CN".equalsIgnoreCase(contextLang)
            && !"en"
            .equalsIgnoreCase(contextLang)) {
            Cookie langCookie = CookieUtil.getCookie(FilterManager.getLanguageCookieName(), request);
            if (langCookie != null) {
                contextLang = langCookie.getValue();
            }
        }
        // Any value other than "en", ignoring case, gives "zh-CN"; for example, a cookie value of
        // "fr" yields "zh-CN".
        if (StringUtils.equalsIgnoreCase(contextLang, "en")) {
            lang = "en";
        }
        return lang;
    }

}
