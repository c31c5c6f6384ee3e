/*
 * Stand-in for the host's single sign-on server (not part of the tool): its OAuth2 token endpoint.
 * For the client_credentials grant it issues a new token to the one client registered by the init
 * parameters client_id and client_secret, and none to any other.
 */
package com.quaralia.demo;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OAuth2TokenServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        boolean registered = "client_credentials".equals(request.getParameter("grant_type"))
                && getInitParameter("client_id").equals(request.getParameter("client_id"))
                && getInitParameter("client_secret").equals(request.getParameter("client_secret"));
        String custom = registered
                ? "{\"access_token\":\"" + UUID.randomUUID().toString().replace("-", "") + "\",\"expires_in\":3600}"
                : "{}";
        response.setContentType("application/json;charset=utf-8");
        response.getWriter().write("{\"status\":{\"code\":" + (registered ? 1 : 0) + ",\"text\":\""
                + (registered ? "ok" : "invalid client") + "\"},\"custom\":" + custom + "}");
    }
}
