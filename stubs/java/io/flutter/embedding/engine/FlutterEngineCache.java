// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Engines kept by id beyond the activity that made them (one cache per process). */
public class FlutterEngineCache {
    private static final FlutterEngineCache instance = new FlutterEngineCache();

    private final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

    private FlutterEngineCache() {
    }

    public static FlutterEngineCache getInstance() {
        return instance;
    }

    public FlutterEngine get(String engineId) {
        return cachedEngines.get(engineId);
    }

    public void put(String engineId, FlutterEngine engine) {
        cachedEngines.put(engineId, engine);
    }

    public void remove(String engineId) {
        cachedEngines.remove(engineId);
    }

    public void clear() {
        cachedEngines.clear();
    }
}
