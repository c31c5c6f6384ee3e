/*
 * Runs CheckTimerTask on one daemon Timer, first ten seconds after start and then every 24 hours.
 * Both methods synchronize on the manager, so repeated starts keep a single timer, and a stop
 * followed by a start creates a new one.
 */
package com.quaralia.check.timertask;

import java.util.Timer;

/**
 * 定时任务管理：启动后不久执行一次自检，之后每天执行一次
 */
public class TimerTaskManager {

    /** 启动后首次执行的延迟 */
    private static final long FIRST_DELAY = 10 * 1000L;

    private static final long PERIOD = 24 * 60 * 60 * 1000L;

    private Timer timer;

    public synchronized void startTimerTask() {
        if (timer == null) {
            timer = new Timer("check-timer", true);
            timer.schedule(new CheckTimerTask(), FIRST_DELAY, PERIOD);
        }
    }

    public synchronized void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
