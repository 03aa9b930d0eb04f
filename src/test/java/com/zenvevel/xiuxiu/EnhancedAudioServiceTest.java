/*
 * Plays PCM and WAV files through the enhanced_audio_service channel of MainActivity and checks
 * what the AudioTracks receive. A fresh Dart drives the channels and records every buffer and
 * format played. Once the started engine is handed over, played samples come out inverted; without
 * it the file data is played unchanged, in the format its WAV header gives.
 */
package com.zenvevel.xiuxiu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhancedAudioServiceTest {
    private static final String AUDIO = "enhanced_audio_service";
    private Dart dart;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own activity and Flutter engine.
        dart = new Dart();
        dir = dart.activity.getCacheDir();
    }

    @After
    public void tearDown() {
        // Stops recording and waits for the VC thread to end, so the next test starts without it.
        dart.release();
    }

    @Test
    public void pcmAndWavArePlayedConvertedByTheInjectedStartedEngine() throws Exception {
        dart.started();
        // MainActivity hands the plugin's engine to the service 2 s after start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 60 s each: conversion runs behind the playback loop (AudioTrack.write does not block
        // here), which writes only what is ready; a long file gives the VC thread time to keep up.
        play("playPcmFile", Dart.pcm(new File(dir, "a.pcm"), new byte[0], 960000));
        // Every played sample must be the inverted SAMPLE, so unconverted audio would fail.
        Dart.assertAll((short) -Dart.SAMPLE, dart.played.toByteArray());
        dart.played.reset();
        // Mono, 16 kHz, 16-bit.
        play("playWavFile", Dart.pcm(new File(dir, "a.wav"), wavHeader(1, 16000, 16), 960000));
        Dart.assertAll((short) -Dart.SAMPLE, dart.played.toByteArray());
    }

    @Test
    public void wavFormatComesFromItsHeaderAndOtherFilesAreRefused() throws Exception {
        // Stereo, 22050 Hz, 8-bit. The 2000 samples are written as 4000 bytes of data.
        File wav = Dart.pcm(new File(dir, "b.wav"), wavHeader(2, 22050, 8), 2000);
        play("playWavFile", wav);
        assertEquals(22050, dart.format.getSampleRate());
        assertEquals(AudioFormat.CHANNEL_OUT_STEREO, dart.format.getChannelMask());
        assertEquals(AudioFormat.ENCODING_PCM_8BIT, dart.format.getEncoding());
        // No engine yet: the data is played as it is.
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Only the bytes after the 44-byte header are played, up to the end of the file.
        assertArrayEquals(Arrays.copyOfRange(bytes, 44, bytes.length), dart.played.toByteArray());

        // A .wav file without a header is refused with ERROR; a path that does not exist gets
        // NO_RECORD_FILE.
        File raw = Dart.pcm(new File(dir, "raw.wav"), new byte[0], 100);
        assertEquals("ERROR", dart.call(AUDIO, "playWavFile", Dart.args("path", raw.getPath())).error);
        assertEquals("NO_RECORD_FILE", dart.call(AUDIO, "playPcmFile", Dart.args("path", "/no/such.pcm")).error);
    }

    /** Plays file and waits until its track is released. */
    private void play(String method, File file) {
        // Clearing track makes the wait below look only at the track of this playback.
        dart.track = null;
        dart.call(AUDIO, method, Dart.args("path", file.getPath())).ok();
        // A released track reports STATE_UNINITIALIZED, which marks the end of playback.
        Dart.until(() -> dart.track != null && dart.track.getState() == AudioTrack.STATE_UNINITIALIZED);
    }

    /**
     * A 44-byte RIFF WAVE header in PCM format 1, with both size fields left at 0. For 2 channels
     * at 22050 Hz and 8 bits, the byte rate is 44100 and the block align is 2.
     */
    private static byte[] wavHeader(int channels, int sampleRate, int bits) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(0).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                .putInt(sampleRate * channels * bits / 8).putShort((short) (channels * bits / 8))
                .putShort((short) bits).put("data".getBytes()).putInt(0);
        return header.array();
    }
}
