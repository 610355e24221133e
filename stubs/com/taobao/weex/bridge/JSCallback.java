// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the JS function a page hands a module or component method; invoke answers once,
// invokeAndKeepAlive may answer again.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
