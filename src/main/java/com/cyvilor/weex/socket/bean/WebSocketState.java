/*
 * Four named connection states. The enum has no fields or behaviour.
 */
package com.cyvilor.weex.socket.bean;

public enum WebSocketState {
    CONNECTING,
    CONNECT_SUCCESS,
    CONNECT_FAIL,
    AUTH_SUCCESS
}
