package com.alibaba.platform.buc.sso.common.tool;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * cookie 读写工具
 */
public class CookieUtil {

    public static void addCookie(String name, String value, int maxAge, String path, String domain,
                                 boolean httpOnly, HttpServletResponse response) {
        addCookie(name, value, maxAge, path, domain, httpOnly, false, response);
    }

    /**
     * The domain is set only when one is given; otherwise the browser scopes the cookie to the
     * current host.
     */
    public static void addCookie(String name, String value, int maxAge, String path, String domain,
                                 boolean httpOnly, boolean secure, HttpServletResponse response) {
        Cookie cookie = new Cookie(name, value);
        cookie.setMaxAge(maxAge);
        cookie.setPath(path);
        if (StringUtils.isNotBlank(domain)) {
            cookie.setDomain(domain);
        }
        cookie.setHttpOnly(httpOnly);
        cookie.setSecure(secure);
        response.addCookie(cookie);
    }

    /**
     * Path and domain must match those the cookie was added with, or the browser keeps it.
     */
    public static void removeCookie(String name, String path, String domain, HttpServletResponse response) {
        addCookie(name, null, 0, path, domain, true, response);
    }

    /**
     * The first cookie of that name, or null.
     */
    public static Cookie getCookie(String name, HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
            }
        }
        return null;
    }

    public static String getCookieValue(String name, HttpServletRequest request) {
        Cookie cookie = getCookie(name, request);
        return cookie != null ? cookie.getValue() : null;
    }
}
