// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// what a page's JS does through the bridge, done from Java: call a registered module's @JSMethod
// by the module's registered name (a global module made once and shared, others one per page),
// make a registered component with its attributes, call a component's @JSMethod. Runs on the
// calling thread; arguments are converted minimally to the parameter types.
package com.taobao.weex.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXBridgeManager {

    private static final WXBridgeManager sInstance = new WXBridgeManager();
    private final Map<String, WXModule> mGlobalModules = new HashMap<>();
    private final AtomicInteger mRefGenerator = new AtomicInteger();

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    /** The module registered as moduleName for this page, made if needed, with mWXSDKInstance set. */
    public synchronized WXModule getModule(WXSDKInstance instance, String moduleName) {
        Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(moduleName);
        if (clazz == null) {
            throw new IllegalArgumentException("no module registered as " + moduleName);
        }
        boolean global = WXSDKEngine.isGlobalModule(moduleName);
        WXModule module = global ? mGlobalModules.get(moduleName) : instance.getModule(moduleName);
        if (module == null || module.getClass() != clazz) {
            module = (WXModule) newInstance(clazz, new Class<?>[0], new Object[0]);
            if (global) {
                mGlobalModules.put(moduleName, module);
            } else {
                instance.addModule(moduleName, module);
            }
        }
        module.mWXSDKInstance = instance;
        return module;
    }

    /** As a page's JS calls moduleName.methodName(args...): returns the method's result. */
    public Object callModuleMethod(WXSDKInstance instance, String moduleName, String methodName, Object... args) {
        return callJSMethod(getModule(instance, moduleName), methodName, args);
    }

    /** Makes the component registered as type under parent (the page's root when null), then sets attrs. */
    public WXComponent createComponent(WXSDKInstance instance, String type, WXVContainer parent, Map<String, Object> attrs) {
        Class<? extends WXComponent> clazz = WXSDKEngine.getComponentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        if (parent == null) {
            parent = instance.getRootComponent();
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(mRefGenerator.incrementAndGet()), type, parent.getRef());
        if (attrs != null) {
            data.getAttrs().putAll(attrs);
        }
        WXComponent component = (WXComponent) newInstance(clazz,
                new Class<?>[]{WXSDKInstance.class, WXVContainer.class, BasicComponentData.class},
                new Object[]{instance, parent, data});
        component.createView();
        parent.addChild(component);
        component.updateProperties(attrs);
        return component;
    }

    /** As a page's JS calls a component's method. */
    public Object callComponentMethod(WXComponent component, String methodName, Object... args) {
        return callJSMethod(component, methodName, args);
    }

    private static Object callJSMethod(Object target, String methodName, Object[] args) {
        Object[] values = args == null ? new Object[0] : args;
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JSMethod.class) && method.getName().equals(methodName)
                    && method.getParameterTypes().length == values.length) {
                return invoke(target, method, values);
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + methodName + " with " + values.length
                + " arguments in " + target.getClass().getName());
    }

    /** Invokes method with args converted to its parameter types; the method's own exceptions pass through. */
    public static Object invoke(Object target, Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            converted[i] = convert(args[i], types[i]);
        }
        try {
            // The method runs at once on the calling thread whatever its @JSMethod uiThread value.
            // The real Weex bridge posts methods marked uiThread to the main thread.
            return method.invoke(target, converted);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz, Class<?>[] types, Object[] args) {
        try {
            return clazz.getConstructor(types).newInstance(args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + clazz.getName(), e);
        }
    }

    private static RuntimeException rethrow(Throwable cause) {
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw new IllegalStateException(cause);
    }

    /** Minimal conversion of a JS value to a Java parameter type. */
    @SuppressWarnings("unchecked")
    public static Object convert(Object value, Class<?> type) {
        if (value == null) {
            if (type == boolean.class) return false;
            if (type.isPrimitive()) return convert(0, type);
            return null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof Map || value instanceof Collection ? JSON.toJSONString(value) : String.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Number ? ((Number) value).doubleValue() != 0 : Boolean.parseBoolean(String.valueOf(value));
        }
        if (Number.class.isAssignableFrom(box(type))) {
            double d = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
            Class<?> boxed = box(type);
            if (boxed == Integer.class) return (int) d;
            if (boxed == Long.class) return (long) d;
            if (boxed == Float.class) return (float) d;
            if (boxed == Short.class) return (short) d;
            if (boxed == Byte.class) return (byte) d;
            return d;
        }
        if (type == JSONObject.class || type == Map.class) {
            return value instanceof Map ? new JSONObject((Map<String, Object>) value) : JSON.parseObject(String.valueOf(value));
        }
        if (type == JSONArray.class || type == List.class) {
            return value instanceof Collection ? new JSONArray(new ArrayList<>((Collection<?>) value)) : JSON.parseArray(String.valueOf(value));
        }
        if (type == String[].class) {
            List<?> list = value instanceof Collection ? new ArrayList<>((Collection<?>) value) : JSON.parseArray(String.valueOf(value));
            String[] strings = new String[list.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = list.get(i) == null ? null : String.valueOf(list.get(i));
            }
            return strings;
        }
        return value;
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return type;
    }
}
