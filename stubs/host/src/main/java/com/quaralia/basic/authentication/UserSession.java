/*
 * Stand-in for the host framework (not part of the tool): the user signed in to the host in the
 * current request's session. The host's sign-in (rest/login) puts the login id in the session;
 * administrators are the users holding a role marked isadmin in frame_role.
 */
package com.quaralia.basic.authentication;

import com.quaralia.authenticator.filter.AuthenticatingFilter;
import com.quaralia.database.jdbc.FrameJdbc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserSession {

    /** The session attribute holding the signed-in user's login id. */
    public static final String LOGIN_ID = "frame.loginid";

    private final HttpSession session;

    private UserSession(HttpSession session) {
        this.session = session;
    }

    /** The user of the request this thread serves (AuthenticatingFilter). */
    public static UserSession getInstance() {
        HttpServletRequest request = AuthenticatingFilter.getRequest();
        return new UserSession(request == null ? null : request.getSession(false));
    }

    /** The signed-in user's login id, null when nobody is signed in. */
    public String getLoginID() {
        return session == null ? null : (String) session.getAttribute(LOGIN_ID);
    }

    public boolean isAdmin() {
        String loginId = getLoginID();
        return loginId != null && !FrameJdbc.query("SELECT r.roleguid FROM frame_user u"
                + " JOIN frame_userrolerelation ur ON ur.userguid = u.userguid"
                + " JOIN frame_role r ON r.roleguid = ur.roleguid WHERE u.loginid = ? AND r.isadmin = 1",
                rs -> rs.getString(1), loginId).isEmpty();
    }
}
