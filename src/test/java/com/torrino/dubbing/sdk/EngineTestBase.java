package com.torrino.dubbing.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import dubbing.server.DubbingServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Shared setup: the dubbing server stand-in, one engine built as the app builds it, and the
 * answers its callback received, each as "ACTION CODE msg".
 */
public abstract class EngineTestBase {
    static final String TOKEN = "demo-token";

    final List<String> results = Collections.synchronizedList(new ArrayList<>());
    final List<String> downloads = Collections.synchronizedList(new ArrayList<>());
    Context context;
    VCEngine engine;

    private final VCEngineCallback callback = new VCEngineCallback() {
        @Override
        public void onDownload(int progress, int current, int total) {
            downloads.add(progress + " " + current + "/" + total);
        }

        @Override
        public void onActionResult(VCAction action, VCEngineCode code, String msg) {
            results.add(action + " " + code + " " + msg);
        }
    };

    @Before
    public void startServer() throws Exception {
        DubbingServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void releaseEngine() {
        if (engine != null) {
            engine.releaseEngine();
        }
        idle();
    }

    VCEngine.Builder builder() {
        return new VCEngine.Builder(context).token(TOKEN);
    }

    VCEngine build(VCEngine.Builder builder) {
        engine = builder.engineCallback(callback).build();
        return engine;
    }

    /** Builds, prepares and initializes the engine, with voice 1 set when voice is true. */
    VCEngine initialized(VCEngine.Builder builder, boolean voice) {
        build(builder).prepare();
        assertEquals("SUCCESS null", await(VCAction.PREPARE));
        engine.initEngine();
        assertEquals("SUCCESS null", await(VCAction.INITIALIZE));
        if (voice) {
            engine.setVoice(engine.getVoiceList().get(0));
            assertEquals("SUCCESS null", await(VCAction.SET_VOICE));
        }
        return engine;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and sleeps 20 ms at a time until done, for at most 20 s. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1000) {
                fail("timed out");
            }
            sleep(20);
            idle();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the next answer to action, takes it and returns "CODE msg". */
    String await(VCAction action) {
        String prefix = action + " ";
        String[] found = new String[1];
        waitFor(() -> {
            synchronized (results) {
                for (String r : results) {
                    if (r.startsWith(prefix)) {
                        results.remove(r);
                        found[0] = r.substring(prefix.length());
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Hands frame to transform, then empty input, until converted data comes back. */
    byte[] convert(byte[] frame) throws IOException {
        byte[][] out = {engine.transform(frame)};
        waitFor(() -> {
            try {
                return out[0] != null || (out[0] = engine.transform(new byte[0])) != null;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        return out[0];
    }

    /**
     * Lets the pending heartbeat fire, then waits until its check has scheduled the next one or
     * has released the engine (whose VC looper then quits).
     */
    void heartbeat() {
        Looper[] looper = new Looper[1];
        engine.vcThread.postInitEngine(() -> looper[0] = Looper.myLooper());
        waitFor(() -> looper[0] != null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(180));
        waitFor(() -> {
            try {
                return engine.getEngineStatus() == VCEngineStatus.RELEASED
                        || shadowOf(looper[0]).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
            } catch (IllegalStateException quit) {
                return true;
            }
        });
    }

    File modelDir() {
        return new File(context.getFilesDir(), "vc_model");
    }

    void writeModelFile(String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(modelDir(), name))) {
            out.write(data);
        }
    }

    /** n 16-bit little-endian samples. */
    static byte[] pcm(int n, IntUnaryOperator sample) {
        byte[] bytes = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            int s = sample.applyAsInt(i);
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        return bytes;
    }

    /** What the engine stand-in makes of pcm: every sample negated. */
    static byte[] inverted(byte[] data) {
        assertNotNull(data);
        return pcm(data.length / 2, i -> -(short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8)));
    }
}
