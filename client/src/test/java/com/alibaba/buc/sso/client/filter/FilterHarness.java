package com.alibaba.buc.sso.client.filter;

import com.alibaba.buc.sso.client.conf.PullConfUtil;
import com.alibaba.buc.sso.client.util.BucSSOClientUtil;
import com.alibaba.buc.sso.client.util.SimpleUserUtil;
import com.alibaba.buc.sso.server.SSOServer;
import com.alibaba.buc.sso.server.StandInSSOService;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Runs a filter in embedded Jetty under /app, in front of a page that prints what SimpleUserUtil
 * and BucSSOClientUtil give, against the stand-in SSO server on port 80 of this machine.
 */
class FilterHarness {

    static final String APP_CODE = "demo-app-code";

    /**
     * Static, so every harness instance shares it; it is created on first use and nothing here
     * stops it.
     */
    private static SSOServer ssoServer;

    private Server jetty;
    /**
     * Set only at the end of start, with the port Jetty chose plus /app; it is null before start.
     */
    String base;

    /**
     * Synchronized so that concurrent callers create and start just one server; later calls return
     * the running one.
     */
    static synchronized SSOServer ssoServer() throws IOException {
        if (ssoServer == null) {
            ssoServer = new SSOServer("http://127.0.0.1", 80, new StandInSSOService(null));
            ssoServer.start();
        }
        return ssoServer;
    }

    /** The init params of the demo app in the daily environment, which pulls its config from the stand-in. */
    static Map<String, String> dailyParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("LOGIN_ENV", "daily");
        params.put("APP_CODE", APP_CODE);
        return params;
    }

    /** Without LOGIN_ENV, the init params themselves are sent as the local config and laid over the app's. */
    static Map<String, String> localParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("SSO_SERVER_URL", "https://login-test.corp.example");
        params.put("APP_CODE", APP_CODE);
        return params;
    }

    void start(Filter filter, Map<String, String> initParams) throws Exception {
        // The SSO server must be up before jetty.start() initialises the filter, because with
        // dailyParams the filter pulls its config from it.
        ssoServer();
        jetty = new Server();
        // No port is set, so Jetty binds a free one; it can be read only after start, as happens
        // at the end of this method.
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        jetty.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/app");
        FilterHolder holder = new FilterHolder(filter);
        holder.setInitParameters(initParams);
        // REQUEST only, so forwarded or included dispatches skip the filter.
        context.addFilter(holder, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
                try {
                    SimpleSSOUser user = SimpleUserUtil.findUser(request);
                    response.getWriter().print("user=" + (user != null ? user.getAccount() : null)
                        + " lang=" + SimpleUserUtil.getBucSSOUserLang(request)
                        + " ticket=" + BucSSOClientUtil.getBucSsoTicket(request));
                } catch (javax.servlet.ServletException e) {
                    // This override declares only IOException, so a ServletException from the
                    // utilities is wrapped.
                    throw new IOException(e);
                }
            }
        }), "/*");
        jetty.setHandler(context);
        jetty.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
    }

    void stop() throws Exception {
        // The null check lets stop run even if start failed before Jetty was created, and the
        // config cleanup below still happens.
        if (jetty != null) {
            jetty.stop();
        }
        // The pulled config keeps the last local config for later pulls; a new filter starts without it.
        Field params = PullConfUtil.class.getDeclaredField("GET_CONF_PARAMS");
        // setAccessible lets the static map be read whatever its modifier; null is passed to get
        // because the field is static.
        params.setAccessible(true);
        ((Map<?, ?>) params.get(null)).remove("LOCAL_CONFIG");
    }

    /**
     * Cookies are keyed by name, so a later Set-Cookie for the same name replaces an earlier one;
     * location is null when there is no Location header.
     */
    static class Reply {
        int status;
        String location;
        String body;
        Map<String, HttpCookie> cookies = new LinkedHashMap<String, HttpCookie>();
    }

    /** One request, without following redirects; cookies are name=value pairs sent as they are. */
    static Reply call(String method, String url, Map<String, String> cookies, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so tests can check the 302 and its Location themselves.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        StringBuilder cookieHeader = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // Entries are joined as a=1; b=2 with no encoding; an empty map sends no Cookie
            // header.
            cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        if (cookieHeader.length() > 0) {
            connection.setRequestProperty("Cookie", cookieHeader.toString());
        }
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        Reply reply = new Reply();
        // This call sends the request, so every request property has to be set before it.
        reply.status = connection.getResponseCode();
        reply.location = connection.getHeaderField("Location");
        List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            for (String setCookie : setCookies) {
                for (HttpCookie cookie : HttpCookie.parse(setCookie)) {
                    reply.cookies.put(cookie.getName(), cookie);
                }
            }
        }
        // At 400 and above getInputStream throws, so the error stream is read instead; it can be
        // null when there is no body.
        InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A HEAD reply has no body, so nothing is read.
        if (in != null && !"HEAD".equals(method)) {
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
        }
        reply.body = body.toString("UTF-8");
        return reply;
    }

    static Reply get(String url, Map<String, String> cookies) throws IOException {
        return call("GET", url, cookies);
    }

    /** The cookies a reply sets, as the browser would keep them: those it removes are left out. */
    static Map<String, String> kept(Reply reply) {
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        for (HttpCookie cookie : reply.cookies.values()) {
            // Max-Age=0 marks a deletion and is left out. A cookie with no Max-Age reads -1 and is
            // kept, like a session cookie.
            if (cookie.getMaxAge() != 0) {
                cookies.put(cookie.getName(), cookie.getValue());
            }
        }
        return cookies;
    }

    /** Signs in on the stand-in's login page and hands its token to the app's sendBucSSOToken. */
    Reply signIn(String account) throws IOException {
        // Needs start first, since base is used. The login page redirects to the app with a token,
        // and that Location is fetched with no cookies. account is put in the URL unencoded.
        Reply login = get("http://127.0.0.1/ssoLogin.htm?APP_NAME=demo&account=" + account + "&BACK_URL="
            + URLEncoder.encode(base + "/page", "UTF-8") + "&CONTEXT_PATH=/app", new LinkedHashMap<String, String>());
        return get(login.location, new LinkedHashMap<String, String>());
    }
}
