/*
 * Drives SSOFilter and SSOHavanaFilter end to end through FilterHarness: each test starts a filter
 * with init parameters, sends HTTP requests carrying a chosen cookie map, and checks the status,
 * redirect location, body and cookies of the returned Reply. Tokens, one-time tickets, reported
 * versions and log records come from the SSO server the harness exposes. FilterManager keeps
 * static state filled in by filter init, so tests read it after start, and the After method stops
 * the app and restores SSO availability before the next test runs.
 */
package com.alibaba.buc.sso.client.filter;

import static com.alibaba.buc.sso.client.filter.FilterHarness.call;
import static com.alibaba.buc.sso.client.filter.FilterHarness.get;
import static com.alibaba.buc.sso.client.filter.FilterHarness.kept;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.buc.sso.client.filter.FilterHarness.Reply;
import com.alibaba.buc.sso.client.handler.impl.DefaultSSOCallback;
import com.alibaba.buc.sso.client.handler.impl.SimpleSSOCallback;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.FilterManager;
import com.alibaba.buc.sso.client.vo.HeartBeatSSOToken;
import com.alibaba.buc.sso.server.SSOServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.platform.buc.sso.common.constants.BucSSOConstants;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Test;

/**
 * SSOFilter and SSOHavanaFilter in Jetty, signing in through the stand-in SSO server.
 */
public class SSOFilterTest {

    /**
     * JUnit builds a new test instance per test method, so each test gets its own harness, but
     * FilterManager state is static and outlives it.
     */
    private final FilterHarness app = new FilterHarness();

    @After
    public void stop() throws Exception {
        app.stop();
        // The SSO-check test lets the background check flip this flag to false; without the reset,
        // later tests in the same JVM would see the server as unavailable.
        FilterManager.setSsoAvailable(true);
    }

    /**
     * A fresh mutable map each call, so no test sees cookies another one added.
     */
    private static Map<String, String> noCookies() {
        return new HashMap<String, String>();
    }

