// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An engine's plugins, one per class, and the activity they are attached to. (In Flutter this is
 * an interface; the activity calls belong to its ActivityControlSurface.)
 */
public class PluginRegistry {
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityPluginBinding;

    public PluginRegistry(Context applicationContext, FlutterEngine flutterEngine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(
                applicationContext, flutterEngine, flutterEngine.getDartExecutor().getBinaryMessenger());
    }

    /**
     * Attaches plugin to the engine, and to the activity if one is attached. A plugin whose class
     * is already there is ignored.
     */
    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityPluginBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
        }
    }

    /** Detaches every plugin from the engine and forgets it. */
    public void removeAll() {
        for (FlutterPlugin plugin : plugins.values()) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.containsKey(pluginClass);
    }

    public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
        return plugins.get(pluginClass);
    }

    /** Attaches activity to every ActivityAware plugin, detaching the one attached before. */
    public void attachToActivity(Activity activity) {
        if (activityPluginBinding != null) {
            detachFromActivity(activityPluginBinding.getActivity());
        }
        activityPluginBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    /** Detaches the plugins from activity; does nothing when another activity has attached since. */
    public void detachFromActivity(Activity activity) {
        if (activityPluginBinding == null || activityPluginBinding.getActivity() != activity) {
            return;
        }
        for (FlutterPlugin plugin : plugins.values()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityPluginBinding = null;
    }

    /** Hands a permission result to the attached activity's listeners; false when none is attached. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return activityPluginBinding != null
                && activityPluginBinding.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
