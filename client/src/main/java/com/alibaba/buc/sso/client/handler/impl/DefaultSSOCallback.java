/*
 * Handles an older cookie scheme under the fixed name "USER_COOKIE". addCookie stores only the
 * encoded user name, checkCookie decodes the first cookie with that name and treats a non-empty
 * result as signed in, and removeCookie expires it. Every method uses path "/" and sets the domain
 * from BucSSOClientUtil only when that domain is non-blank, so all three address the same cookie.
 */
package com.alibaba.buc.sso.client.handler.impl;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.io.IOException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在sso的过程中添加对cookie的外部操作。比如在登录完成后往cookie里面记录很多内容，在退出的时候，把cookie相应删除掉，在心跳的时候检查cookie等等
 */
@Deprecated
public class DefaultSSOCallback extends SSOCallback {

    private static final String USER_COOKIE = "USER_COOKIE";
    private static final Logger log = LoggerFactory.getLogger(DefaultSSOCallback.class);

    /**
     * All three methods take the name from here, so a subclass that overrides it renames the
     * cookie everywhere at once.
     */
    public String getCookieName() {
        return USER_COOKIE;
    }

    @Override
    @Deprecated
    public void addCookie(String userName, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        // A null or empty user name sends no cookie.
        if (StringUtils.isNotEmpty(userName)) {

            Cookie c = new Cookie(getCookieName(), "");
            try {
                if (StringUtils.isNotBlank(BucSSOClientUtil.getSsoCookieDomain())) {
                    c.setDomain(BucSSOClientUtil.getSsoCookieDomain());
                }
                c.setValue(SSOEncodeUtil.encodeCookieText(userName));

            } catch (InvalidKeyException e) {
                log.error(e.getMessage(), e);
            } catch (IllegalBlockSizeException e) {
                log.error(e.getMessage(), e);
            } catch (BadPaddingException e) {
                log.error(e.getMessage(), e);
            }
            // If encoding threw, the value is still "" and the cookie is sent anyway with the full
            // max age. checkCookie later treats that empty value as not signed in.
            c.setMaxAge(BucSSOConstants.TOKEN_MAX_AGE);
            c.setPath("/");
            response.addCookie(c);
        }
    }

    @Override
    @Deprecated
    public boolean checkCookie(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        String value = null;
        Cookie[] cs = request.getCookies();
        // The servlet API returns null when the request has no cookies at all.
        if (cs == null) {
            return false;
        }
        for (Cookie c : cs) {
            if (getCookieName().equals(c.getName())) {
                try {
                    value = SSOEncodeUtil.decodeCookieText(c.getValue());

                } catch (InvalidKeyException e) {
                    log.error(e.getMessage(), e);
                } catch (IllegalBlockSizeException e) {
                    log.error(e.getMessage(), e);
                } catch (BadPaddingException e) {
                    log.error(e.getMessage(), e);
                    // cookie解码异常，需要清除cookie中对应的信息
                    c.setPath("/");
                    if (StringUtils.isNotBlank(BucSSOClientUtil.getSsoCookieDomain())) {
                        c.setDomain(BucSSOClientUtil.getSsoCookieDomain());
                    }
                    // Max age 0 on path "/" and addCookie's domain make the browser drop the
                    // undecodable cookie.
                    c.setMaxAge(0);
                    response.addCookie(c);
                }
                // Only the first cookie with a matching name is decoded, and any later duplicates
                // are ignored.
                break;
            }
        }
        // value stays null when no cookie matches or when decoding threw any of the caught
        // exceptions.
        if (StringUtils.isNotEmpty(value))
            return true;

        return false;
    }

    @Override
    @Deprecated
    public void removeCookie(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        // A null value with max age 0 tells the browser to delete the cookie. This works only
        // because the domain and path match those set in addCookie.
        Cookie c = new Cookie(getCookieName(), null);
        if (StringUtils.isNotBlank(BucSSOClientUtil.getSsoCookieDomain())) {
            c.setDomain(BucSSOClientUtil.getSsoCookieDomain());
        }
        c.setMaxAge(0);
        c.setPath("/");
        response.addCookie(c);
    }
}
