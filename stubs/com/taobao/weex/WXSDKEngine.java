// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// keeps the module and component registrations by name and the config given to initialize.
package com.taobao.weex;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Boolean> sGlobalModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static InitConfig sInitConfig;
    private static boolean sInit;

    public static void initialize(Application application, InitConfig config) {
        // Here initialize only keeps the application and config and sets the flag. The real Weex
        // engine also starts its JS framework at this point, and nothing of that runs in this
        // stub.
        WXEnvironment.sApplication = application;
        sInitConfig = config;
        sInit = true;
    }

    public static boolean isInitialized() {
        return sInit;
    }

    public static InitConfig getInitConfig() {
        return sInitConfig;
    }

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    /** Registering a name again replaces the class kept under it. */
    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass, boolean global) throws WXException {
        sModules.put(moduleName, moduleClass);
        sGlobalModules.put(moduleName, global);
        return true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, moduleClass, false);
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        sComponents.put(type, clazz);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String moduleName) {
        return sModules.get(moduleName);
    }

    public static boolean isGlobalModule(String moduleName) {
        return Boolean.TRUE.equals(sGlobalModules.get(moduleName));
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static Map<String, Class<? extends WXModule>> getModuleClasses() {
        return Collections.unmodifiableMap(sModules);
    }

    public static Map<String, Class<? extends WXComponent>> getComponentClasses() {
        return Collections.unmodifiableMap(sComponents);
    }

    /** No JS engine here, so a reload has nothing to restart. */
    public static void reload() {
        Log.d("WXSDKEngine", "reload");
    }
}
