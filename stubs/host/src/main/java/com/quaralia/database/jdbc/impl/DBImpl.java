/*
 * Stand-in for the host framework (not part of the tool): the class whose jar version is the
 * framework version the tool reads.
 */
package com.quaralia.database.jdbc.impl;

public class DBImpl {
}
