/*
 * Stand-in for the host web application (not part of the tool): the frame's sign-in (rest/login),
 * posted by its login page. Checks loginid and password (its SHA-256) against frame_user, puts the
 * user in the host session, where UserSession finds it, and opens the tool.
 */
package com.quaralia.demo;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.database.jdbc.FrameJdbc;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        List<String> users = FrameJdbc.query("SELECT loginid FROM frame_user WHERE loginid = ? AND password = SHA2(?, 256)",
                rs -> rs.getString(1), request.getParameter("loginid"), request.getParameter("password"));
        if (users.isEmpty()) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "用户名或密码错误");
            return;
        }
        request.getSession().setAttribute(UserSession.LOGIN_ID, users.get(0));
        response.sendRedirect(request.getContextPath() + "/check/");
    }
}
