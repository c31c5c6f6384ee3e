/*
 * Stand-in for the host framework (not part of the tool): the sign-in filter the host web app
 * declares in web.xml. Like the security filter stand-in, it lets every request through; it hands
 * each request to its thread, where UserSession finds the signed-in user.
 */
package com.quaralia.authenticator.filter;

import com.quaralia.frame.security.filter.EpointFilterManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class AuthenticatingFilter extends EpointFilterManager {

    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

    /** The request this thread serves, null outside a request. */
    public static HttpServletRequest getRequest() {
        return REQUEST.get();
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        REQUEST.set((HttpServletRequest) request);
        try {
            chain.doFilter(request, response);
        }
        finally {
            REQUEST.remove();
        }
    }
}
