package com.alibaba.buc.sso.client.util;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自检请求：路径中含 checkBucSSO 时返回客户端状态
 */
public class CheckSSOHandler {

    private static final Logger log = LoggerFactory.getLogger(CheckSSOHandler.class);

    /**
     * fullUrl is the request's full URL; only its path, not its query string, can ask for the
     * check. When it does, the client's version, app name and SSO availability are written as JSON
     * and true is returned.
     */
    public static boolean checkBucSSO(HttpServletRequest request, HttpServletResponse response, String fullUrl) {
        if (fullUrl == null || !fullUrl.split("\\?", 2)[0].contains("checkBucSSO")) {
            return false;
        }
        Map<String, Object> state = new LinkedHashMap<String, Object>();
        state.put("clientVersion", FilterManager.getClientVersion());
        state.put("appName", FilterManager.getAppName());
        state.put("ssoAvailable", FilterManager.getSsoAvailable());
        try {
            response.setContentType("application/json;charset=UTF-8");
            response.getWriter().write(JSON.toJSONString(state));
            response.getWriter().flush();
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }
}
