package com.cyvilor.weex.socket.callback;

import com.cyvilor.weex.socket.bean.Action;
import com.cyvilor.weex.socket.bean.Request;

/**
 * What a waiting request gets: its answer, an error, or its timeout.
 */
public interface ITempCallback {
    void onSuccess(Object data);

    void onError(String errorCode, Request request, Action act);

    void onTimeout(Request request, Action act);
}
