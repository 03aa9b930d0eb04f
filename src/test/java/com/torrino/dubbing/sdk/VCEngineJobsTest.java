/*
 * Runs each job of the engine against DubbingServer and checks the result reported for its action
 * and the engine status it leaves behind. Each test builds an engine with build or initialized and
 * calls a job. It then reads the outcome with await(action), which reads as a code and a message
 * such as "SUCCESS null". Converted audio is compared with inverted copies of the input. The
 * downloads and results lists are filled from the engine's callbacks and are inspected or cleared
 * between steps.
 */
package com.torrino.dubbing.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dubbing.server.DubbingServer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test per job of the SDK, through VCEngine as the app builds it. */
@RunWith(RobolectricTestRunner.class)
public class VCEngineJobsTest extends EngineTestBase {
    /**
     * 2560 samples of 16-bit PCM make 5120 bytes, one whole chunk. The values run from -9000 to
     * 19149, so they stay inside the 16-bit range. Callers pass clones because transform may
     * overwrite the array it is given.
     */
    private static final byte[] FRAME = pcm(2560, i -> i * 11 - 9000);

    @Test
    public void prepareDownloadsMissingFilesOnce() {
        build(builder()).prepare();
        assertEquals("SUCCESS null", await(VCAction.PREPARE));
        // The last progress entry reads as a percent followed by files done out of files total;
        // all six model files land in the model directory.
        assertEquals("100 6/6", downloads.get(downloads.size() - 1));
        assertEquals(6, modelDir().list().length);
        assertEquals(VCEngineStatus.PREPARED, engine.getEngineStatus());

        // With every file already present, a second prepare still succeeds but reports no download
        // progress at all.
        downloads.clear();
        engine.prepare();
        assertEquals("SUCCESS null", await(VCAction.PREPARE));
        assertTrue(downloads.isEmpty());
    }

    @Test
    public void initEngineTwiceAnswersAlreadyInitialized() {
        initialized(builder(), false);
        engine.initEngine();
        // A repeated initEngine is answered with SUCCESS and a message instead of an error, and
        // the status does not move.
        assertEquals("SUCCESS \u5f15\u64ce\u5df2\u7ecf\u521d\u59cb\u5316...", await(VCAction.INITIALIZE));
        assertEquals(VCEngineStatus.INITIALIZED, engine.getEngineStatus());
    }

    @Test
    public void setVoiceSelectsOneOfTheServersVoices() {
        initialized(builder(), false);
        List<String> names = new ArrayList<>();
        for (VCVoice v : engine.getVoiceList()) {
            names.add(v.getId() + " " + v.getName() + " " + v.getCover());
        }
        assertEquals(Arrays.asList("1 Warm warm.png", "2 Bright bright.png", "3 Deep deep.png"), names);

        VCVoice bright = engine.getVoiceList().get(1);
        engine.setVoice(bright);
        engine.setVoice(engine.getVoiceList().get(2)); // ignored while the first is in flight
        assertEquals("SUCCESS null", await(VCAction.SET_VOICE));
        // Id 9 is not among the server's three voices, so the call fails and the voice set earlier
        // stays current.
        engine.setVoice(new VCVoice(9, "None", null));
        assertEquals("AUTH_ERROR voice not found", await(VCAction.SET_VOICE));
        assertEquals(bright, engine.getCurrentVoice());
        // await takes the results it reads, so an empty list shows that the ignored call added no
        // result of its own.
        assertTrue(results.isEmpty());
    }

    @Test
    public void transformConvertsChunksOnlyWhileStarted() throws Exception {
        initialized(builder(), true);
        // Before start, both the asynchronous and the synchronous paths return null rather than
        // audio.
        assertNull(engine.transform(FRAME.clone()));
        assertNull(engine.transformSync(FRAME.clone()));

        engine.start();
        assertArrayEquals(inverted(FRAME), convert(FRAME.clone()));
        assertArrayEquals(inverted(FRAME), engine.transformSync(FRAME.clone()));

        engine.stop();
        assertEquals(VCEngineStatus.STOPPED, engine.getEngineStatus());
        assertNull(engine.transform(FRAME.clone()));
    }

