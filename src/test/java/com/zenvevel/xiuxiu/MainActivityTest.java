/*
 * Launches MainActivity through the shared test helper and checks what it wires onto the Flutter
 * engine. The engine is stored in the engine cache, its voice, audio and location channels answer,
 * and a later activity picks up the same engine and plugin. The location channel is driven through
 * Robolectric's LocationManager and activity shadows.
 */
package com.zenvevel.xiuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.provider.Settings;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        dart = new Dart();
    }

    @After
    public void tearDown() {
        dart.release();
    }

    @Test
    public void startCachesTheEngineWithItsChannelsAndASecondActivityReusesIt() {
        // The activity registers its engine under this cache key, and the running activity must be
        // backed by that same instance.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("persistent_flutter_engine");
        assertSame(engine, dart.activity.getFlutterEngine());
        assertEquals(false, dart.voice("checkMicrophonePermission", null).value);
        assertEquals("NO_RECORD_FILE", dart.call("enhanced_audio_service", "playPcmFile", null).error);

        // The first activity is destroyed before the second is built, which shows that the cached
        // engine and its VoiceChannelPlugin outlive it. The voice channel still answers
        // afterwards.
        dart.controller.pause().stop().destroy();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(engine, second.getFlutterEngine());
        assertSame(dart.plugin, engine.getPlugins().get(VoiceChannelPlugin.class));
        assertEquals(false, dart.voice("checkMicrophonePermission", null).value);
    }

    @Test
    public void locationMethodAnswersSdkAndLocationStateAndOpensTheSettings() {
        LocationManager location = dart.activity.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both the network and GPS providers off the answer is false, and turning on GPS
        // alone flips it to true.
        assertEquals(false, location("isLocationEnabled").value);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, location("isLocationEnabled").value);
        // 35 is the SDK level the Robolectric runner emulates here.
        assertEquals(35, location("getSdk").value);
        assertEquals(true, location("openLocationSetting").value);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dart.activity).getNextStartedActivity().getAction());
        // A method the location channel does not know answers notImplemented rather than an error.
        assertTrue(location("getAltitude").notImplemented);
    }

    private Dart.Reply location(String method) {
        return dart.call("location_method", method, null);
    }
}
