// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// a component holding a nested page (handed to WXSDKInstance.NestedInstanceInterceptor).
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
