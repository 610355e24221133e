// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// how a page is rendered (the stand-in renders no JS, so both mean the same).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
