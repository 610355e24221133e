// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// marks a module's or component's method that a page's JS may call through the bridge.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    boolean uiThread() default true;
}
