// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the image quality the image adapter is asked for.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL,
    LOW,
    NORMAL,
    HIGH,
    AUTO
}
