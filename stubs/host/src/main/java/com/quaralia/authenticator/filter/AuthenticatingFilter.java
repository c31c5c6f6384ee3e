/*
 * Stand-in for the host framework (not part of the tool): the sign-in filter the host web app
 * declares in web.xml; like the security filter stand-in, it lets every request through.
 */
package com.quaralia.authenticator.filter;

import com.quaralia.frame.security.filter.EpointFilterManager;

public class AuthenticatingFilter extends EpointFilterManager {
}
