/*
 * Each member, the constructor included, only throws a RuntimeException saying the class was
 * loaded by the wrong class loader and naming that loader. No request is read and no user is
 * looked up. The declared IOException and ServletException are never thrown. No state is held, so
 * call order does not matter.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class SimpleUserUtil {

    /**
     * Throwing here blocks instantiation. The loader is string-concatenated, so its toString shows
     * in the message, or "null" if the bootstrap loader loaded the class.
     */
    public SimpleUserUtil() {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The request is never inspected, so a null or valid request both end in the RuntimeException
     * and no SimpleSSOUser is returned.
     */
    public static SimpleSSOUser findUser(HttpServletRequest req) throws IOException, ServletException {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Both getBucSSOUser overloads throw before touching req or getLocalInfo, so the flag changes
     * nothing.
     */
    public static BucSSOUser getBucSSOUser(HttpServletRequest req) throws IOException, ServletException {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static BucSSOUser getBucSSOUser(HttpServletRequest req, boolean getLocalInfo) throws IOException, ServletException {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 清除LocalBUCUser信息
     */
    public static void removeLocalBucSSOUser(){
        // Nothing is cleared. If this is called from a finally block, its exception replaces any
        // exception already pending.
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The throw comes first whatever req holds, so no language string is returned.
     */
    public static String getBucSSOUserLang(HttpServletRequest req) throws IOException, ServletException {
        throw new RuntimeException("com.alibaba.buc.sso.client.util.SimpleUserUtil was loaded by "
                + SimpleUserUtil.class.getClassLoader() + ", it should be loaded by Pandora Container. "
                + "Can not load this fake sdk class. please refer to http://git.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

}
