/*
 * Sends GET or form POST requests through HttpURLConnection and returns the reply body as text. It
 * also parses query strings and URL hosts. Both retrieve methods get a connection from open, which
 * fixes the timeouts and turns off redirects, then pass it to send, which reads the whole body and
 * always disconnects.
 */
package com.alibaba.platform.buc.sso.common.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 与 SSO 服务端通信的 HTTP 工具
 */
public class HTTPUtil {

    /**
     * Milliseconds: 5 seconds to connect and, below, 10 seconds without data while reading.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private static final int READ_TIMEOUT = 10000;

    /**
     * GET 请求，返回响应体
     */
    public static String retrieve(String url) throws IOException {
        return send(open(url, "GET"));
    }

    /**
     * 表单 POST 请求，返回响应体；值为 null 的参数不发送
     */
    public static String retrieve(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is skipped entirely, so {a=1, b=null} sends only a=1.
                if (param.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                // Key and value are both encoded, so "a b" goes out as a+b, and "&" goes out as
                // %26 and cannot split a pair.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = open(url, "POST");
        // Must come before getOutputStream, which otherwise throws ProtocolException.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(form.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return send(connection);
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // A 3xx reply is not followed; its status is below 400, so send returns its body like any
        // other reply.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    /**
     * A reply of status 400 or more is an IOException, as HttpURLConnection gives it.
     */
    private static String send(HttpURLConnection connection) throws IOException {
        try {
            // For a status of 400 or more this throws before a stream exists, so only the outer
            // finally runs.
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Always decoded as UTF-8, whatever charset the reply names.
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * a=1&b=2 -> {a=1, b=2}. Never null; values stay URL-encoded, and a name without '=' maps to
     * an empty value.
     */
    public static Map<String, String> splitQueryString(String queryString) {
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isBlank(queryString)) {
            return params;
        }
        for (String pair : queryString.split("&")) {
            // Drops empty pairs, such as the one between the two '&' in "a=1&&b=2".
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            // Only the first '=' splits, so "a=b=c" gives a -> "b=c".
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // The first occurrence wins: "a=1&a=2" gives a -> 1.
            if (!params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    /**
     * The host of an absolute URL; an empty string when the text is not one.
     */
    public static String getHost(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            // This is also the result for an unknown protocol or a relative path such as "/x".
            return "";
        }
    }
}
