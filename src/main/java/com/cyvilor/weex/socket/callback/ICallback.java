package com.cyvilor.weex.socket.callback;

/**
 * A request's outcome, delivered on the main thread.
 */
public interface ICallback {
    void onSuccess(Object data);

    void onFail(String msg);
}
