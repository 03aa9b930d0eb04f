/*
 * Checks the PCM-to-MP3 converter through its companion entry point under Robolectric. Each test
 * writes a PCM file into a per-test temporary folder and converts it at 128 kbps through the
 * encode helper. It then reads back the MP3 to check its frame header and the percentages gathered
 * in the progress list. Converting from a missing input file answers false.
 */
package com.zenvevel.xiuxiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LameEncoderTest {
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();
    /**
     * Collects every progress value the converter reports. JUnit builds a new test instance for
     * each test, so the list starts empty every time.
     */
    private final List<Object> progress = new ArrayList<>();

    @Test
    public void monoPcmBecomesMp3WithProgressAndAMissingFileFails() throws Exception {
        // 1.5 MiB: one full 1 MiB read (66 %), the rest, then the closing 100.
        byte[] mp3 = encode(1, 16000, 786432);
        // The top two bits of the fourth frame-header byte hold the MPEG channel mode, where 3
        // means single channel.
        assertEquals(3, (mp3[3] >> 6) & 3);
        // The 66 is 1048576 * 100 / 1572864 rounded down.
        assertEquals(Arrays.asList(66, 100, 100), progress);
        assertFalse(LameEncoder.Companion.convertPcmToMp3(new File(dir.getRoot(), "none.pcm"), dir.newFile(), 16000, 128, 1, null));
    }

    @Test
    public void stereoPcmBecomesMp3() throws Exception {
        byte[] mp3 = encode(2, 44100, 88200);
        assertNotEquals(3, (mp3[3] >> 6) & 3);
        assertEquals(100, progress.get(progress.size() - 1));
    }

    /** Encodes samples 16-bit samples at 128 kbps; answers the MP3, whose channel mode is in byte 3. */
    private byte[] encode(int channels, int sampleRate, int samples) throws Exception {
        File pcm = Dart.pcm(dir.newFile(), new byte[0], samples);
        File mp3 = dir.newFile();
        assertTrue(LameEncoder.Companion.convertPcmToMp3(pcm, mp3, sampleRate, 128, channels, progress::add));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        Dart.assertMp3(bytes);
        return bytes;
    }
}
