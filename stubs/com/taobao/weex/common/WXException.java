// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the checked exception the registrations declare.
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
