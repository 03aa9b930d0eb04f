package com.zenvevel.xiuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import com.torrino.dubbing.sdk.VCEngine;
import com.torrino.dubbing.sdk.VCThread;

import dubbing.server.DubbingServer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The Dart side for the tests: MainActivity on a fresh Flutter engine, calls on its channels, every
 * event the platform sends, and every buffer an AudioTrack plays.
 */
final class Dart {
    static final String VOICE = "voice_channel";
    /** The sample value of the test audio; the engine stand-in inverts it. */
    static final short SAMPLE = 1000;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final VoiceChannelPlugin plugin;
    final DartExecutor executor;
    final List<MethodCall> events = new CopyOnWriteArrayList<>();
    final ByteArrayOutputStream played = new ByteArrayOutputStream();
    volatile AudioTrack track;
    volatile AudioFormat format;
    private final Set<Thread> vcThreads = vcThreads();
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (t, data, f) -> {
        track = t;
        format = f;
        played.write(data, 0, data.length);
    };

    Dart() throws Exception {
        DubbingServer.start();
        FlutterEngineCache.getInstance().clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        FlutterEngine engine = FlutterEngineCache.getInstance().get("persistent_flutter_engine");
        plugin = (VoiceChannelPlugin) engine.getPlugins().get(VoiceChannelPlugin.class);
        executor = engine.getDartExecutor();
        executor.setDartHandler((channel, call, reply) -> {
            events.add(call);
            reply.success(null);
        });
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    /**
     * Ends recording, releases the engine and waits until its VC thread has ended, having released
     * the process-wide native engine (left to the end of the test, the thread was seen to outlive
     * it with its exit undone), then forgets the Flutter engine.
     */
    void release() {
        voice("stopRealTimeRecording", null);
        ShadowAudioTrack.removeAudioDataListener(listener);
        VCEngine engine = plugin.getVCEngine();
        if (engine != null) {
            engine.releaseEngine();
        }
        until(() -> vcThreads.containsAll(vcThreads()));
        FlutterEngineCache.getInstance().clear();
    }

    private static Set<Thread> vcThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof VCThread).collect(Collectors.toSet());
    }

    Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        executor.invokePlatformMethod(channel, method, arguments, reply);
        return reply;
    }

    /** Calls method and waits for its reply. */
    Reply call(String channel, String method, Object arguments) {
        Reply reply = send(channel, method, arguments);
        until(() -> reply.done);
        return reply;
    }

    Reply voice(String method, Object arguments) {
        return call(VOICE, method, arguments);
    }

    /** The arguments of the first event named method, waited for. */
    Map<String, Object> event(String method) {
        until(() -> events.stream().anyMatch(e -> e.method.equals(method)));
        return events.stream().filter(e -> e.method.equals(method)).findFirst().get().arguments();
    }

    /** The arguments of the first onActionResult for action, waited for. */
    Map<String, Object> action(String action) {
        until(() -> events.stream().anyMatch(e -> isAction(e, action)));
        return events.stream().filter(e -> isAction(e, action)).findFirst().get().arguments();
    }

    private static boolean isAction(MethodCall event, String action) {
        return event.method.equals("onActionResult") && action.equals(event.argument("action"));
    }

    /** The percent of each event named method, in order. */
    List<Object> percents(String method) {
        return events.stream().filter(e -> e.method.equals(method)).map(e -> e.argument("percent")).toList();
    }

    Object lastPercent(String method) {
        List<Object> percents = percents(method);
        return percents.get(percents.size() - 1);
    }

    /** Token set, engine built, prepared and initialized. */
    void initialized() {
        voice("setToken", args("token", "demo-token")).ok();
        voice("initEngine", null).ok();
        action("INITIALIZE");
    }

    /** Initialized, voice 2 set and voice conversion started. */
    void started() {
        initialized();
        voice("setVoice", args("voiceId", 2)).ok();
        action("SET_VOICE");
        voice("startVC", null).ok();
    }

    /**
     * Started, then a short real-time recording from a microphone that hears SAMPLE; answers the
     * recording's file.
     */
    File record() {
        started();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples(size / 2));
                return size;
            }
        });
        File file = new File((String) voice("startRealTimeRecording", null).ok().get("path"));
        until(() -> file.length() > 0);
        voice("stopRealTimeRecording", null).ok();
        return file;
    }

    static short[] samples(int count) {
        short[] samples = new short[count];
        Arrays.fill(samples, SAMPLE);
        return samples;
    }

    /** Writes count samples of SAMPLE after header, as 16-bit little-endian PCM. */
    static File pcm(File file, byte[] header, int count) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer data = ByteBuffer.allocate(header.length + count * 2).order(ByteOrder.LITTLE_ENDIAN);
        data.put(header).asShortBuffer().put(samples(count));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data.array());
        }
        return file;
    }

    /** Asserts that the bytes hold only 16-bit samples of value, and some. */
    static void assertAll(short value, byte[] bytes) {
        assertTrue(bytes.length > 0);
        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        while (data.remaining() > 1) {
            assertEquals(value, data.getShort());
        }
    }

    /** Asserts that bytes begin with an MPEG audio frame (sync word 0xFFE). */
    static void assertMp3(byte[] bytes) {
        assertTrue(bytes.length > 4 && bytes[0] == (byte) 0xFF && (bytes[1] & 0xE0) == 0xE0);
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Runs the main looper until done, for at most 30 s. */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One reply from the platform. */
    static final class Reply implements MethodChannel.Result {
        volatile boolean done;
        Object value;
        String error;
        String message;
        boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String errorMessage, Object details) {
            error = code;
            message = errorMessage;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = done = true;
        }

        /** The success reply's map, asserting its code is SUCCESS. */
        Map<String, Object> ok() {
            assertNull(message, error);
            Map<String, Object> map = (Map<String, Object>) value;
            assertTrue(String.valueOf(map), map == null || map.isEmpty() || "SUCCESS".equals(map.get("code")));
            return map;
        }
    }
}
