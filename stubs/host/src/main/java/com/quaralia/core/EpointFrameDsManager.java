/*
 * Stand-in for the host framework (not part of the tool): the frame's per-thread database
 * connection manager. The stand-in services open a connection per call (FrameJdbc), so there is
 * nothing to commit or close.
 */
package com.quaralia.core;

public final class EpointFrameDsManager {

    private EpointFrameDsManager() {
    }

    public static void commit() {
    }

    public static void close() {
    }
}
