// Stand-in for the Flutter embedding (the host of the app's Dart UI, not in this repository).
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/** An activity hosting a FlutterEngine: the one provideFlutterEngine gives, else a new one. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private boolean isFlutterEngineFromHost;

    /** As in Flutter, the engine is attached to this activity before configureFlutterEngine runs. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = provideFlutterEngine(this);
        isFlutterEngineFromHost = flutterEngine != null;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(this);
        }
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.getPlugins().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.getPlugins().detachFromActivity(this);
        if (shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }

    /** As in Flutter: an engine this activity made is destroyed with it, a provided one is not. */
    public boolean shouldDestroyEngineWithHost() {
        return !isFlutterEngineFromHost;
    }

    /** The engine to use, or null to have a new one made. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Public here (protected in Flutter) so that the Dart side can reach the engine. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
