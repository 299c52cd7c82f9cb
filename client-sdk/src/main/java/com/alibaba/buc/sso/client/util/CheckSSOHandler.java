/*
 * CheckSSOHandler has one constructor and one static method, and both throw a RuntimeException
 * whose message names the loader reported by CheckSSOHandler.class.getClassLoader() and says the
 * class should be loaded by the Pandora Container. There is no state, so the first call fails the
 * same way as every later one.
 */
package com.alibaba.buc.sso.client.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 占位类：实际实现由 Pandora 容器加载，直接加载时所有成员均抛出异常
 */
public class CheckSSOHandler {

	/**
	 * This is the only constructor, so neither direct construction nor instantiating a subclass
	 * can succeed.
	 */
	public CheckSSOHandler() {
		throw new RuntimeException("com.alibaba.buc.sso.client.util.CheckSSOHandler was loaded by "
                + CheckSSOHandler.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * request, response and fullUrl are never read. The method neither passes nor blocks the
	 * request; it only throws.
	 */
	public static boolean checkBucSSO(HttpServletRequest request, HttpServletResponse response, String fullUrl) {
		// The exception is unchecked, so callers need no catch clause to compile. It propagates to
		// whatever encloses the call unless caught there.
		throw new RuntimeException("com.alibaba.buc.sso.client.util.CheckSSOHandler was loaded by "
                + CheckSSOHandler.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}
}
