/*
 * Hosts the Flutter UI on one engine kept in FlutterEngineCache under a fixed id, so a recreated
 * activity reuses the same engine. configureFlutterEngine caches the engine, registers
 * VoiceChannelPlugin, attaches EnhancedAudioService, and two seconds later copies the plugin's
 * VCEngine into the audio service. The activity also serves a "location_method" channel that
 * reports the SDK level, reports whether network or GPS location is on, and opens the location
 * settings screen.
 */
package com.zenvevel.xiuxiu;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torrino.dubbing.sdk.VCEngine;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
    public static final String TAG = "com.zenvevel.xiuxiu.MainActivity";
    private VoiceChannelPlugin voiceChannelPlugin;
    private EnhancedAudioService enhancedAudioService;
    /**
     * Read by both provideFlutterEngine and configureFlutterEngine. The two must use the same
     * string, or a new activity would not find the engine an earlier one cached.
     */
    private final String ENGINE_CACHE_ID = "persistent_flutter_engine";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); // 系统会自动保存状态
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On first launch nothing is cached under the id, so null is returned and FlutterActivity
     * builds its own engine, which configureFlutterEngine then caches.
     */
    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        // 从缓存中获取引擎
        return FlutterEngineCache.getInstance().get(ENGINE_CACHE_ID); // 直接返回缓存引用
    }

    /**
     * The engine is kept in FlutterEngineCache for later instances, so it is never destroyed with
     * an activity, not even with the one that created it.
     */
    @Override
    public boolean shouldDestroyEngineWithHost() {
        return false;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Caching right after super lets the next provideFlutterEngine call find this engine. put
        // replaces any engine already stored under the same id.
        FlutterEngineCache.getInstance().put(ENGINE_CACHE_ID, flutterEngine); // 确保在引擎创建后立即缓存
        // 添加 VoiceChannelPlugin
        voiceChannelPlugin = new VoiceChannelPlugin();
        // The plugin is registered before the delayed task is posted, because that task reads the
        // VCEngine from this same instance.
        flutterEngine.getPlugins().add(voiceChannelPlugin);

        // 添加增强版 EnhancedAudioService
        enhancedAudioService = new EnhancedAudioService();
        enhancedAudioService.attachToEngine(flutterEngine, this);

        // 延迟将 VCEngine 注入到 EnhancedAudioService
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 从 VoiceChannelPlugin 获取 VCEngine
                VCEngine vcEngine = getVoiceChannelPlugin().getVCEngine();
                // 注入到 EnhancedAudioService
                getEnhancedAudioService().setVCEngine(vcEngine);
            }
        }, 2000);

        // 位置 MethodChannel
        new MethodChannel(
                flutterEngine.getDartExecutor().getBinaryMessenger(),
                "location_method"
        ).setMethodCallHandler(
                (call, result) -> handleLocationMethodCall(call, result)
        );
    }

    /**
     * Returns true when either the network or the GPS provider is enabled, and false when the
     * location service cannot be obtained.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isNetworkEnabled || isGPSEnabled;
    }

    /**
     * Dispatches on the method name and answers the result exactly once in every branch. Unknown
     * names get notImplemented, which the Flutter side receives as a missing-plugin error.
     */
    private void handleLocationMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getSdk":
                int sdk = Build.VERSION.SDK_INT;
                result.success(sdk);
                break;
            case "isLocationEnabled":
                boolean isEnabled = isLocationEnabled();
                result.success(isEnabled);
                break;
            case "openLocationSetting":
                // Replies true as soon as the settings screen is started, not after the user
                // changes anything there.
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Used by the delayed runnable to reach the fields set earlier in configureFlutterEngine.
     */
    private VoiceChannelPlugin getVoiceChannelPlugin() {
        return voiceChannelPlugin;
    }

    private EnhancedAudioService getEnhancedAudioService() {
        return enhancedAudioService;
    }
}
