// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// the base of the app's components: its page instance, parent and data, the host view made by
// initComponentHostView, attributes set through @WXComponentProp setters, the events JS listens
// to (addEvent/removeEvent), fireEvent (recorded on the instance) and the lifecycle hooks.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mBasicComponentData;
    private final Set<String> mEvents = new HashSet<>();
    private T mHost;
    private boolean mDestroyed;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mBasicComponentData = basicComponentData;
        if (instance != null) {
            instance.addComponent(this);
        }
    }

    /** type (Weex's lazy/layer type) is not used here. */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /** The component's view; subclasses make it. */
    protected T initComponentHostView(Context context) {
        return null;
    }

    /** Makes the host view once, from the instance's context. */
    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
        }
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public BasicComponentData getBasicComponentData() {
        return mBasicComponentData;
    }

    public String getRef() {
        return mBasicComponentData == null ? null : mBasicComponentData.getRef();
    }

    public String getComponentType() {
        return mBasicComponentData == null ? null : mBasicComponentData.getComponentType();
    }

    // ---- attributes ----

    public void updateProperties(Map<String, Object> props) {
        if (props == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    /** Calls the setter annotated @WXComponentProp(name = key); false when there is none. */
    public boolean setProperty(String key, Object value) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(key) && method.getParameterTypes().length == 1) {
                WXBridgeManager.invoke(this, method, new Object[]{value});
                return true;
            }
        }
        return false;
    }

    // ---- events ----

    public void addEvent(String type) {
        mEvents.add(type);
    }

    public void removeEvent(String type) {
        mEvents.remove(type);
    }

    public boolean containsEvent(String type) {
        return mEvents.contains(type);
    }

    public Set<String> getEvents() {
        return mEvents;
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    /** params is Map<String, ?> so Kotlin callers may pass mutableMapOf("index" to pos). */
    public void fireEvent(String type, Map<String, ?> params) {
        if (mInstance != null) {
            mInstance.fireEvent(this, type, params);
        }
    }

    // ---- lifecycle ----

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean onActivityBack() {
        return false;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
