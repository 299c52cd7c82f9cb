/*
 * Defines a pluggable redirect step for a servlet request. It receives the filter chain, login
 * URLs and session attributes, and getOrder places each implementation in a sorted sequence.
 */
package com.alibaba.buc.sso.client.spi;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Redirector {

    boolean doRedirect(
            HttpServletRequest request,
            HttpServletResponse response,
            FilterChain chain,
            String loginUrl,
            String secureLoginServerUrl,
            Map<String, Object> sessionAttrs
            ) throws IOException, ServletException;

    /**
     * 排序
     */
    int getOrder();
}