    @Test
    public void agoraBufferIsConvertedInPlaceOrMuted() throws Exception {
        // With AGORA the buffer is written in place: before start it is zeroed and null is
        // returned.
        initialized(builder().thirdRTC(ThirdRTC.AGORA), true);
        ByteBuffer buffer = ByteBuffer.wrap(FRAME.clone());
        assertNull(engine.transform(buffer));
        assertArrayEquals(new byte[FRAME.length], buffer.array());

        engine.start();
        byte[] out = null;
        // Conversion runs behind the calls, so the frame is retried up to 200 times 20 ms apart,
        // about 4 s. Until output arrives the buffer is zeroed; once it arrives the buffer holds
        // the inverted samples. Its position always ends at the frame length.
        for (int i = 0; i < 200 && out == null; i++) {
            buffer = ByteBuffer.wrap(FRAME.clone());
            out = engine.transform(buffer);
            assertArrayEquals(out == null ? new byte[FRAME.length] : inverted(FRAME), buffer.array());
            assertEquals(FRAME.length, buffer.position());
            sleep(20);
        }
        assertArrayEquals(inverted(FRAME), out);
    }

    @Test
    public void tencentFrameIsConvertedInPlaceOrKept() throws Exception {
        // With TENCENT and muteWhenFail(false), the frame given is returned as the same array and
        // left unchanged while the engine is not started.
        initialized(builder().thirdRTC(ThirdRTC.TENCENT).muteWhenFail(false), true);
        byte[] frame = FRAME.clone();
        assertSame(frame, engine.transform(frame));
        assertSame(frame, engine.transformSync(frame));
        assertArrayEquals(FRAME, frame);

        engine.start();
        byte[] out = null;
        for (int i = 0; i < 200 && out == null; i++) {
            frame = FRAME.clone();
            out = engine.transform(frame);
            // Once started, a frame with no output ready yet comes back zeroed, and the first
            // converted one is inverted in place.
            assertArrayEquals(out == null ? new byte[FRAME.length] : inverted(FRAME), frame);
            sleep(20);
        }
        assertArrayEquals(inverted(FRAME), out);
    }

    @Test
    public void checkFileTotalsTheMissingFiles() {
        build(builder()).prepare();
        assertEquals("SUCCESS null", await(VCAction.PREPARE));
        engine.checkFile();
        // With nothing missing, the check answers SUCCESS with an empty message.
        assertEquals("SUCCESS ", await(VCAction.CHECK_FILE));

        assertTrue(new File(modelDir(), "voice_warm.bin").delete());
        assertTrue(new File(modelDir(), "base.model").delete());
        engine.checkFile();
        // After two files are deleted, the answer counts them: 2 files with 6896 bytes between
        // them. Status stays PREPARED.
        assertEquals("SERVER_ERROR {\"fileCount\":2,\"fileLength\":6896}", await(VCAction.CHECK_FILE));
        assertEquals(VCEngineStatus.PREPARED, engine.getEngineStatus());
    }

    @Test
    public void proCalibrationNeedsVoiceAndPcmThenSetsProMode() throws Exception {
        initialized(builder(), false);
        engine.proCalibration();
        // Calibration first requires a voice, then an audio.pcm file in the model directory.
        assertEquals("SERVER_ERROR \u6ca1\u6709\u8bbe\u7f6e\u97f3\u8272...", await(VCAction.PRO_CALIBRATION));

        engine.setVoice(engine.getVoiceList().get(0));
        assertEquals("SUCCESS null", await(VCAction.SET_VOICE));
        engine.proCalibration();
        assertEquals("SERVER_ERROR pcm file not found", await(VCAction.PRO_CALIBRATION));

        // One second of a 300 Hz sine at amplitude 3000, 16000 samples at 16 kHz.
        writeModelFile("audio.pcm", pcm(16000, i -> (int) (3000 * Math.sin(2 * Math.PI * 300 * i / 16000))));
        engine.proCalibration();
        String answer = await(VCAction.PRO_CALIBRATION);
        assertTrue(answer.startsWith("SUCCESS {\"intonation\": "));
        assertEquals(VCMode.Pro, engine.getMode());
        // The success message carries exactly the intonation and pitch that the engine then
        // reports, and the mode switches to Pro.
        assertEquals("SUCCESS {\"intonation\": " + engine.getIntonation() + ", \"pitch\": "
                + engine.getPitch() + "}", answer);

        // Intonation 12 and pitch -50 are accepted; 40 and 300 are rejected as a whole, so the
        // earlier mode and values stay.
        engine.setMode(VCMode.NORMAL, 12f, -50f);
        engine.setMode(VCMode.Pro, 40f, 300f); // out of range: refused, nothing changes
        assertEquals(VCMode.NORMAL, engine.getMode());
        assertEquals(12f, engine.getIntonation(), 0f);
        assertEquals(-50f, engine.getPitch(), 0f);
        assertEquals(VCEngineStatus.INITIALIZED, engine.getEngineStatus());
    }

