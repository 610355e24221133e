// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// what the image adapter is told besides the url and quality.
package com.taobao.weex.common;

public class WXImageStrategy {

    /** Url of the image to show while loading, or null. */
    public String placeHolder;
}
