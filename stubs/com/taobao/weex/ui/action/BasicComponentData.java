// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// what a component is made from: its ref, its type (the registered name), its parent's ref
// and its attributes.
package com.taobao.weex.ui.action;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData<T extends View> {

    public final String mRef;
    public final String mComponentType;
    public final String mParentRef;
    private final Map<String, Object> mAttrs = new HashMap<>();

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public String getParentRef() {
        return mParentRef;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }
}
