package com.alibaba.buc.sso.client.filter;

import com.alibaba.buc.sso.client.spi.Redirector;

import java.io.IOException;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Redirector provider on the test class path: it takes the redirect of requests that carry an
 * X-Redirector header and answers 401 with the login URL it was given.
 */
public class HeaderRedirector implements Redirector {

    @Override
    public boolean doRedirect(HttpServletRequest request, HttpServletResponse response, FilterChain chain,
                              String loginUrl, String secureLoginServerUrl, Map<String, Object> sessionAttrs)
        throws IOException {
        if (request.getHeader("X-Redirector") == null) {
            return false;
        }
        response.setHeader("X-Login-Url", loginUrl);
        response.sendError(401);
        return true;
    }

    @Override
    public int getOrder() {
        return 0;
    }
}
