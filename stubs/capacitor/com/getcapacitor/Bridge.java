// Stand-in for Capacitor's bridge (see README): creates and loads the registered plugins and
// dispatches a call to the @PluginMethod of that name on the plugin of that @CapacitorPlugin name.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Context context;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public Bridge(Context context, WebView webView, List<Class<? extends Plugin>> pluginClasses) {
        this.context = context;
        this.webView = webView;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            Plugin plugin;
            try {
                plugin = pluginClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create plugin " + pluginClass.getName(), e);
            }
            plugin.bridge = this;
            plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
            plugin.load();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public Context getContext() {
        return context;
    }

    public Plugin getPlugin(String pluginName) {
        return plugins.get(pluginName);
    }

    /**
     * This runs the plugin method synchronously on the caller's thread, whereas Capacitor queues
     * plugin calls onto its own background thread. A method that settles the call later still
     * works, because the tests wait on the call itself.
     */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            call.reject("Plugin " + pluginName + " is not registered");
            return;
        }
        for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
                try {
                    method.invoke(plugin, call);
                } catch (InvocationTargetException e) {
                    call.reject(String.valueOf(e.getCause().getMessage()));
                } catch (IllegalAccessException e) {
                    call.reject(e.getMessage());
                }
                return;
            }
        }
        call.reject("Method " + methodName + " is not implemented by " + pluginName);
    }

    void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }
}
