/*
 * Lazily creates one TimerTaskManager on the first call and hands that same instance to every
 * later caller.
 */
package com.quaralia.check.timertask;

public class TimerTaskProvider {

    private static TimerTaskManager timer = null;

    public static TimerTaskManager getInstance() {

        if (timer == null) {
            timer = new TimerTaskManager();
        }
        return timer;
    }

}
