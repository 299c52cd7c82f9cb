/*
 * Checks that each SSO callback and the heartbeat token helper write cookies that read back into
 * the same user or token, and that altered cookies are refused. A proxied response collects every
 * added cookie into a list, and proxied requests built over that list hand the cookies back, so
 * one response feeds the next request without a servlet container. FilterManager gets an app name
 * and a cipher pair before each test, and the local user and callback are cleared after it.
 */
package com.alibaba.buc.sso.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.buc.sso.client.handler.impl.BucSSOCallBack;
import com.alibaba.buc.sso.client.handler.impl.DefaultSSOCallback;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.client.vo.BucSSOUser;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.platform.buc.sso.common.SSOException;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user and heartbeat cookies, written to one response and read back from the next request.
 */
public class UserCookieTest {

    /**
     * Shared by the response proxy, which appends, and by requests built over it, which read it
     * live.
     */
    private final List<Cookie> written = new ArrayList<Cookie>();
    /**
     * Records addCookie calls; boolean methods return false because a null from a proxy for a
     * primitive return type throws NullPointerException.
     */
    private final HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> {
            if (method.getName().equals("addCookie")) {
                written.add((Cookie) args[0]);
            }
            return method.getReturnType() == boolean.class ? false : null;
        });

    /**
     * The cookie array is taken from the list at each getCookies call, and each request keeps its
     * own attribute map, so attributes set on one request are never seen by another.
     */
    private static HttpServletRequest requestWith(List<Cookie> cookies) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(UserCookieTest.class.getClassLoader(),
            new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getCookies":
                        return cookies.toArray(new Cookie[0]);
                    case "getScheme":
                        return "http";
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        return attributes.put((String) args[0], args[1]);
                    default:
                        return null;
                }
            });
    }

    /**
     * Distinct values in every field, so each one can be checked after the round trip.
     */
    private static SimpleSSOUser alice() {
        SimpleSSOUser user = new SimpleSSOUser();
        user.setId(7);
        user.setAccount("alice");
        user.setEmpId("0007");
        user.setSiteLanguage("en");
        user.setNamespace("buc");
        user.setRealmId("r1");
        return user;
    }

    @Before
    public void configure() {
        FilterManager.setAppName("demo");
        // Encrypt and decrypt ciphers built from the same key, so cookies written here can be read
        // back.
        FilterManager.setClientCookieEncryptCipher(SSOEncodeUtil.getCipher("client-key", true));
        FilterManager.setClientCookieDecryptCipher(SSOEncodeUtil.getCipher("client-key", false));
    }

    @After
    public void forget() {
        // Clears the user held outside the request, which otherwise stays visible to later tests.
        SimpleUserUtil.removeLocalBucSSOUser();
        FilterManager.setSsoCallback(null);
    }

    @Test
    public void bucCallbackCookieGivesTheUserBack() throws Exception {
        BucSSOCallBack callback = new BucSSOCallBack();
        FilterManager.setSsoCallback(callback);
        callback.addUser(alice(), "umid-1", requestWith(written), response);
        // The cookie name carries the app name set in the Before method as its prefix.
        assertEquals("demo_USER_COOKIE", written.get(0).getName());

        HttpServletRequest next = requestWith(written);
        assertTrue(callback.checkUser(next, response));
        SimpleSSOUser found = SimpleUserUtil.findUser(next);
        assertEquals(7, found.getId());
        assertEquals("alice", found.getAccount());
        assertEquals("0007", found.getEmpId());
        assertEquals("r1", found.getRealmId());
        BucSSOUser bucUser = SimpleUserUtil.getBucSSOUser(next, true);
        assertEquals("umid-1", bucUser.getUmid());
        assertEquals("en", bucUser.getSiteLanguage());

        // With the flag true the user is still found without any cookie, from the value checkUser
        // stored; with false it is null, and after removeLocalBucSSOUser it is null either way.
        HttpServletRequest withoutCookie = requestWith(new ArrayList<Cookie>());
        assertEquals("alice", SimpleUserUtil.getBucSSOUser(withoutCookie, true).getAccount());
        assertNull(SimpleUserUtil.getBucSSOUser(withoutCookie, false));
        SimpleUserUtil.removeLocalBucSSOUser();
        assertNull(SimpleUserUtil.getBucSSOUser(withoutCookie, true));
    }

    @Test
    public void simpleCallbackCookieHoldsTheUserJson() throws Exception {
        SimpleSSOCallback callback = new SimpleSSOCallback();
        FilterManager.setSsoCallback(callback);
        callback.addUser(alice(), "umid-1", requestWith(written), response);
        // SimpleSSOCallback uses the same cookie name as BucSSOCallBack, but the decoded value is
        // the user as JSON.
        assertEquals(BucSSOCallBack.getUserCookieName(), written.get(0).getName());
        assertTrue(BucSSOClientUtil.decodeCookie(written.get(0).getValue()).contains("\"account\":\"alice\""));

        HttpServletRequest next = requestWith(written);
        assertTrue(callback.checkUser(next, response));
        assertEquals("alice", SimpleUserUtil.findUser(next).getAccount());
        assertEquals("0007", SimpleUserUtil.getBucSSOUser(next).getEmpId());
    }

    @Test
    public void defaultCallbackKeepsTheAccountAndDropsATamperedCookie() throws Exception {
        // Not registered with FilterManager; its cookie holds only the account text under
        // USER_COOKIE.
        DefaultSSOCallback callback = new DefaultSSOCallback();
        callback.addUser(alice(), "umid-1", requestWith(written), response);
        Cookie cookie = written.get(0);
        assertEquals("USER_COOKIE", cookie.getName());
        assertEquals("alice", SSOEncodeUtil.decodeCookieText(cookie.getValue()));
        assertTrue(callback.checkUser(requestWith(written), response));

        written.clear();
        List<Cookie> tampered = new ArrayList<Cookie>();
        // Reversing the value stands for tampering: checkUser must refuse it and expire the cookie
        // in the same call.
        tampered.add(new Cookie("USER_COOKIE", new StringBuilder(cookie.getValue()).reverse().toString()));
        assertFalse(callback.checkUser(requestWith(tampered), response));
        assertEquals(0, written.get(0).getMaxAge());

        written.clear();
        // removeUser expires the cookie even when its value cannot be read.
        callback.removeUser(requestWith(tampered), response);
        assertEquals("USER_COOKIE", written.get(0).getName());
        assertEquals(0, written.get(0).getMaxAge());
    }

    @Test
    public void heartbeatTokenCookieGivesTheTokenBackAndRefusesATamperedOne() throws Exception {
        TokenUserDTO dto = new TokenUserDTO();
        dto.setToken("token-1");
        long before = System.currentTimeMillis();
        // The V2 cookie is the first one written, and its heartbeat time is taken at write time,
        // so it is at or after before.
        BucSSOClientUtil.handleLoginCookies(dto, requestWith(written), response);
        assertEquals("demo_SSO_TOKEN_V2", written.get(0).getName());

        HeartBeatSSOToken token = BucSSOClientUtil.getHeartBeatSSOToken(requestWith(written));
        assertEquals("token-1", token.getSsoToken());
        assertTrue(token.getLastHeartBeatTime() >= before);
        assertNull(BucSSOClientUtil.getHeartBeatSSOToken(requestWith(new ArrayList<Cookie>())));

        String value = written.get(0).getValue();
        try {
            // Changing the last two characters must make decoding throw SSOException rather than
            // return a token.
            BucSSOClientUtil.decodeHeartBeatSSOToken(new Cookie("demo_SSO_TOKEN_V2", value.substring(0, value.length() - 2) + "00"));
            fail("a tampered cookie was read");
        } catch (SSOException expected) {
        }
    }
}
