/*
 * Checks the buffering behind transform, which calls each status allows, and how heartbeat, login
 * and download failures end. Each test uses the EngineTestBase helpers with DubbingServer switched
 * on and off.
 */
package com.torrino.dubbing.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import dubbing.server.DubbingServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: chunking, status guards and the login and download failures. */
@RunWith(RobolectricTestRunner.class)
public class VCEngineRulesTest extends EngineTestBase {

    /**
     * 2000-byte inputs go to the engine in 5120-byte chunks, and come back in 3000-byte slices
     * that follow the input stream without gaps; a slice not yet complete is not consumed. One
     * input that holds two whole chunks sends both at once.
     */
    @Test
    public void outputFollowsInputAcrossChunkAndSliceSizes() throws Exception {
        initialized(builder().samplesPerCall(3000), true).start();
        // 8000 samples make 16000 bytes, fed as eight 2000-byte pieces. That holds three whole
        // chunks, 15360 bytes, with 640 bytes left over. The output is five 3000-byte slices,
        // 15000 bytes, leaving 360 converted bytes behind.
        byte[] input = pcm(8000, i -> i * 3 - 12000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < input.length; off += 2000) {
            byte[] slice = engine.transform(Arrays.copyOfRange(input, off, off + 2000));
            if (slice != null) {
                out.write(slice);
            }
        }
        waitFor(() -> {
            try {
                // An empty input adds nothing but still hands back a slice once one is ready.
                byte[] slice = engine.transform(new byte[0]);
                if (slice != null) {
                    out.write(slice);
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return out.size() >= 15000;
        });
        // Only 360 converted bytes remain, fewer than one slice, so nothing is returned.
        assertNull(engine.transform(new byte[0]));
        assertArrayEquals(inverted(Arrays.copyOf(input, 15000)), out.toByteArray());

        // 10240 bytes added to the 640 already pending make two whole chunks, with 640 bytes still
        // short of a third.
        byte[] twoChunks = pcm(5120, i -> 9000 - i * 3);
        byte[] first = engine.transform(twoChunks);
        if (first != null) {
            out.write(first);
        }
        waitFor(() -> {
            // Slices are read straight from the VC thread, so waiting queues no further input.
            byte[] slice = engine.vcThread.getTransformData(3000);
            if (slice != null) {
                out.write(slice, 0, slice.length);
            }
            // 15360 + 10240 converted bytes allow eight slices in all, 24000 bytes.
            return out.size() >= 24000;
        });
        byte[] all = Arrays.copyOf(input, input.length + twoChunks.length);
        System.arraycopy(twoChunks, 0, all, input.length, twoChunks.length);
        // The expected bytes join both inputs, which shows the output carries on across calls
        // without a gap.
        assertArrayEquals(inverted(Arrays.copyOf(all, 24000)), out.toByteArray());
    }

    @Test
    public void statusGuardsRefuseOutOfOrderCalls() throws Exception {
        // initEngine before prepare fails and leaves the engine IDLE.
        build(builder()).initEngine();
        assertEquals("SERVER_ERROR \u5f15\u64ce\u672a\u51c6\u5907", await(VCAction.INITIALIZE));
        assertEquals(VCEngineStatus.IDLE, engine.getEngineStatus());

        engine.prepare();
        assertEquals("SUCCESS null", await(VCAction.PREPARE));
        engine.setVoice(engine.getVoiceList().get(0));
        assertEquals("AUTH_ERROR engine not initialize", await(VCAction.SET_VOICE));
        // start before initialization is ignored, and status stays PREPARED.
        engine.start();
        assertEquals(VCEngineStatus.PREPARED, engine.getEngineStatus());
        assertNull(engine.transform(new byte[5120]));

        engine.initEngine();
        assertEquals("SUCCESS null", await(VCAction.INITIALIZE));
        engine.start();
        // Started but with no voice set, transform still yields nothing.
        assertNull(engine.transform(new byte[5120])); // no voice yet
        engine.checkFile();
        assertEquals("SUCCESS ", await(VCAction.CHECK_FILE));
        // checkFile succeeds without disturbing the STARTED status.
        assertEquals(VCEngineStatus.STARTED, engine.getEngineStatus());
    }

    /** A heartbeat that succeeds clears the failures before it: only five in a row expire the login. */
    @Test
    public void successfulHeartbeatResetsTheFailureCount() throws Exception {
        initialized(builder(), true).start();
        DubbingServer.stop();
        for (int i = 0; i < 4; i++) {
            heartbeat();
        }
        // One successful heartbeat between two runs of four failures keeps the count below five.
        DubbingServer.start();
        heartbeat();
        DubbingServer.stop();
        for (int i = 0; i < 4; i++) {
            heartbeat();
        }
        assertEquals(VCEngineStatus.STARTED, engine.getEngineStatus());
        heartbeat();
        assertEquals("AUTH_ERROR login expired", await(VCAction.LOGIN));
    }

    @Test
    public void loginFailuresReturnEngineToIdle() {
        // A token the server does not know is refused at login, and prepare returns the engine to
        // IDLE.
        build(new VCEngine.Builder(context).token("unknown-token")).prepare();
        assertEquals("AUTH_ERROR invalid token", await(VCAction.LOGIN));
        assertEquals(VCEngineStatus.IDLE, engine.getEngineStatus());

        DubbingServer.stop();
        engine.prepare();
        // With the server down, login fails as a server error, not an auth error.
        assertEquals("SERVER_ERROR server error", await(VCAction.LOGIN));
        assertEquals(VCEngineStatus.IDLE, engine.getEngineStatus());
    }

    @Test
    public void failedDownloadEndsPrepareWithServerError() {
        build(builder()).checkFile(); // logs in and learns the file lists
        // Nothing has been downloaded yet, so all six files, 17616 bytes, are reported missing.
        assertEquals("SERVER_ERROR {\"fileCount\":6,\"fileLength\":17616}", await(VCAction.CHECK_FILE));
        DubbingServer.stop();
        engine.prepare();
        assertEquals("SERVER_ERROR download error", await(VCAction.PREPARE));
        assertEquals(VCEngineStatus.IDLE, engine.getEngineStatus());
        // The download fails before any progress is reported.
        assertEquals(0, downloads.size());
    }
}
