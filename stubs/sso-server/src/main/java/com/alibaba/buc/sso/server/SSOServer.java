/*
 * Stand-in SSO server, not the real one: a small server on the JDK's HttpServer that answers the
 * client's calls (login page, token renewal, tickets, config pull, version report, availability
 * check, logout and error pages, havana login, the access-log store) from StandInSSOService.
 *
 * Settings (system properties): sso.server.address, the address the client is given
 * (default http://127.0.0.1); sso.server.port (default 80); sso.server.data, a data file in
 * place of the sso-server-data.json on the class path.
 */
package com.alibaba.buc.sso.server;

import com.alibaba.buc.sso.api.vo.AuthCodeDTO;
import com.alibaba.buc.sso.api.vo.ResultModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.platform.buc.sso.common.dto.SimpleSSOUser;
import com.alibaba.platform.buc.sso.common.tool.BucSSOUtil;
import com.alibaba.platform.buc.sso.common.tool.HTTPUtil;
import com.alibaba.platform.buc.sso.common.tool.RadixConvertUtil;
import com.alibaba.platform.buc.sso.common.tool.SSOEncodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class SSOServer {

    static final String SESSION_COOKIE = "SSO_SERVER_SESSION";

    private final String address;
    private final StandInSSOService service;
    private final HttpServer server;
    private final Map<String, String> reportedVersions = new ConcurrentHashMap<String, String>();
    private final Map<String, List<Map<String, Object>>> logStores = new ConcurrentHashMap<String, List<Map<String, Object>>>();

    public SSOServer(String address, int port, StandInSSOService service) throws IOException {
        this.address = address;
        this.service = service;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/ssoLogin.htm", this::login);
        route("/rpc/sso/communicate.json", this::renew);
        route("/rpc/ssoToken/generateOneTimeSsoTokenBySsoToken.json", this::ticket);
        route("/rpc/ssoToken/validateSsoToken.json", this::validateTicket);
        route("/rpc/ssoToken/validateDingtalkCode.json", this::validateDingtalkCode);
        route("/rpc/client/conf/v2/getConf.json", this::conf);
        route("/updateAppVersion.do", this::updateAppVersion);
        route("/rpc/sso/available.json", (exchange, params) -> send(exchange, 200, "application/json", "true"));
        route("/ssoLogout.htm", this::logout);
        route("/error.htm", (exchange, params) -> page(exchange, 200, "Error " + params.get("id"), params.get("msg")));
        route("/havanaLogin.htm", (exchange, params) -> redirect(exchange, params.get("TARGET_URL")));
        route("/rpc/log/put.json", this::putLogs);
        route("/rpc/log/get.json", (exchange, params) -> send(exchange, 200, "application/json",
            JSON.toJSONString(logRecords(params.get("logstore")))));
    }

    public static void main(String[] args) throws IOException {
        SSOServer server = new SSOServer(System.getProperty("sso.server.address", "http://127.0.0.1"),
            Integer.getInteger("sso.server.port", 80), new StandInSSOService(System.getProperty("sso.server.data")));
        server.start();
        System.out.println("Stand-in SSO server at " + server.address + " (port " + server.server.getAddress().getPort() + ")");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public StandInSSOService getService() {
        return service;
    }

    /** The client version an app last reported, or null. */
    public String reportedVersion(String appName) {
        return reportedVersions.get(appName);
    }

    /** The records the log store holds for a logstore, oldest first. */
    public List<Map<String, Object>> logRecords(String logstore) {
        List<Map<String, Object>> records = logStores.get(String.valueOf(logstore));
        return records != null ? records : new ArrayList<Map<String, Object>>();
    }

    private interface Endpoint {
        void handle(HttpExchange exchange, Map<String, String> params) throws Exception;
    }

    private void route(String path, final Endpoint endpoint) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    endpoint.handle(exchange, params(exchange));
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Query and form parameters, decoded; the first value of a name wins. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String body = StandInSSOService.readAll(exchange.getRequestBody());
        Map<String, String> params = new HashMap<String, String>();
        for (String part : new String[]{exchange.getRequestURI().getRawQuery(), body}) {
            for (Map.Entry<String, String> param : HTTPUtil.splitQueryString(part).entrySet()) {
                if (!params.containsKey(param.getKey())) {
                    params.put(param.getKey(), URLDecoder.decode(param.getValue(), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        if (StringUtils.isBlank(location)) {
            send(exchange, 400, "text/plain", "no address to go to");
            return;
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void page(HttpExchange exchange, int status, String title, String text) throws IOException {
        send(exchange, status, "text/html", "<!DOCTYPE html><html><head><title>" + StringEscapeUtils.escapeHtml(title)
            + "</title></head><body><h1>" + StringEscapeUtils.escapeHtml(title) + "</h1><p>"
            + StringEscapeUtils.escapeHtml(StringUtils.defaultString(text)) + "</p></body></html>");
    }

    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && SESSION_COOKIE.equals(pair[0])) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /**
     * The login page asks for an account; a known one gets a token and goes back to the app's
     * sendBucSSOToken address, on BACK_URL's scheme, host and port and the context path.
     */
    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String appName = params.get("APP_NAME");
        String backUrl = params.get("BACK_URL");
        String account = params.get("account");
        String message = "Sign in to " + appName;
        if (service.appByName(appName) == null || StringUtils.isBlank(backUrl)) {
            page(exchange, 400, "Sign-in failed", "Unknown APP_NAME or no BACK_URL");
            return;
        }
        if (account != null) {
            String session = session(exchange);
            if (session == null) {
                session = BucSSOUtil.getToken("session", account);
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
            }
            String token = service.issueToken(account, appName, session);
            if (token != null) {
                URL back = new URL(backUrl);
                redirect(exchange, back.getProtocol() + "://" + back.getAuthority()
                    + StringUtils.defaultString(params.get("CONTEXT_PATH")) + "/sendBucSSOToken?SSO_TOKEN=" + token
                    + "&BACK_URL=" + URLEncoder.encode(backUrl, "UTF-8"));
                return;
            }
            message = "Unknown account: " + account;
        }
        StringBuilder form = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>")
            .append(StringEscapeUtils.escapeHtml(message)).append("</h1><form method=\"post\" action=\"/ssoLogin.htm\">");
        for (String name : new String[]{"APP_NAME", "BACK_URL", "CONTEXT_PATH"}) {
            if (params.get(name) != null) {
                form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(StringEscapeUtils.escapeHtml(params.get(name))).append("\">");
            }
        }
        form.append("<label>Account <input name=\"account\" autofocus></label> <button>Sign in</button></form></body></html>");
        send(exchange, 200, "text/html", form.toString());
    }

    /** The reply BucSSOUtil.parseTokenResponse reads: a content string holding the token and user. */
    private void tokenReply(HttpExchange exchange, String token, boolean returnUser) throws IOException {
        StandInSSOService.Grant grant = service.liveToken(token);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        if (grant == null) {
            content.put("errorCode", "SSOException001");
            content.put("errorMessage", "token is not live");
        } else {
            SimpleSSOUser user = service.user(grant.account);
            content.put("token", token);
            content.put("appName", grant.appName);
            content.put("umid", hash("umid", user.getAccount()));
            content.put("empIdHash", hash("empId", user.getEmpId()));
            content.put("buHash", hash("bu", user.getNamespace()));
            if (returnUser) {
                content.putAll(JSON.parseObject(JSON.toJSONString(user)));
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("hasError", false);
        reply.put("content", JSON.toJSONString(content));
        send(exchange, 200, "application/json", JSON.toJSONString(reply));
    }

    private static String hash(String kind, String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((kind + ":" + value).getBytes(StandardCharsets.UTF_8));
            return RadixConvertUtil.bytes2Hex(digest).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A live token stays good: the client reads it from its older cookie too. */
    private void renew(HttpExchange exchange, Map<String, String> params) throws IOException {
        tokenReply(exchange, params.get("SSO_TOKEN"), "true".equals(params.get("RETURN_USER")));
    }

    private void ticket(HttpExchange exchange, Map<String, String> params) throws IOException {
        ResultModel<String> ticket = service.generateSsoTicket(params.get("SSO_TOKEN"), params.get("APP_CODE"), null, null);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("hasError", !ticket.isSuccess());
        reply.put("content", ticket.isSuccess() ? ticket.getModel() : ticket.getErrorMsg());
        send(exchange, 200, "application/json", JSON.toJSONString(reply));
    }

    /** A ticket works once, for a new token of the app APP_CODE names. */
    private void validateTicket(HttpExchange exchange, Map<String, String> params) throws IOException {
        ResultModel<AuthCodeDTO> info = service.getInfoForAuthCode(params.get("SSO_TOKEN"));
        String token = null;
        StandInSSOService.App app = service.appByCode(params.get("APP_CODE"));
        if (info.isSuccess() && app != null) {
            token = service.issueToken(info.getModel().getAccount(), app.name, null);
        }
        tokenReply(exchange, token, "true".equals(params.get("RETURN_USER")));
    }

    /** The stand-in takes the DingTalk code as the user's account. */
    private void validateDingtalkCode(HttpExchange exchange, Map<String, String> params) throws IOException {
        StandInSSOService.App app = service.appByCode(params.get("APP_CODE"));
        String token = app == null ? null : service.issueToken(params.get("dtcode"), app.name, null);
        tokenReply(exchange, token, true);
    }

    /**
     * The app's config, encrypted under its app code. Its client settings come from the data
     * file, with a LOCAL_CONFIG the client sends laid over them; the SSO server address is always
     * this server's.
     */
    private void conf(HttpExchange exchange, Map<String, String> params) throws Exception {
        String appCode = params.get("APP_CODE");
        StandInSSOService.App app = service.appByCode(appCode);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("success", app != null);
        if (app != null) {
            JSONObject client = JSON.parseObject(JSON.toJSONString(app.client));
            client.put("appName", app.name);
            client.put("clientKey", app.clientKey);
            String localConfig = params.get("LOCAL_CONFIG");
            if (StringUtils.isNotBlank(localConfig)) {
                String local = SSOEncodeUtil.decodeText(SSOEncodeUtil.getCipher(appCode, false), localConfig);
                client.putAll(JSON.parseObject(local));
            }
            client.put("ssoServerUrl", address);
            client.remove("ssoInnerUrl");
            Map<String, Object> logConfig = new LinkedHashMap<String, Object>();
            logConfig.put("address", address + "/rpc/log/put.json");
            logConfig.put("enable", true);
            Map<String, Object> model = new LinkedHashMap<String, Object>();
            model.put("CLIENT_CONF_APP", JSON.toJSONString(client));
            model.put("CLIENT_CONF_ISONLINE", app.online);
            model.put("CLIENT_CONF_HEART_BEAT_TIME", app.heartBeatTime);
            model.put("RECOVER_USER_INTERVAL", app.recoverUserInterval);
            model.put("DOMAIN_SUFFIX", app.domainSuffix);
            model.put("CORP_CHECK_ENABLE", app.corpCheckEnable);
            model.put("CLIENT_CONF_APPLOG", JSON.toJSONString(logConfig));
            content.put("model", SSOEncodeUtil.encodeText(SSOEncodeUtil.getCipher(appCode, true), JSON.toJSONString(model)));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("hasError", false);
        reply.put("content", content);
        send(exchange, 200, "application/json", JSON.toJSONString(reply));
    }

    private void updateAppVersion(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (params.get("APP_NAME") != null && params.get("CLIENT_VERSION") != null) {
            reportedVersions.put(params.get("APP_NAME"), params.get("CLIENT_VERSION"));
        }
        send(exchange, 200, "application/json", JSON.toJSONString(reportedVersions));
    }

    /** Ends the tokens of this browser's SSO session, and an SSO_TOKEN given, and says how many. */
    private void logout(HttpExchange exchange, Map<String, String> params) throws IOException {
        int ended = service.endTokens(session(exchange), params.get("SSO_TOKEN"));
        page(exchange, 200, "Signed out", ended + " token(s) ended.");
    }

    /** Takes a batch as LogClient posts it: project, logstore, topic and logs, a JSON array. */
    private void putLogs(HttpExchange exchange, Map<String, String> params) throws IOException {
        List<Map<String, Object>> records = logStores.computeIfAbsent(String.valueOf(params.get("logstore")),
            logstore -> new CopyOnWriteArrayList<Map<String, Object>>());
        Object logs = JSON.parseObject("{\"logs\":" + params.get("logs") + "}").get("logs");
        if (!(logs instanceof List)) {
            send(exchange, 400, "application/json", "{\"success\":false}");
            return;
        }
        for (Object record : (List<?>) logs) {
            Map<String, Object> kept = new LinkedHashMap<String, Object>((JSONObject) record);
            kept.put("project", params.get("project"));
            kept.put("topic", params.get("topic"));
            records.add(kept);
        }
        send(exchange, 200, "application/json", "{\"success\":true}");
    }
}
