/*
 * Every constructor and static method of BucSSOClientUtil does nothing but throw a
 * RuntimeException, so none of them returns a value, sets a cookie, writes a response or changes
 * any state. The message is built fresh at each call from the loader that
 * BucSSOClientUtil.class.getClassLoader() reports, and it says the class should be loaded by the
 * Pandora Container. The class has no fields and no static initializer, so loading and linking it
 * succeeds and the failure appears only when code first calls one of its members. The exception is
 * unchecked, so it passes through callers' catch blocks for the declared checked exceptions such
 * as ServletException, IOException, the javax.crypto exceptions or SSOException. The members share
 * no state and need no call order, because each one fails the same way no matter what ran before
 * it.
 */
package com.alibaba.buc.sso.client.util;

import com.alibaba.buc.sso.client.handler.SSOCallback;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.platform.buc.sso.common.SSOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 占位类：实际实现由 Pandora 容器加载，直接加载时所有成员均抛出异常
 */
public class BucSSOClientUtil {

    /**
     * This is the only constructor and it throws, so no instance can be created. A subclass cannot
     * be instantiated either, because its constructor must end up calling this one through
     * super().
     */
    public BucSSOClientUtil() {
    	// getClassLoader() returns null when the bootstrap loader defined the class, and string
    	// concatenation then puts the text null into the message. Otherwise the loader's
    	// toString() output appears there.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No version string is ever produced. The exception leaves before any return value exists, so
     * a caller that logs or compares the version never reaches that step.
     */
    public static String getClientVersion() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The server URL is not read from anywhere and no string comes back. Any expression that uses
     * the result stops at this call.
     */
    public static String getSsoServerUrl() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No application name is returned, not even null or an empty string. The caller sees only the
     * RuntimeException.
     */
    public static String getAppName() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The login URL is never produced. Code that would put this value into a redirect does not get
     * past the call.
     */
    public static String getSsoLoginUrl() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The same holds for the logout URL: the method throws before a value exists.
     */
    public static String getSsoLogoutUrl() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The token API address is never returned. Every call fails identically, however many times it
     * is repeated.
     */
    public static String getSsoTokenApi() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No array is returned, neither an empty one nor null, so a caller cannot loop over the
     * exclusions. A loop written against this result never runs its first iteration.
     */
    public static String[] getExclusions() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No Pattern array comes back, so a result from here cannot be passed on to
     * isExclusionMatched. That method throws anyway.
     */
    public static Pattern[] getExclusionPatterns() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The caller gets no callback object and not even null, so a null check on the result is never
     * reached.
     */
    public static SSOCallback getSsoCallback() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Neither true nor false is returned. A caller that uses this flag to switch a feature on or
     * off gets neither branch and takes the exception path instead.
     */
    public static boolean getSsoCheckEnable() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The time period is never produced as a string, so any parsing of it into a number is never
     * reached.
     */
    public static String getSsoCheckTimePeriod() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No local login URL is returned. The throw happens before any value is built.
     */
    public static String getLocalLoginUrl() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The method does not return false as a default. Availability can only be learned here by a
     * call that fails.
     */
    public static boolean getSsoAvailable() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
    
    /**
     * 单点种cookie时，domain参数
     */
    public static String getSsoCookieDomain() {
    	// No domain value is produced, so no cookie built from this call's result can exist.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 自定义返回页面的url
     */
    public static String getCustomLoginUrl() {
    	// The method returns no URL, including none stored by setCustomLoginUrl, because the class
    	// has no field to keep one in.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The class has no field to hold customLoginUrl, so the argument is not stored and a later
     * getCustomLoginUrl call still throws. Calling the setter first changes nothing about later
     * calls.
     */
    public static void setCustomLoginUrl(String customLoginUrl) {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Neither the patterns nor the url is examined. A null or empty array and a null url all lead
     * to the same exception as any other input, never to a NullPointerException or a false result.
     */
    public static boolean isExclusionMatched(Pattern[] exclusionPatterns, String url) {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Pattern.compile is never called here, so a malformed expression in exclusions never shows up
     * as PatternSyntaxException. The RuntimeException comes first whatever the array holds,
     * including null.
     */
    public static Pattern[] compilePatterns(String[] exclusions) {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The url argument is not recorded anywhere. Getters called afterwards still throw.
     */
    public static void updateClientVersionUrl(String url) {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Although the method declares ServletException, only the unchecked RuntimeException can leave
     * it, and no checking starts. A caller's catch for ServletException around this call does not
     * handle the failure.
     */
    public static void startSSOCheck() throws ServletException {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Nothing is refreshed. Calling this before or after startSSOCheck makes no difference, since
     * both throw.
     */
    public static void refreshSsoCheck() {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * cookie编码
     */
    public static String encodeCookie(String value)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
    	// No cipher or encoding step runs, so none of the four declared checked exceptions can
    	// occur. A null or empty value ends in the same RuntimeException.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * cookie解码
     */
    public static String decodeCookie(String value)
            throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
    	// No round trip with encodeCookie is possible, because both methods throw before value is
    	// transformed. The declared InvalidKeyException, IllegalBlockSizeException,
    	// BadPaddingException and UnsupportedEncodingException are never raised.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static boolean handleSSOLogin(String callbackUrl, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	// The response is left untouched: no redirect, header, cookie or body is written, and no
    	// boolean outcome reaches the caller. callbackUrl and request make no difference to that.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static boolean handleBucSsoToken(String token, String error, HttpServletRequest request,
                                            HttpServletResponse response) throws ServletException, IOException {
    	// A null token, a present error, or both lead to the same exception. Neither string
    	// affects what happens.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static void handleSSOLogout(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	// The session and its cookies are not touched. The declared ServletException and
    	// IOException never occur, only the RuntimeException.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static String builderRedirectSso(String appName, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
    	// No redirect string is built from appName or the request, and nothing is sent on the
    	// response.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No comparison takes place. Since neither requestType nor contentType is dereferenced, null
     * arguments cannot cause a NullPointerException here; the RuntimeException is the only
     * outcome.
     */
    public static boolean checkIsJsonType(String requestType, String contentType) {
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static boolean checkJsonRequestNeedRedirect(String callbackUrl, HttpServletRequest request,
                                                HttpServletResponse response) throws IOException {
    	// No decision about redirecting is made and nothing is written to the response.
    	// IOException is declared but cannot arise from this body.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static boolean buildJsonBackContent(HttpServletRequest request, HttpServletResponse response) throws IOException {

    	// No JSON content is written to the response, and the boolean result never reaches the
    	// caller.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static String getFullUrl(HttpServletRequest request) {

    	// No URL is assembled from the request's scheme, host, path or query. The request is not
    	// read.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static String getBucSsoTicket(HttpServletRequest request) {

    	// No ticket is looked up in parameters or cookies, and neither a value nor null is
    	// returned.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static String getRequestParameter(HttpServletRequest request, String parameter) {

    	// The parameter is not read from the request. A null request or null name gives the same
    	// exception.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static void changeLang(HttpServletRequest request, HttpServletResponse response, String lang) {

    	// No language cookie or redirect is set on the response for lang.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static String getChangeLangUrl(String lang) {

    	// No URL is built for lang, whatever value it holds.
    	throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

	/**
	 * No thread is created or started, so nothing keeps running in the background after this call
	 * fails.
	 */
	public static void startPullConfThread() {

		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * The method does not return a default of false. Callers cannot read the flag at all.
	 */
	public static boolean isCorpCheckEnable() {
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * requestLine is not split or parsed, and no map is built, empty or otherwise.
	 */
	public static Map<String, String> getRequestParamAndValue(String requestLine) {
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * Neither the request's scheme nor its headers are consulted, and the method returns neither
	 * true nor false.
	 */
	public static boolean isSecure(HttpServletRequest req) {
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * 设置根域名下的langcookie
	 */
	public static void handleLangRootDomainCookie(String lang, int maxAge, String rootDomain, boolean isSecure,
                                                  boolean httponly, HttpServletRequest request, HttpServletResponse response) {
		// No Cookie object is created or added to the response, whatever lang, maxAge, rootDomain
		// or the secure and httponly flags hold. A negative or zero maxAge changes nothing.
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * 设置根域下的empid cookie
	 */
	public static void handleEmpIdRootDomainCookie(String empId, int maxAge,
			String rootDomain, boolean isSecure, boolean httponly,
			HttpServletRequest request, HttpServletResponse response) {
		// empId is not written into any cookie. The domain, lifetime and flag arguments have no
		// effect, because the method throws before using them.
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * 设置当前域下的HeartBeatSSOToken
	 */
	public static void handleSSOTokenCookie(String key, String value,
			long createTimeStamp, int maxAge, String rootDomain, String currentDomain,
			boolean isSecure, boolean httpOnly, HttpServletResponse response) throws SSOException {
		// SSOException is declared but only the RuntimeException can leave this method.
		// createTimeStamp, both domains and the key-value pair never reach a cookie on the
		// response.
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}

	/**
	 * 获取heartbeatsso cookie
	 */
	public static HeartBeatSSOToken decodeHeartBeatSSOToken(Cookie cookie) throws SSOException {
		// The cookie is not read. A null cookie, or one whose value cannot be decoded, produces
		// this RuntimeException rather than SSOException, and no token object is returned.
		throw new RuntimeException("com.alibaba.buc.sso.client.util.BucSSOClientUtil was loaded by "
                + BucSSOClientUtil.class.getClassLoader() + ", it should be loaded by Pandora Container."
                + " Can not load this fake sdk class. please refer to http://wiki.internal.example/middleware-container/pandora-boot/wikis/faq for the solution.");
	}
}
