// Stand-in for the Weex SDK (com.taobao.weex), an engine and renderer not served by any registry:
// one page. It reads the bundle its url names (assets, file:, http(s)) and tells its render
// listener onViewCreated (a plain container) and onRenderSuccess, or onException when the bundle
// can't be read; it runs no JS. It keeps the modules and components made for it, hands them the
// activity's lifecycle, and records the events its components fire.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class WXSDKInstance {

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** Told of every event a component of this instance fires. */
    public interface OnFireEventListener {
        void onFireEvent(WXComponent component, String type, Map<String, ?> params);
    }

    /** One fired event, as recorded by fireEvent. */
    public static class FiredEvent {
        public final WXComponent component;
        public final String ref;
        public final String type;
        public final Map<String, ?> params;

        FiredEvent(WXComponent component, String type, Map<String, ?> params) {
            this.component = component;
            this.ref = component == null ? null : component.getRef();
            this.type = type;
            this.params = params;
        }
    }

    private static final AtomicInteger sIdGenerator = new AtomicInteger();

    private final Context mContext;
    private final String mInstanceId = String.valueOf(sIdGenerator.incrementAndGet());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private final List<FiredEvent> mFiredEvents = new ArrayList<>();
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private OnFireEventListener mOnFireEventListener;
    private RootContainer mRootComponent;
    private String mPageName;
    private String mBundleUrl;
    private String mTemplate;
    private boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public NestedInstanceInterceptor getNestedInstanceInterceptor() {
        return mNestedInstanceInterceptor;
    }

    public void setOnFireEventListener(OnFireEventListener listener) {
        mOnFireEventListener = listener;
    }

    public String getPageName() {
        return mPageName;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The bundle text the last render read (null until one was read). */
    public String getTemplate() {
        return mTemplate;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    // ---- render ----

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // The template is never executed, and options, jsonInitData and flag are ignored. The real
        // Weex instance runs the bundle's JS with those options and that init data.
        mPageName = pageName;
        post(() -> onBundleRead(template, null));
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            new Thread(() -> {
                String text = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        text = readAll(connection.getInputStream());
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    error = e.toString();
                }
                String template = text;
                String message = error;
                post(() -> onBundleRead(template, message));
            }).start();
            return;
        }
        String text = null;
        String error = null;
        try {
            if (url != null && url.startsWith("file://assets/")) {
                text = readAll(mContext.getAssets().open(url.substring("file://assets/".length())));
            } else if (url != null && url.startsWith("file:")) {
                text = readAll(new FileInputStream(Uri.parse(url).getPath()));
            } else if (url != null && url.startsWith("/")) {
                text = readAll(new FileInputStream(url));
            } else {
                error = "unsupported bundle url: " + url;
            }
        } catch (IOException e) {
            error = e.toString();
        }
        String template = text;
        String message = error;
        post(() -> onBundleRead(template, message));
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void onBundleRead(String template, String error) {
        if (mDestroyed || mRenderListener == null) {
            return;
        }
        if (template == null) {
            mRenderListener.onException(this, "wx_render_error", error);
            return;
        }
        mTemplate = template;
        View view = getRootComponent().getHostView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mRenderListener.onViewCreated(this, view);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // The size reported is the screen's, unlike the real SDK, which reports the laid-out page
        // size. No layout runs in this stub.
        mRenderListener.onRenderSuccess(this, metrics.widthPixels, metrics.heightPixels);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    // ---- modules, components, events ----

    /** The page's root: its host view is the container handed to onViewCreated. */
    public WXVContainer<FrameLayout> getRootComponent() {
        if (mRootComponent == null) {
            mRootComponent = new RootContainer(this);
            mRootComponent.createView();
        }
        return mRootComponent;
    }

    public WXModule getModule(String moduleName) {
        return mModules.get(moduleName);
    }

    public void addModule(String moduleName, WXModule module) {
        mModules.put(moduleName, module);
    }

    public void addComponent(WXComponent component) {
        mComponents.add(component);
    }

    public List<WXComponent> getComponents() {
        return mComponents;
    }

    public void fireEvent(WXComponent component, String type, Map<String, ?> params) {
        // No JS receives the event in this stub: it is only recorded and passed to the listener.
        // The real instance delivers fired events to the page's JS through the bridge.
        mFiredEvents.add(new FiredEvent(component, type, params));
        if (mOnFireEventListener != null) {
            mOnFireEventListener.onFireEvent(component, type, params);
        }
    }

    public List<FiredEvent> getFiredEvents() {
        return mFiredEvents;
    }

    // ---- activity lifecycle hand-offs: to every module and component made for this page ----

    private void each(Consumer<WXModule> onModule, Consumer<WXComponent> onComponent) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            onModule.accept(module);
        }
        for (WXComponent component : new ArrayList<>(mComponents)) {
            onComponent.accept(component);
        }
    }

    public void onActivityCreate() {
        each(WXModule::onActivityCreate, WXComponent::onActivityCreate);
    }

    public void onActivityStart() {
        each(WXModule::onActivityStart, WXComponent::onActivityStart);
    }

    public void onActivityResume() {
        each(WXModule::onActivityResume, WXComponent::onActivityResume);
    }

    public void onActivityPause() {
        each(WXModule::onActivityPause, WXComponent::onActivityPause);
    }

    public void onActivityStop() {
        each(WXModule::onActivityStop, WXComponent::onActivityStop);
    }

    public void onActivityDestroy() {
        each(WXModule::onActivityDestroy, WXComponent::onActivityDestroy);
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(m -> m.onActivityResult(requestCode, resultCode, data),
                c -> c.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        each(m -> m.onRequestPermissionsResult(requestCode, permissions, grantResults),
                c -> c.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    /** True when a module or component took the back press. */
    public boolean onBackPressed() {
        boolean handled = false;
        for (WXModule module : new ArrayList<>(mModules.values())) {
            handled |= module.onActivityBack();
        }
        for (WXComponent component : new ArrayList<>(mComponents)) {
            handled |= component.onActivityBack();
        }
        return handled;
    }

    public void destroy() {
        for (WXComponent component : new ArrayList<>(mComponents)) {
            component.destroy();
        }
        mDestroyed = true;
        mRenderListener = null;
    }

    private static class RootContainer extends WXVContainer<FrameLayout> {
        RootContainer(WXSDKInstance instance) {
            super(instance, null, new BasicComponentData<FrameLayout>("_root", "div", null));
        }

        @Override
        protected FrameLayout initComponentHostView(Context context) {
            return new FrameLayout(context);
        }
    }
}