    @Test
    public void failingHeartbeatsExpireLoginAndReleaseEngine() throws Exception {
        initialized(builder(), true).start();
        DubbingServer.stop();
        // Four failed heartbeats in a row still leave conversion running.
        for (int i = 0; i < 4; i++) {
            heartbeat();
        }
        assertEquals(VCEngineStatus.STARTED, engine.getEngineStatus());
        // The fifth consecutive failure reports the login as expired and releases the engine.
        heartbeat();
        assertEquals("AUTH_ERROR login expired", await(VCAction.LOGIN));
        assertEquals(VCEngineStatus.RELEASED, engine.getEngineStatus());
    }

    @Test
    public void releasedEngineStaysReleasedAndClearModelFilesCounts() throws Exception {
        initialized(builder(), true);
        writeModelFile("audio.pcm", FRAME);
        // The six downloaded files plus audio.pcm make 7, the count of files removed.
        assertEquals(7, engine.clearModelFiles());
        assertEquals(0, modelDir().list().length);

        engine.releaseEngine();
        engine.initEngine();
        engine.start();
        engine.setVoice(new VCVoice(1, "Warm", null));
        engine.proCalibration();
        // The pause and the looper run give any background work time to report; none of the later
        // calls may change status or produce a result.
        sleep(200);
        idle();
        assertTrue(results.isEmpty());
        assertNull(engine.transform(FRAME.clone()));
        assertEquals(VCEngineStatus.RELEASED, engine.getEngineStatus());
    }

    @Test
    public void withoutTokenTheLicenceLoginIsRefused() throws Exception {
        // Without a token, login falls back to a licence file in the model directory. It fails
        // when the file is missing and when its content does not match.
        build(new VCEngine.Builder(context)).prepare();
        assertEquals("AUTH_ERROR license not found", await(VCAction.LOGIN));
        writeModelFile("license", "licence of another app".getBytes("UTF-8"));
        engine.prepare();
        assertEquals("AUTH_ERROR license refused", await(VCAction.LOGIN));
        assertEquals(VCEngineStatus.IDLE, engine.getEngineStatus());

        engine.setVoice(new VCVoice(1, "Warm", null));
        assertEquals("AUTH_ERROR token or license is error", await(VCAction.SET_VOICE));
        // checkFile on an engine that never logged in produces no result at all.
        engine.checkFile();
        idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void vadMutesSilenceAndConvertsSpeech() throws Exception {
        for (int rate : new int[] {16000, 48000}) {
            initialized(builder().vad(true).inputSampleRate(rate).outputSampleRate(rate), true).start();
            // 160 ms of audio: 2560 samples at 16 kHz, which is one 5120-byte chunk, or 7680
            // samples at 48 kHz. Amplitude 60 counts as silence and is zeroed; 5000 counts as
            // speech and is converted.
            int samples = rate / 100 * 16;
            byte[] silence = pcm(samples, i -> i % 2 == 0 ? 60 : -60);
            byte[] speech = pcm(samples, i -> i % 2 == 0 ? 5000 : -5000);
            assertArrayEquals(new byte[samples * 2], convert(silence));
            assertArrayEquals(inverted(speech), convert(speech));
            // Releasing between rates lets the next iteration build a fresh engine with the other
            // rate.
            engine.releaseEngine();
        }
    }
}