    /**
     * Starts SSOFilter with the daily parameters, signs in through the server and returns the
     * cookies the sign-in reply set, as a map that tests then change.
     */
    private Map<String, String> signedIn() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        return kept(app.signIn("alice"));
    }

    /** The V2 token cookie of a signed-in browser, rewritten with another heartbeat time. */
    private static String heartbeatCookie(Map<String, String> cookies, long lastHeartBeatTime) throws Exception {
        // Decodes the signed-in V2 cookie to recover its SSO token, then re-encodes the same token
        // with the given heartbeat time, so tests can age the heartbeat without touching the
        // server.
        String token = BucSSOClientUtil.decodeHeartBeatSSOToken(new Cookie("demo_SSO_TOKEN_V2",
            cookies.get("demo_SSO_TOKEN_V2"))).getSsoToken();
        return BucSSOClientUtil.encodeCookie(JSON.toJSONString(new HeartBeatSSOToken(token, lastHeartBeatTime)));
    }

    /**
     * Init must fetch the app configuration from the server and report the client version back;
     * both sides are checked here, and 600 * 1000 is a heartbeat of 600000 ms.
     */
    @Test
    public void initPullsTheAppConfigAndReportsTheClientVersion() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        assertEquals("demo", FilterManager.getAppName());
        assertEquals("demo-client-key", FilterManager.getClientKey());
        assertEquals("http://127.0.0.1/ssoLogin.htm", FilterManager.getSsoLoginUrl());
        assertEquals(600 * 1000, BucSSOConstants.HEART_BEAT_TIME);
        assertEquals("1.0.0", FilterManager.getClientVersion());
        assertEquals("1.0.0", FilterHarness.ssoServer().reportedVersion("demo"));
    }

    @Test
    public void aVisitorWithoutALoginIsSentToTheSSOLogin() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        Reply reply = get(app.base + "/page?a=1", noCookies());
        assertEquals(302, reply.status);
        // BACK_URL is the full request URL with its query, URL-encoded; CONTEXT_PATH is the
        // encoded context path of the app.
        assertEquals("http://127.0.0.1/ssoLogin.htm?APP_NAME=demo&BACK_URL="
            + URLEncoder.encode(app.base + "/page?a=1", "UTF-8") + "&CONTEXT_PATH=%2Fapp", reply.location);

        // JSON and JSONP requests get a body instead of a redirect: a JSON object whose content is
        // false, and a call of the JSONP callback.
        assertTrue(get(app.base + "/list.json", noCookies()).body.startsWith("{\"content\":false"));
        assertTrue(get(app.base + "/list.jsonp", noCookies()).body.startsWith("onJSONPCallback("));

        // With the X-Redirector header, the HeaderRedirector provider takes the redirect and
        // answers 401 in place of the 302.
        reply = call("GET", app.base + "/page", noCookies(), "X-Redirector", "on");
        assertEquals(401, reply.status);
    }

    @Test
    public void sendBucSSOTokenSignsInAndGoesBack() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        Reply reply = app.signIn("alice");
        assertEquals(302, reply.status);
        assertEquals(app.base + "/page", reply.location);
        assertTrue(reply.cookies.keySet().containsAll(Arrays.asList("demo_USER_COOKIE", "demo_SSO_TOKEN",
            "SSO_LANG", "demo_LAST_HEART_BEAT_TIME", "demo_SSO_TOKEN_V2")));
        assertEquals("zh-CN", reply.cookies.get("SSO_LANG").getValue());

        // A valid token with a BACK_URL on another host must land on the error page with id 1401
        // and set no cookies at all.
        String token = FilterHarness.ssoServer().getService().issueToken("alice", "demo", null);
        reply = get(app.base + "/sendBucSSOToken?SSO_TOKEN=" + token + "&BACK_URL="
            + URLEncoder.encode("http://other.localhost/page", "UTF-8"), noCookies());
        assertTrue(reply.location, reply.location.startsWith("http://127.0.0.1/error.htm?id=1401&msg="));
        assertTrue(reply.cookies.isEmpty());
    }

    @Test
    public void aSignedInRequestPassesAndItsTokenIsRenewedAfterTheHeartbeat() throws Exception {
        Map<String, String> cookies = signedIn();
        Reply reply = get(app.base + "/page", cookies);
        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.body.startsWith("user=alice lang=zh-CN"));
        assertFalse(reply.cookies.containsKey("demo_SSO_TOKEN_V2"));

        // A heartbeat one second older than HEART_BEAT_TIME forces a renewal, so the reply must
        // carry a new V2 cookie stamped at or after the request time; the first request, with a
        // fresh heartbeat, set none.
        cookies.put("demo_SSO_TOKEN_V2", heartbeatCookie(cookies, System.currentTimeMillis() - BucSSOConstants.HEART_BEAT_TIME - 1000));
        long before = System.currentTimeMillis();
        reply = get(app.base + "/page", cookies);
        assertEquals(200, reply.status);
        HeartBeatSSOToken renewed = BucSSOClientUtil.decodeHeartBeatSSOToken(
            new Cookie("demo_SSO_TOKEN_V2", reply.cookies.get("demo_SSO_TOKEN_V2").getValue()));
        assertTrue(renewed.getLastHeartBeatTime() >= before);
    }

    @Test
    public void anUnreadableTokenCookieIsRemovedAndTheUserSentToLogout() throws Exception {
        Map<String, String> cookies = signedIn();
        // A value that does not decode as a token cookie: the filter sends the browser to the
        // logout URL and expires the cookie with max age 0.
        cookies.put("demo_SSO_TOKEN_V2", "0123abcd");
        Reply reply = get(app.base + "/page", cookies);
        assertEquals("http://127.0.0.1/ssoLogout.htm", reply.location);
        assertEquals(0, reply.cookies.get("demo_SSO_TOKEN_V2").getMaxAge());
    }

    @Test
    public void aOneTimeTicketSignsInOnce() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        // The ticket is issued for the harness APP_CODE; the first use signs the user in and sets
        // the V2 cookie, and the test requires the second use of the same ticket to end in a
        // redirect.
        String ticket = FilterHarness.ssoServer().getService().generateSsoTicket("", FilterHarness.APP_CODE, null, "bob").getModel();
        Reply reply = get(app.base + "/page?SSO_TICKET=" + ticket, noCookies());
        assertEquals(200, reply.status);
        assertTrue(reply.body, reply.body.startsWith("user=bob"));
        assertTrue(reply.cookies.containsKey("demo_SSO_TOKEN_V2"));
        assertEquals(302, get(app.base + "/page?SSO_TICKET=" + ticket, noCookies()).status);
    }

    @Test
    public void theHeartbeatTokenRecoversTheUserAfterTheConfiguredInterval() throws Exception {
        Map<String, String> signedIn = signedIn();
        // Worked case for the 60000 ms recover interval: a heartbeat 30000 ms old is inside it and
        // gets a 302, one 61000 ms old is past it and the user is recovered with a new user
        // cookie.
        assertEquals(60000, FilterManager.getRecoverUserInterval());
        Map<String, String> cookies = new HashMap<String, String>();
        // Only the V2 cookie is sent, so the user can come back only through the heartbeat token.
        cookies.put("demo_SSO_TOKEN_V2", heartbeatCookie(signedIn, System.currentTimeMillis() - 30000));
        assertEquals(302, get(app.base + "/page", cookies).status);

        cookies.put("demo_SSO_TOKEN_V2", heartbeatCookie(signedIn, System.currentTimeMillis() - 61000));
        Reply reply = get(app.base + "/page", cookies);
        assertEquals(200, reply.status);
        assertTrue(reply.cookies.containsKey("demo_USER_COOKIE"));
    }

    @Test
    public void logoutClearsTheCookiesAndRefreshSetsTheLanguage() throws Exception {
        Map<String, String> cookies = signedIn();
        // The refresh endpoint rewrites SSO_LANG; merging its cookies into the map makes the next
        // page show the new language.
        Reply reply = get(app.base + "/bucSSORefresh?var=lang&value=en", cookies);
        assertEquals("en", reply.cookies.get("SSO_LANG").getValue());
        cookies.putAll(kept(reply));
        assertTrue(get(app.base + "/page", cookies).body.startsWith("user=alice lang=en"));

        reply = get(app.base + "/bucSSOLogout", cookies);
        // Logout expires these four cookies; SSO_LANG is not among those checked.
        for (String name : new String[]{"demo_USER_COOKIE", "demo_SSO_TOKEN", "demo_LAST_HEART_BEAT_TIME", "demo_SSO_TOKEN_V2"}) {
            assertEquals(name, 0, reply.cookies.get(name).getMaxAge());
        }
    }

    @Test
    public void excludedPathsOptionsAndExcludedMethodsPassWithoutALogin() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        // Excluded paths, a CSS file, OPTIONS and HEAD pass with 200 without a login, while POST
        // is not excluded and is redirected with 302.
        assertEquals(200, get(app.base + "/static/app.js", noCookies()).status);
        assertEquals(200, get(app.base + "/site.css", noCookies()).status);
        assertEquals(200, call("OPTIONS", app.base + "/page", noCookies()).status);
        assertEquals(200, call("HEAD", app.base + "/page", noCookies()).status);
        assertEquals(302, call("POST", app.base + "/page", noCookies()).status);
    }

    @Test
    public void withTheSSOCheckOnAndTheServerDownAVisitorGoesToTheLocalLogin() throws Exception {
        Map<String, String> params = FilterHarness.localParams();
        params.put("SSO_CHECK_ENABLE", "true");
        params.put("SSO_CHECK_URL", "http://127.0.0.1:9/available.json");
        params.put("SSO_CHECK_TIME_PERIOD", "3600000");
        params.put("LOCAL_LOGIN_URL", "/app/local-login");
        app.start(new SSOFilter(), params);
        // Waits up to 50 polls of 100 ms, five seconds in all, for the background check to mark
        // the SSO server unavailable.
        for (int i = 0; i < 50 && FilterManager.getSsoAvailable(); i++) {
            Thread.sleep(100);
        }
        String location = get(app.base + "/page?a=1", noCookies()).location;
        // The local login URL keeps the query string of the original request.
        assertTrue(location, location.endsWith("/app/local-login?a=1"));
    }

    @Test
    public void simpleUserUtilGivesTheUserAndATicketTheServerAccepts() throws Exception {
        Map<String, String> cookies = signedIn();
        String body = get(app.base + "/page", cookies).body;
        // The page body ends with the ticket after the marker, and the server must map that ticket
        // back to the signed-in account.
        String ticket = body.substring(body.indexOf("ticket=") + "ticket=".length());
        assertNotEquals("", ticket);
        assertEquals("alice", FilterHarness.ssoServer().getService().getInfoForAuthCode(ticket).getModel().getAccount());
    }

    @Test
    public void theCallbackClassChoosesHowTheUserIsKept() throws Exception {
        Map<String, String> params = FilterHarness.localParams();
        params.put("SSO_CALLBACK_CLASS", SimpleSSOCallback.class.getName());
        app.start(new SSOFilter(), params);
        assertTrue(FilterManager.getSsoCallback() instanceof SimpleSSOCallback);
        Map<String, String> cookies = kept(app.signIn("alice"));
        assertTrue(get(app.base + "/page", cookies).body.startsWith("user=alice"));
        // Stopped before the second start so the harness runs one filter at a time.
        app.stop();

        params.put("SSO_CALLBACK_CLASS", DefaultSSOCallback.class.getName());
        app.start(new SSOFilter(), params);
        assertTrue(FilterManager.getSsoCallback() instanceof DefaultSSOCallback);
        cookies = kept(app.signIn("alice"));
        // DefaultSSOCallback writes its user cookie under a name without the app prefix.
        assertTrue(cookies.containsKey("USER_COOKIE"));
        assertEquals(200, get(app.base + "/page", cookies).status);
    }

    @Test
    public void checkBucSSOAnswersTheClientState() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        // Compared as an exact string, so the key order of the JSON is part of the check.
        assertEquals("{\"clientVersion\":\"1.0.0\",\"appName\":\"demo\",\"ssoAvailable\":true}",
            get(app.base + "/checkBucSSO", noCookies()).body);
    }

    @Test
    public void eachFilteredRequestIsLoggedToTheLogStore() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        // System.nanoTime makes the marker unique, so a record left by another test cannot match.
        String marker = "logged=" + System.nanoTime();
        get(app.base + "/page?" + marker, noCookies());
        SSOServer server = FilterHarness.ssoServer();
        // Log delivery runs apart from the request, so this polls up to 100 times at 100 ms, ten
        // seconds in all, before failing.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> records = server.logRecords("access-log-daily");
            for (Map<String, Object> record : records) {
                if (marker.equals(record.get("getParam"))) {
                    assertEquals("demo", record.get("appName"));
                    assertEquals("sso-client-log", record.get("project"));
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("the record did not reach the log store");
    }

    @Test
    public void havanaFilterSignsInThroughHavanaLogin() throws Exception {
        Map<String, String> params = FilterHarness.dailyParams();
        params.put("APP_NAME", "demo");
        params.put("SSO_SERVER_URL", "http://127.0.0.1");
        app.start(new SSOHavanaFilter(), params);
        String back = URLEncoder.encode(app.base + "/page?a=1&b=2", "UTF-8");
        Reply reply = get(app.base + "/sendBucSSOToken?SSO_TOKEN="
            + FilterHarness.ssoServer().getService().issueToken("alice", "demo", null) + "&BACK_URL=" + back, noCookies());
        // The Havana filter sends the token to havanaLogin with LOGIN_SITE=0 and passes the
        // encoded back URL on as TARGET_URL.
        assertEquals("http://127.0.0.1/havanaLogin.htm?LOGIN_SITE=0&APP_NAME=demo&TARGET_URL=" + back, reply.location);
        // Following that redirect returns the browser to the original page, and the cookies of the
        // first reply alone sign the user in.
        assertEquals(app.base + "/page?a=1&b=2", get(reply.location, noCookies()).location);
        assertTrue(get(app.base + "/page", kept(reply)).body.startsWith("user=alice"));
    }

    @Test
    public void havanaFilterConfiguredBySettersKeepsTheirAppNameAndServer() throws Exception {
        SSOHavanaFilter filter = new SSOHavanaFilter();
        // The setters run after setInitParams and the app starts with empty init parameters, so
        // the sign-in URL must carry the app name and server from the setters.
        filter.setInitParams(FilterHarness.dailyParams());
        filter.setAppName("demo");
        filter.setSsoServerUrl("http://127.0.0.1");
        app.start(filter, new HashMap<String, String>());
        assertTrue(app.signIn("alice").location.startsWith("http://127.0.0.1/havanaLogin.htm?LOGIN_SITE=0&APP_NAME=demo&"));
    }

    @Test
    public void aTokenOfAnotherAppAndAnEmptySendBucSSOTokenSignNobodyIn() throws Exception {
        app.start(new SSOFilter(), FilterHarness.dailyParams());
        // A token issued for another app gives error id 1402 and no user cookie; sendBucSSOToken
        // with no parameters answers 200 and sets no cookies.
        String token = FilterHarness.ssoServer().getService().issueToken("alice", "other", null);
        Reply reply = get(app.base + "/sendBucSSOToken?SSO_TOKEN=" + token + "&BACK_URL="
            + URLEncoder.encode(app.base + "/page", "UTF-8"), noCookies());
        assertTrue(reply.location, reply.location.startsWith("http://127.0.0.1/error.htm?id=1402&msg="));
        assertFalse(reply.cookies.containsKey("demo_USER_COOKIE"));

        reply = get(app.base + "/sendBucSSOToken", noCookies());
        assertEquals(200, reply.status);
        assertTrue(reply.cookies.isEmpty());
    }

    @Test
    public void anAppCodeTheServerDoesNotKnowFailsInit() {
        Map<String, String> params = FilterHarness.dailyParams();
        params.put("APP_CODE", "unknown-app-code");
        try {
            // Calls init directly, outside the harness, so the failure comes from fetching the app
            // config for an unknown app code.
            new SSOFilter().init(configOf(params));
            fail("init passed without a config");
        } catch (ServletException expected) {
            assertTrue(expected.getMessage().contains("getAppConf fail"));
        }
    }

    /**
     * A minimal FilterConfig whose init parameters come from the map; it has the name SSOFilter
     * and supplies no servlet context.
     */
    private static FilterConfig configOf(final Map<String, String> params) {
        return new FilterConfig() {
            public String getFilterName() {
                return "SSOFilter";
            }

            public ServletContext getServletContext() {
                return null;
            }

            public String getInitParameter(String name) {
                return params.get(name);
            }

            public java.util.Enumeration<String> getInitParameterNames() {
                return java.util.Collections.enumeration(params.keySet());
            }
        };
    }
}
