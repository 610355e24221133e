package com.cyvilor.weex.socket.bean;

/**
 * What the client sends over the push socket. A request and its answer travel under one type:
 * the server answers AUTH, HEARTBEAT and SYNC under types 0, 1 and 2 with the request's seqId
 * (WXWebSocketManager matches those types to the waiting callback); the server's ping comes as
 * type 4 and is answered by PING, a pushed order comes as type 5 and is acknowledged by MESSAGE,
 * and neither of those two waits for an answer.
 */
public enum Action {
    AUTH(0, "auth", true),
    HEARTBEAT(1, "heartbeat", true),
    SYNC(2, "sync", true),
    MESSAGE(5, "message", false),
    PING(4, "ping", false);

    private final int type;
    private final String action;
    private final boolean needResponse;

    Action(int type, String action, boolean needResponse) {
        this.type = type;
        this.action = action;
        this.needResponse = needResponse;
    }

    public int getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public boolean isNeedResponse() {
        return needResponse;
    }
}
