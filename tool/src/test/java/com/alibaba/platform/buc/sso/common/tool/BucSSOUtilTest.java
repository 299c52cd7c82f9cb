/*
 * Tests BucSSOUtil against a real local HTTP server. Each test sets the reply text, calls the
 * method, then checks both the returned TokenUserDTO and the form fields the server received. The
 * handler parses the request body into received and answers 200 with reply.
 */
package com.alibaba.platform.buc.sso.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.platform.buc.sso.common.dto.TokenUserDTO;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BucSSOUtilTest {

    private HttpServer server;
    private String url;
    /**
     * volatile because the server's handler thread reads reply and writes received, while the test
     * thread does the opposite.
     */
    private volatile String reply;
    private volatile Map<String, String> received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // splitQueryString leaves values URL-encoded, which is enough here because every value
            // sent is plain letters and digits.
            received = HTTPUtil.splitQueryString(body.toString("UTF-8"));
            byte[] bytes = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rpc/sso/communicate.json";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Wraps the inner JSON as a string inside content and escapes its quotes, because the replies
     * carry the user data as JSON text inside JSON.
     */
    private static String tokenReply(String content) {
        return "{\"hasError\":false,\"content\":\"" + content.replace("\"", "\\\"") + "\"}";
    }

    @Test
    public void renewTokenPostsTheTokenAndReadsTheUser() throws Exception {
        reply = tokenReply("{\"token\":\"t2\",\"appName\":\"demo\",\"umid\":\"u1\",\"empIdHash\":\"e#\","
                + "\"buHash\":\"b#\",\"id\":7,\"account\":\"alice\",\"empId\":\"0007\",\"siteLanguage\":\"en\"}");
        // The form received by the server shows the argument order: token, then app code, then the
        // return-user flag.
        TokenUserDTO dto = BucSSOUtil.renewToken(url, "t1", "code", true);
        assertEquals("t1", received.get("SSO_TOKEN"));
        assertEquals("code", received.get("APP_CODE"));
        assertEquals("true", received.get("RETURN_USER"));
        assertEquals("t2", dto.getToken());
        assertEquals("demo", dto.getAppName());
        assertEquals("u1", dto.getUmid());
        assertEquals("e#", dto.getEmpIdHash());
        assertEquals("b#", dto.getBuHash());
        assertEquals(7, dto.getUser().getId());
        assertEquals("alice", dto.getUser().getAccount());
        assertEquals("0007", dto.getUser().getEmpId());
        assertEquals("en", dto.getUser().getSiteLanguage());
    }

    @Test
    public void validateDingtalkCodePostsTheCode() throws Exception {
        reply = tokenReply("{\"token\":\"t3\",\"appName\":\"demo\",\"id\":8,\"account\":\"bob\"}");
        // Per the asserts, the fourth argument is sent as dtcode, the third as corpid and the
        // fifth as code_type.
        TokenUserDTO dto = BucSSOUtil.validateDingtalkCode(url, "code", "corp", "bob", "login");
        assertEquals("bob", received.get("dtcode"));
        assertEquals("corp", received.get("corpid"));
        assertEquals("login", received.get("code_type"));
        assertEquals("t3", dto.getToken());
        assertEquals("bob", dto.getUser().getAccount());
        // A blank corp id gives null rather than a DTO.
        assertNull(BucSSOUtil.validateDingtalkCode(url, "code", " ", "bob", "login"));
    }

    @Test
    public void getTokenGivesADifferentDigestEachCall() {
        String token = BucSSOUtil.getToken("demo", "alice");
        // 32 lowercase hex characters, which is a 16-byte digest.
        assertTrue(token, token.matches("[0-9a-f]{32}"));
        assertNotEquals(token, BucSSOUtil.getToken("demo", "alice"));
    }

    @Test
    public void aBlankUrlSendsNothing() throws Exception {
        assertNull(BucSSOUtil.renewToken(" ", "t1", "code", true));
        // No request went out: received is still null, because JUnit gives each test a fresh
        // instance.
        assertNull(received);
    }

    @Test
    public void errorRepliesLeaveTheDtoEmpty() throws Exception {
        // An error reply still returns a DTO, with its fields left null.
        reply = "{\"hasError\":true,\"content\":\"\"}";
        assertNull(BucSSOUtil.renewToken(url, "t1", "code", true).getToken());
        // A reply whose content carries errorCode leaves token and user null, even though the
        // content also holds a token.
        reply = tokenReply("{\"errorCode\":\"SSOException001\",\"errorMessage\":\"token expired\",\"token\":\"t\"}");
        TokenUserDTO dto = BucSSOUtil.renewToken(url, "t1", "code", true);
        assertNull(dto.getToken());
        assertNull(dto.getUser());
        // Text that cannot be parsed is handled the same way, without an exception.
        reply = "not json";
        assertNull(BucSSOUtil.renewToken(url, "t1", "code", true).getToken());
    }

    @Test
    public void aLongIntoAnIntFieldKeepsItsLow32Bits() throws Exception {
        // 4294967297 is 2^32 + 1, so keeping only the low 32 bits leaves 1.
        reply = tokenReply("{\"token\":\"t\",\"id\":4294967297}");
        assertEquals(1, BucSSOUtil.renewToken(url, "t1", "code", false).getUser().getId());
    }
}
