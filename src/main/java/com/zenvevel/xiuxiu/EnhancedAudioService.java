/*
 * Handles the two play methods by checking the path and choosing a buffer size from the audio
 * format, then starting a new thread that plays the file. For WAV the header is read first on the
 * calling thread, so a bad file is answered with an error and no thread is started. The static
 * invokePcmPlayback and invokeWavPlayback open the file and share play, which reads the current
 * vcEngine once per buffer. setVCEngine can be called at any time, and a new engine or null takes
 * effect at the next buffer.
 */
package com.zenvevel.xiuxiu;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.torrino.dubbing.sdk.VCEngine;
import com.torrino.dubbing.sdk.VCEngineStatus;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;

/**
 * Plays PCM (16 kHz mono 16-bit) and WAV files on the "enhanced_audio_service" channel, each on a
 * thread of its own. While the injected engine is STARTED every buffer is converted by it first.
 * The reply goes out when playback starts.
 */
public class EnhancedAudioService implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "enhanced_audio_service";
    public static final String METHOD_PLAY_PCM = "playPcmFile";
    public static final String METHOD_PLAY_WAV = "playWavFile";
    public static final String KEY_PATH = "path";
    private static final int PCM_SAMPLE_RATE = 16000;

    /**
     * Volatile because it is set on the caller's thread and read by playback threads; null means
     * buffers are played unconverted.
     */
    private volatile VCEngine vcEngine;

    /** The activity is not needed: replies are sent from the call itself. */
    public void attachToEngine(FlutterEngine flutterEngine, Activity activity) {
        // Every call on this channel reaches onMethodCall.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NAME)
                .setMethodCallHandler(this);
    }

    public void setVCEngine(VCEngine engine) {
        vcEngine = engine;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Any method other than the two play methods is answered with notImplemented.
        if (!METHOD_PLAY_PCM.equals(call.method) && !METHOD_PLAY_WAV.equals(call.method)) {
            result.notImplemented();
            return;
        }
        String path = call.argument(KEY_PATH);
        // A missing path, a directory and a file that does not exist all give the same
        // no-record-file error.
        if (path == null || !new File(path).isFile()) {
            result.error(VoiceChannelConstants.ERROR_NO_RECORD_FILE, VoiceChannelConstants.ERROR_MSG_FILE_NOT_EXIST, null);
            return;
        }
        File file = new File(path);
        if (METHOD_PLAY_PCM.equals(call.method)) {
            // This minimum size is used both for the AudioTrack and for each read, so one read
            // fills at most one track buffer.
            int bufferSize = AudioTrack.getMinBufferSize(PCM_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // The thread starts at once, is not a daemon, and has the default name and priority.
            ThreadsKt.thread(true, false, null, null, -1, new ResultSupplier(this, file, bufferSize));
        } else {
            WAVInfo info;
            try {
                // A file shorter than 44 bytes, or one without the RIFF and WAVE tags, is answered
                // here as CODE_ERROR.
                info = readWavHeader(file);
            } catch (IOException e) {
                result.error(VoiceChannelConstants.CODE_ERROR, e.getMessage(), null);
                return;
            }
            // The size comes from the header's own format, for example a stereo 16-bit file at its
            // own sample rate, not the 16 kHz used for PCM.
            int bufferSize = AudioTrack.getMinBufferSize(info.sampleRate, info.channelConfig(), info.encoding());
            ThreadsKt.thread(true, false, null, null, -1, new WavTaskSupplier(this, file, info, bufferSize));
        }
        // The reply goes out as soon as the thread is started; it does not wait for the first
        // buffer or the end of playback.
        result.success(null);
    }

    /** Reads the 44-byte header of a canonical WAV file; IOException when it is not one. */
    static WAVInfo readWavHeader(File file) throws IOException {
        // readFully throws EOFException, an IOException, when the file has fewer than 44 bytes.
        byte[] header = new byte[WAVInfo.HEADER_SIZE];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(header);
        }
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 0 to 3 must read RIFF and bytes 8 to 11 WAVE; other chunk layouts are not checked.
        if (!"RIFF".equals(new String(header, 0, 4)) || !"WAVE".equals(new String(header, 8, 4))) {
            throw new IOException("not a WAV file: " + file.getName());
        }
        // Little-endian fields at fixed offsets: channels as 2 bytes at 22, sample rate as 4 bytes
        // at 24, bits per sample as 2 bytes at 34.
        return new WAVInfo(buffer.getShort(22), buffer.getInt(24), buffer.getShort(34));
    }

    public static Unit invokePcmPlayback(EnhancedAudioService service, File file, int bufferSize) {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, PCM_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        try (InputStream in = new FileInputStream(file)) {
            service.play(in, track, bufferSize);
        } catch (IOException e) {
            // The file went away while playing: playback ends here.
        }
        return Unit.INSTANCE;
    }

    public static Unit invokeWavPlayback(EnhancedAudioService service, File file, WAVInfo info, int bufferSize) {
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, info.sampleRate, info.channelConfig(),
                info.encoding(), bufferSize, AudioTrack.MODE_STREAM);
        try (InputStream in = new FileInputStream(file)) {
            // DataInputStream does not buffer, so after this read the underlying stream sits at
            // byte 44 and the header is not played as sound.
            new DataInputStream(in).readFully(new byte[WAVInfo.HEADER_SIZE]);
            service.play(in, track, bufferSize);
        } catch (IOException e) {
            // The file went away while playing: playback ends here.
        }
        return Unit.INSTANCE;
    }

    /**
     * Writes in to track buffer by buffer, converted while the engine is STARTED (a conversion
     * that gives nothing yet writes nothing), then releases track.
     */
    private void play(InputStream in, AudioTrack track, int bufferSize) throws IOException {
        try {
            track.play();
            byte[] buffer = new byte[bufferSize];
            int read;
            // A read of -1 at end of file ends the loop.
            while ((read = in.read(buffer)) > 0) {
                // The copy trims the last partial read; with a 1280-byte buffer and 300 bytes
                // left, only 300 bytes go on.
                byte[] data = Arrays.copyOf(buffer, read);
                // The field is read once per buffer, so the status check and transform use the
                // same engine even if setVCEngine runs meanwhile.
                VCEngine engine = vcEngine;
                if (engine != null && engine.getEngineStatus() == VCEngineStatus.STARTED) {
                    data = engine.transform(data);
                }
                if (data != null) {
                    track.write(data, 0, data.length);
                }
            }
            track.stop();
        } finally {
            // The track is released in finally, so a read that throws still frees it.
            track.release();
        }
    }

    /** The format fields of a WAV header. */
    public static final class WAVInfo {
        /**
         * The size of a canonical header with no extra chunks.
         */
        static final int HEADER_SIZE = 44;

        public final int channels;
        public final int sampleRate;
        public final int bitsPerSample;

        public WAVInfo(int channels, int sampleRate, int bitsPerSample) {
            this.channels = channels;
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
        }

        int channelConfig() {
            // Any channel count other than 1 is played as stereo.
            return channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        }

        int encoding() {
            // Any bit depth other than 8 is played as 16-bit.
            return bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        }
    }
}
