/*
 * Stand-in for the host framework (not part of the tool): the user list action, a class of the
 * framework jar that the tool probes for on the class path.
 */
package com.quaralia.basic.controller.orga.user;

public class FrameUserListAction {
}
