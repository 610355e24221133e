/*
 * Ties one pending request to the callback to notify, its timeout task and the action it went out
 * as. All four are fixed in the constructor and only read back.
 */
package com.cyvilor.weex.socket.callback;

import com.cyvilor.weex.socket.bean.Action;
import com.cyvilor.weex.socket.bean.Request;

import java.util.concurrent.ScheduledFuture;

/**
 * A request waiting for its answer, with its scheduled timeout.
 */
public class CallbackWrapper {
    private final ITempCallback tempCallback;
    /**
     * The raw ScheduledFuture lets the holder cancel the timeout once an answer arrives.
     */
    private final ScheduledFuture timeoutTask;
    private final Action action;
    private final Request request;

    public CallbackWrapper(ITempCallback tempCallback, ScheduledFuture timeoutTask, Action action, Request request) {
        this.tempCallback = tempCallback;
        this.timeoutTask = timeoutTask;
        this.action = action;
        this.request = request;
    }

    public ITempCallback getTempCallback() {
        return tempCallback;
    }

    public ScheduledFuture getTimeoutTask() {
        return timeoutTask;
    }

    public Action getAction() {
        return action;
    }

    public Request getRequest() {
        return request;
    }
}
