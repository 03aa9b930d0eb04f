/*
 * Routes calls on one Flutter method channel to engine, permission, recording, saving and playback
 * handlers, and keeps plugin-wide state in fields: the engine and its progress flags, the token,
 * and the current recording file. Engine calls have an order: setToken before initEngine, since
 * the token is read only when the engine is built, then a voice before startVC, and a started
 * engine before startRealTimeRecording. Recording runs on its own thread that reads the volatile
 * isRecording and currentRecordingFile. Saving, merging and cleanup run on new threads and answer
 * through runOnUi. The flags isEnginePrepared, isEngineInitialized, isEngineStarted and isVoiceSet
 * are read in this class but never assigned here.
 */
package com.zenvevel.xiuxiu;

import static com.zenvevel.xiuxiu.VoiceChannelConstants.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;

import app.resources.DispatchRunnable;

import com.torrino.dubbing.sdk.VCAction;
import com.torrino.dubbing.sdk.VCEngine;
import com.torrino.dubbing.sdk.VCEngineCode;
import com.torrino.dubbing.sdk.VCEngineStatus;
import com.torrino.dubbing.sdk.VCVoice;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The voice_channel plugin: drives the VCEngine for the Dart side, records the converted
 * microphone audio into PCM segment files under files/recording_segments, and saves a recording
 * as MP3 under files/recordings. Replies and events go out on the UI thread of the attached
 * activity; with no activity attached, work done in the background is not answered.
 */
public class VoiceChannelPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
        PluginRegistry.RequestPermissionsResultListener {
    public static final String METHOD_SAVE_RECORDING_SEGMENTS = "saveRecordingSegments";
    public static final String METHOD_CLEANUP_RECORDING_SEGMENTS = "cleanupRecordingSegments";
    public static final String METHOD_PLAY_RECORDING = "playRecording";
    public static final String KEY_SEGMENTS = "segments";
    public static final String KEY_PATH = "path";
    private static final int SAMPLE_RATE = 16000;
    private static final int MIC_PERMISSION_REQUEST_CODE = 1001;

    /**
     * Static helpers use this to push events back to Dart.
     */
    public MethodChannel channel;
    /**
     * Null between a detach and the next attach; runOnUi drops tasks while it is null.
     */
    public Activity activity;
    public VCEngine engine;
    public boolean isEnginePrepared;
    public boolean isEngineInitialized;
    public boolean isEngineStarted;
    public boolean isVoiceSet;
    private Context context;
    /**
     * Created together with the engine; this class also feeds START and STOP results to it
     * directly.
     */
    private VoiceChannelEngineCallback engineCallback;
    /**
     * Null until setToken succeeds; the builder receives whatever is here when initEngine first
     * runs.
     */
    private String token;
    /**
     * Holds the answer for one permission request; a new request replaces it.
     */
    private MethodChannel.Result pendingPermissionResult;
    private Thread recordingThread;
    /**
     * Written on the platform thread and by sendRecordingError on the UI thread, and read on each
     * pass of the recording loop.
     */
    private volatile boolean isRecording;
    /**
     * Set on the platform thread and by saveRecordingSegments on a worker thread, and read by the
     * recording and save threads.
     */
    private volatile File currentRecordingFile;
    private final AudioTracker audioTracker = new AudioTracker(this);

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context is used for files, permission checks and startActivity, so none
        // of them depends on an attached activity.
        context = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // After this no further calls arrive on the channel.
        channel.setMethodCallHandler(null);
        // The recording loop sees this at its next check and ends.
        isRecording = false;
        if (engine != null) {
            // Releasing and dropping the engine means a later initEngine builds a fresh one.
            engine.releaseEngine();
            engine = null;
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Registered so that onRequestPermissionsResult receives the microphone answer.
        binding.addRequestPermissionsResultListener(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    public VCEngine getVCEngine() {
        return engine;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Save, merge and cleanup do file work, so they run on new threads, started at once and
        // not daemons, and answer later.
        switch (call.method) {
            case METHOD_SET_TOKEN:
                setToken(call, result);
                break;
            case METHOD_INIT_ENGINE:
                initEngine(result);
                break;
            case METHOD_GET_VOICE_LIST:
                if (checkEngineInitialized(result)) {
                    Map<String, Object> reply = successReply("");
                    // getVoiceList also pushes the list as an event, so Dart gets it both in the
                    // reply and as onVoiceListReceived.
                    reply.put(KEY_VOICES, getVoiceList());
                    result.success(reply);
                }
                break;
            case METHOD_SET_VOICE:
                setVoice(call, result);
                break;
            case METHOD_START_VC:
                startVC(result);
                break;
            case METHOD_STOP_VC:
                if (checkEngineInitialized(result)) {
                    engine.stop();
                    // The STOP success is passed to the callback by this class right after stop
                    // returns, whatever stop did.
                    engineCallback.onActionResult(VCAction.STOP, VCEngineCode.SUCCESS, MSG_VC_STOPPED);
                    result.success(successReply(MSG_VC_STOPPED));
                }
                break;
            case METHOD_CHECK_MIC_PERMISSION:
                result.success(isMicrophoneGranted());
                break;
            case METHOD_REQUEST_MIC_PERMISSION:
                requestMicrophonePermission(result);
                break;
            case METHOD_START_REALTIME_RECORDING:
                startRealTimeRecording(result);
                break;
            case METHOD_STOP_REALTIME_RECORDING:
                stopRealTimeRecording(result);
                break;
            case METHOD_SAVE_CURRENT_RECORDING:
                ThreadsKt.thread(true, false, null, null, -1, new MethodCallTask(this, call, result));
                break;
            case METHOD_DELETE_CURRENT_RECORDING:
                deleteCurrentRecording(result);
                break;
            case METHOD_SAVE_RECORDING_SEGMENTS:
                ThreadsKt.thread(true, false, null, null, -1, new MethodCallTask(call, this, result));
                break;
            case METHOD_CLEANUP_RECORDING_SEGMENTS:
                ThreadsKt.thread(true, false, null, null, -1, new ConnectionTaskSupplier(0, this, result));
                break;
            case METHOD_PLAY_RECORDING:
                playRecording(call, result);
                break;
            case METHOD_WECHAT_CUSTOMER_SERVICE:
                openWechatCustomerService(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Builds the voice list from the engine and pushes it as onVoiceListReceived. Without an
     * engine an empty list is pushed instead.
     */
    public List<Map<String, Object>> getVoiceList() {
        List<Map<String, Object>> voices = new ArrayList<>();
        if (engine == null) {
            runOnUi(new PlaybackTask(this, 0));
            return voices;
        }
        // Only id, name and cover are sent to Dart.
        for (VCVoice voice : engine.getVoiceList()) {
            Map<String, Object> item = new HashMap<>();
            item.put("id", voice.getId());
            item.put("name", voice.getName());
            item.put("cover", voice.getCover());
            voices.add(item);
        }
        Map<String, Object> event = new HashMap<>();
        event.put(KEY_VOICES, voices);
        // Sent from the platform thread when getVoiceList runs from onMethodCall.
        channel.invokeMethod(CALLBACK_VOICE_LIST_RECEIVED, event);
        return voices;
    }

    private void setToken(MethodCall call, MethodChannel.Result result) {
        String newToken = call.argument(KEY_TOKEN);
        // A missing or empty token is refused, and any earlier token is kept.
        if (newToken == null || newToken.isEmpty()) {
            result.error(ERROR_INVALID_TOKEN, ERROR_MSG_TOKEN_EMPTY, null);
            return;
        }
        token = newToken;
        result.success(successReply(MSG_TOKEN_SET));
    }

    /**
     * Builds and prepares the engine once; the callback then chains initialization and the voice
     * list. A later call only reports how far the engine has come.
     */
    private void initEngine(MethodChannel.Result result) {
        // Only the first call builds and prepares; later calls neither rebuild nor prepare again,
        // and a token set later never reaches this engine.
        if (engine == null) {
            engineCallback = new VoiceChannelEngineCallback(this);
            engine = new VCEngine.Builder(context).token(token).engineCallback(engineCallback).build();
            engine.prepare();
        }
        // For example, the first call answers MSG_ENGINE_CREATE_SUCCESS because
        // isEngineInitialized is still false.
        result.success(successReply(isEngineInitialized ? MSG_ENGINE_INIT_SUCCESS : MSG_ENGINE_CREATE_SUCCESS));
    }

    /**
     * False after refusing: ENGINE_NOT_PREPARED while a built engine is still preparing, otherwise
     * ENGINE_NOT_INITIALIZED until initialization has succeeded.
     */
    private boolean checkEngineInitialized(MethodChannel.Result result) {
        if (engine != null && isEngineInitialized) {
            return true;
        }
        // No engine gives ENGINE_NOT_INIT, a built but unprepared engine gives
        // ENGINE_NOT_PREPARED, and a prepared but uninitialized engine gives ENGINE_NOT_INIT.
        if (engine != null && !isEnginePrepared) {
            result.error(ERROR_ENGINE_NOT_PREPARED, ERROR_MSG_ENGINE_NOT_PREPARED, null);
        } else {
            result.error(ERROR_ENGINE_NOT_INIT, ERROR_MSG_ENGINE_NOT_INIT, null);
        }
        return false;
    }

    /**
     * The reply only says the request went to the engine; onActionResult SET_VOICE reports its
     * outcome.
     */
    private void setVoice(MethodCall call, MethodChannel.Result result) {
        if (!checkEngineInitialized(result)) {
            return;
        }
        // Dart numbers may arrive as Integer or Long, so the id is compared through intValue; a
        // value that is not a number matches no voice and gives VOICE_NOT_FOUND.
        Object voiceId = call.argument(KEY_VOICE_ID);
        for (VCVoice voice : engine.getVoiceList()) {
            if (voiceId instanceof Number && ((Number) voiceId).intValue() == voice.getId()) {
                // The first voice with that id is used, and the reply goes out without waiting for
                // the engine.
                engine.setVoice(voice);
                result.success(successReply(MSG_VOICE_SET));
                return;
            }
        }
        result.error(ERROR_VOICE_NOT_FOUND, ERROR_MSG_VOICE_NOT_FOUND, null);
    }

    /**
     * The engine reports no start of its own, so START goes through the callback here: SUCCESS
     * when the engine is STARTED afterwards, SERVER_ERROR with its status otherwise.
     */
    private void startVC(MethodChannel.Result result) {
        if (!checkEngineInitialized(result)) {
            return;
        }
        // isVoiceSet is not assigned in this class, so startVC depends on it being set elsewhere.
        if (!isVoiceSet) {
            result.error(ERROR_VOICE_NOT_SET, ERROR_MSG_VOICE_NOT_SET, null);
            return;
        }
        try {
            // An IOException from start is answered as CODE_ERROR, and the callback is not called.
            engine.start();
        } catch (IOException e) {
            result.error(CODE_ERROR, e.getMessage(), null);
            return;
        }
        // The status is read after start returns; for example IDLE becomes the message "IDLE" in
        // both the callback and the error.
        VCEngineStatus status = engine.getEngineStatus();
        if (status != VCEngineStatus.STARTED) {
            engineCallback.onActionResult(VCAction.START, VCEngineCode.SERVER_ERROR, status.name());
            result.error(CODE_ERROR, status.name(), null);
            return;
        }
        engineCallback.onActionResult(VCAction.START, VCEngineCode.SUCCESS, MSG_VC_STARTED);
        result.success(successReply(MSG_VC_STARTED));
    }

    private boolean isMicrophoneGranted() {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers true at once when granted; otherwise asks the activity and answers from
     * onRequestPermissionsResult. Without an activity it answers false.
     */
    private void requestMicrophonePermission(MethodChannel.Result result) {
        if (isMicrophoneGranted()) {
            result.success(true);
            return;
        }
        // Without an activity there is no dialog to show, so the answer is false.
        if (activity == null) {
            result.success(false);
            return;
        }
        // The answer comes later from onRequestPermissionsResult.
        pendingPermissionResult = result;
        activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MIC_PERMISSION_REQUEST_CODE);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returning false leaves other request codes to other listeners.
        if (requestCode != MIC_PERMISSION_REQUEST_CODE || pendingPermissionResult == null) {
            return false;
        }
        // An empty grantResults, as when the request is interrupted, counts as denied.
        pendingPermissionResult.success(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        pendingPermissionResult = null;
        return true;
    }

    /**
     * Each recording is a new segment file, which becomes the current recording; its path is in
     * the reply. A call while recording answers the running segment.
     */
    private void startRealTimeRecording(MethodChannel.Result result) {
        // isEngineStarted is not set by startVC here, so a successful startVC alone does not open
        // this gate.
        if (engine == null || !isEngineStarted) {
            result.error(ERROR_ENGINE_NOT_STARTED, ERROR_MSG_ENGINE_NOT_STARTED, null);
            return;
        }
        if (!isRecording) {
            File file = new File(segmentDir(), "segment_" + System.currentTimeMillis() + ".pcm");
            try {
                // The directory may not exist yet; if mkdirs fails, createNewFile throws and the
                // error below is sent.
                segmentDir().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                result.error(ERROR_FILE_CREATE_FAILED, ERROR_MSG_FILE_CREATE_FAILED, null);
                return;
            }
            // The file is set before isRecording and the thread start, so the new thread opens
            // this segment.
            currentRecordingFile = file;
            isRecording = true;
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recordingThread = new Thread(new VoiceChannelTask(this, bufferSize, 0));
            recordingThread.start();
        }
        Map<String, Object> reply = successReply(MSG_RECORDING_STARTED);
        reply.put(KEY_PATH, currentRecordingFile.getPath());
        result.success(reply);
    }

    /**
     * Waits for the recording thread, so the segment is complete when the reply (with its path)
     * goes out.
     */
    private void stopRealTimeRecording(MethodChannel.Result result) {
        // The loop ends after its current read and write.
        isRecording = false;
        if (recordingThread != null) {
            try {
                // The join blocks the platform thread until the recording thread has closed the
                // segment file.
                recordingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordingThread = null;
        }
        Map<String, Object> reply = successReply(MSG_RECORDING_STOPPED);
        // The path is null when nothing has been recorded or the recording was deleted.
        reply.put(KEY_PATH, currentRecordingFile != null ? currentRecordingFile.getPath() : null);
        result.success(reply);
    }

    /**
     * The recording thread: microphone at 16 kHz mono 16-bit, each read converted by the engine,
     * played, and appended to the current recording. Reads the engine gives nothing for (while
     * it is not converting) are dropped.
     */
    public static void runRealTimeRecording(VoiceChannelPlugin plugin, int bufferSize) {
        AudioRecord record = null;
        AudioTrack track = null;
        // The stream is closed when the try ends, before finally releases the recorder and track.
        try (OutputStream out = new FileOutputStream(plugin.currentRecordingFile, true)) {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // On this early return finally still releases the recorder, and the output file stays
            // open only until the try ends.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                plugin.runOnUi(new DispatchRunnable(13, plugin, "AudioRecord is not initialized"));
                return;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            // Read once; if a detach nulls plugin.engine, this thread keeps the engine it took
            // here.
            VCEngine engine = plugin.engine;
            record.startRecording();
            track.play();
            byte[] buffer = new byte[bufferSize];
            while (plugin.isRecording) {
                // A read of 0 gives an empty copy, which still goes to transform.
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    // A negative error code becomes an IOException so the catch below reports it.
                    throw new IOException("AudioRecord.read returned " + read);
                }
                // The speaker and the file get the same converted bytes, so the segment holds only
                // converted audio.
                byte[] converted = engine.transform(Arrays.copyOf(buffer, read));
                if (converted != null) {
                    track.write(converted, 0, converted.length);
                    out.write(converted);
                }
            }
        } catch (Exception e) {
            plugin.runOnUi(new DispatchRunnable(11, plugin, e));
        } finally {
            if (record != null) {
                record.release();
            }
            if (track != null) {
                track.release();
            }
        }
    }

    public static void sendRecordingException(VoiceChannelPlugin plugin, Exception e) {
        // String.valueOf turns a null message into "null".
        sendRecordingError(plugin, String.valueOf(e.getMessage()));
    }

    /** The recording thread failed: recording ends, and the Dart side hears onRecordingError. */
    public static void sendRecordingError(VoiceChannelPlugin plugin, String message) {
        // Clearing the flag stops the recording loop if it is still running.
        plugin.isRecording = false;
        Map<String, Object> event = new HashMap<>();
        event.put(KEY_CODE, CODE_ERROR);
        event.put(KEY_ERROR, message);
        plugin.channel.invokeMethod("onRecordingError", event);
    }

    /**
     * Runs on a background thread: converts the current recording to MP3 in the cache
     * (onConvertProgress), then copies it into files/recordings (onSaveProgress), so a failed
     * conversion leaves nothing there. Answers the saved file's path.
     */
    public static Unit saveCurrentRecording(VoiceChannelPlugin plugin, MethodCall call, MethodChannel.Result result) {
        // Read once, so a concurrent delete or merge cannot switch files partway through the save.
        File pcmFile = plugin.currentRecordingFile;
        if (pcmFile == null) {
            plugin.runOnUi(new ResultCallbackTask(5, result));
            return Unit.INSTANCE;
        }
        // An empty file is refused before any conversion starts.
        if (!pcmFile.exists() || pcmFile.length() == 0) {
            plugin.runOnUi(new ResultCallbackTask(4, result));
            return Unit.INSTANCE;
        }
        // Only a trailing .pcm is replaced: segment_1.pcm becomes segment_1.mp3, while a.wav would
        // become a.wav.mp3.
        String name = pcmFile.getName().replaceFirst("\\.pcm$", "") + ".mp3";
        // The cache copy is deleted in finally on every path after this point.
        File mp3File = new File(plugin.context.getCacheDir(), name);
        try {
            if (!LameEncoder.Companion.convertPcmToMp3(pcmFile, mp3File, SAMPLE_RATE, 128, 1, new ValueHandler(plugin, 1))) {
                // A false return is turned into an exception so the outer catch answers it.
                throw new IOException("MP3 conversion failed: " + pcmFile.getName());
            }
            // A saved file of the same name is overwritten, because FileOutputStream truncates.
            File savedFile = new File(plugin.context.getFilesDir(), "recordings/" + name);
            try {
                savedFile.getParentFile().mkdirs();
                copyWithProgress(mp3File, savedFile, new ValueHandler(plugin, 2));
            } catch (IOException e) {
                plugin.runOnUi(new ErrorReportTask(result, e, 2));
                // This return still runs finally, which deletes the cache copy.
                return Unit.INSTANCE;
            }
            Map<String, Object> reply = successReply(MSG_RECORDING_SAVED);
            reply.put(KEY_PATH, savedFile.getPath());
            plugin.runOnUi(() -> result.success(reply));
        } catch (Exception e) {
            plugin.runOnUi(new ErrorReportTask(result, e, 1));
        } catch (OutOfMemoryError e) {
            plugin.runOnUi(new DispatchRunnable(14, result, e));
        } finally {
            mp3File.delete();
        }
        return Unit.INSTANCE;
    }

    /** Copies from into to, reporting each new whole percent to progress. */
    private static void copyWithProgress(File from, File to, Function1 progress) throws IOException {
        // The floor of 1 avoids dividing by zero; an empty source copies nothing and reports no
        // progress.
        long total = Math.max(from.length(), 1);
        long copied = 0;
        int lastPercent = -1;
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copied += read;
                // The product is a long; for example 65536 of 200000 bytes gives 6553600 / 200000
                // = 32.
                int percent = (int) (copied * 100 / total);
                // Only rising percents are reported, so a step that adds less than one percent
                // sends nothing.
                if (percent > lastPercent) {
                    lastPercent = percent;
                    progress.invoke(percent);
                }
            }
        }
    }

    public static Unit postConvertProgress(VoiceChannelPlugin plugin, int progress) {
        plugin.runOnUi(new VoiceChannelTask(plugin, progress, 1));
        return Unit.INSTANCE;
    }

    public static Unit postSaveProgress(VoiceChannelPlugin plugin, int progress) {
        plugin.runOnUi(new VoiceChannelTask(plugin, progress, 2));
        return Unit.INSTANCE;
    }

    public static void sendConvertProgress(VoiceChannelPlugin plugin, int percent) {
        plugin.channel.invokeMethod("onConvertProgress", percentEvent(percent));
    }

    public static void sendSaveProgress(VoiceChannelPlugin plugin, int percent) {
        plugin.channel.invokeMethod("onSaveProgress", percentEvent(percent));
    }

    /** The fraction of segments merged so far (0 to 1), as onMergeProgress in percent. */
    public static Unit postMergeProgress(VoiceChannelPlugin plugin, float fraction) {
        // The cast truncates: 1 of 3 segments gives 33, and 3 of 3 gives 100.
        Map<String, Object> event = percentEvent((int) (fraction * 100));
        // The event is built on the worker thread and sent on the UI thread.
        plugin.runOnUi(() -> plugin.channel.invokeMethod("onMergeProgress", event));
        return Unit.INSTANCE;
    }

    private static Map<String, Object> percentEvent(int percent) {
        Map<String, Object> event = new HashMap<>();
        event.put(KEY_PERCENT, percent);
        return event;
    }

    /**
     * Runs on a background thread: appends the segment files (paths, in the given order) into one
     * PCM file, which becomes the current recording, and saves that as saveCurrentRecording does.
     * Refuses an empty list, a list that is not of paths, and missing segment files.
     */
    public static Unit saveRecordingSegments(VoiceChannelPlugin plugin, MethodCall call, MethodChannel.Result result) {
        Object segments = call.argument(KEY_SEGMENTS);
        // && binds tighter than ||, so this refuses null or an empty list; a non-list is refused
        // just below.
        if (segments == null || segments instanceof List && ((List<?>) segments).isEmpty()) {
            plugin.runOnUi(new ResultCallbackTask(2, result));
            return Unit.INSTANCE;
        }
        if (!(segments instanceof List)) {
            plugin.runOnUi(new ResultCallbackTask(3, result));
            return Unit.INSTANCE;
        }
        List<?> paths = (List<?>) segments;
        Ref.IntRef missing = new Ref.IntRef();
        // Every entry is checked before anything is merged; one non-string rejects the whole list.
        for (Object path : paths) {
            if (!(path instanceof String)) {
                plugin.runOnUi(new ResultCallbackTask(3, result));
                return Unit.INSTANCE;
            }
            // Missing files are counted rather than stopping at the first, so the error can say
            // how many.
            if (!new File((String) path).isFile()) {
                missing.element++;
            }
        }
        if (missing.element > 0) {
            plugin.runOnUi(new DispatchRunnable(12, result, missing));
            return Unit.INSTANCE;
        }
        // The merged file lives in the segment directory, so a later cleanup deletes it unless it
        // is the current recording.
        File merged = new File(plugin.segmentDir(), "merged_" + System.currentTimeMillis() + ".pcm");
        merged.getParentFile().mkdirs();
        ValueHandler progress = new ValueHandler(plugin, 0);
        try (OutputStream out = new FileOutputStream(merged)) {
            for (int i = 0; i < paths.size(); i++) {
                // Each segment's bytes are appended in list order, with no header between them.
                Files.copy(new File((String) paths.get(i)).toPath(), out);
                // Passes (i + 1) / n; with 4 segments that is 0.25, 0.5, 0.75 and 1.0.
                progress.invoke((i + 1f) / paths.size());
            }
        } catch (IOException e) {
            // On failure currentRecordingFile is left unchanged.
            plugin.runOnUi(new ErrorReportTask(result, e, 1));
            return Unit.INSTANCE;
        }
        // Set only after every segment is written, then saved on this same thread.
        plugin.currentRecordingFile = merged;
        return saveCurrentRecording(plugin, call, result);
    }

    /**
     * Runs on a background thread: deletes the segment files except the current recording.
     */
    public static Unit cleanupRecordingSegments(VoiceChannelPlugin plugin, MethodChannel.Result result) {
        try {
            // listFiles gives null when the directory does not exist, which is answered like an
            // empty one.
            File[] files = plugin.segmentDir().listFiles();
            if (files == null || files.length == 0) {
                plugin.runOnUi(new ResultCallbackTask(0, result));
                return Unit.INSTANCE;
            }
            boolean deleted = false;
            for (File file : files) {
                // File.equals compares paths; with files a and b where b is current, only a is
                // deleted.
                if (!file.equals(plugin.currentRecordingFile)) {
                    // Files.delete throws on failure, which stops the loop; files already deleted
                    // stay deleted, and the catch answers.
                    Files.delete(file.toPath());
                    deleted = true;
                }
            }
            plugin.runOnUi(new ResultCallbackTask(deleted ? 6 : 1, result));
        } catch (Exception e) {
            plugin.runOnUi(new ErrorReportTask(result, e, 0));
        }
        return Unit.INSTANCE;
    }

    private void deleteCurrentRecording(MethodChannel.Result result) {
        if (currentRecordingFile == null) {
            result.error(ERROR_NO_RECORDING, ERROR_MSG_NO_RECORDING, null);
            return;
        }
        // The result of delete is not checked; the reference is cleared either way, so a later
        // save answers no recording.
        currentRecordingFile.delete();
        currentRecordingFile = null;
        result.success(successReply(MSG_RECORDING_DELETED));
    }

    /** Plays a PCM recording (16 kHz mono 16-bit) given by path; onPlaybackCompleted follows. */
    private void playRecording(MethodCall call, MethodChannel.Result result) {
        String path = call.argument(KEY_PATH);
        if (path == null || !new File(path).isFile()) {
            result.error(ERROR_NO_RECORD_FILE, ERROR_MSG_FILE_NOT_EXIST, null);
            return;
        }
        // Playback runs on its own thread; the reply does not wait for it.
        audioTracker.play(new File(path));
        result.success(successReply(""));
    }

    private void openWechatCustomerService(MethodCall call, MethodChannel.Result result) {
        try {
            String url = call.argument(KEY_WECHAT_CUSTOMER_SERVICE_URL);
            // Any exception, such as no app that can open the address, gives the WeChat error.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the activity is started from the application context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            result.success(successReply(""));
        } catch (Exception e) {
            result.error(ERROR_WECHAT_CUSTOMER_SERVICE, ERROR_MSG_WECHAT_CUSTOMER_SERVICE, null);
        }
    }

    public static void replyEmptyVoiceList(VoiceChannelPlugin plugin) {
        Map<String, Object> event = new HashMap<>();
        event.put(KEY_VOICES, new ArrayList<>());
        plugin.channel.invokeMethod(CALLBACK_VOICE_LIST_RECEIVED, event);
    }

    public static void replyNoFilesToClean(MethodChannel.Result result) {
        result.success(successReply("No segment files to clean"));
    }

    public static void replyNoCleanupNeeded(MethodChannel.Result result) {
        result.success(successReply("Only the current recording is left"));
    }

    public static void replyNoSegments(MethodChannel.Result result) {
        result.error(ERROR_NO_RECORDING, ERROR_MSG_NO_RECORDING, null);
    }

    public static void replyParameterMismatch(MethodChannel.Result result) {
        result.error(CODE_ERROR, KEY_SEGMENTS + " must be a list of file paths", null);
    }

    public static void replyNoRecordFile(MethodChannel.Result result) {
        result.error(ERROR_NO_RECORD_FILE, ERROR_MSG_NO_RECORD_FILE, null);
    }

    public static void replyNoCurrentRecording(MethodChannel.Result result) {
        result.error(ERROR_NO_RECORDING, ERROR_MSG_NO_RECORDING, null);
    }

    /** Some segment files were missing: how many is in the message. */
    public static void replyMissingSegments(MethodChannel.Result result, Ref.IntRef missing) {
        result.error(ERROR_NO_RECORD_FILE, ERROR_MSG_FILE_NOT_EXIST + ": " + missing.element, null);
    }

    public static void reportCleanupError(MethodChannel.Result result, Exception e) {
        result.error(CODE_ERROR, e.getMessage(), null);
    }

    public static void replySaveError(MethodChannel.Result result, Exception e) {
        result.error(CODE_ERROR, e.getMessage(), null);
    }

    /** Writing the saved file failed. */
    public static void replySaveFileError(MethodChannel.Result result, Exception e) {
        result.error(ERROR_FILE_CREATE_FAILED, ERROR_MSG_FILE_CREATE_FAILED, null);
    }

    public static void replyOutOfMemory(MethodChannel.Result result, OutOfMemoryError e) {
        result.error(CODE_ERROR, e.getMessage(), null);
    }

    /**
     * Every success reply has the same shape: a code of CODE_SUCCESS and a message.
     */
    private static Map<String, Object> successReply(String message) {
        Map<String, Object> reply = new HashMap<>();
        reply.put(KEY_CODE, CODE_SUCCESS);
        reply.put(KEY_MESSAGE, message);
        return reply;
    }

    private File segmentDir() {
        // A new File each time, but always the same path under the app's files directory.
        return new File(context.getFilesDir(), "recording_segments");
    }

    private void runOnUi(Runnable task) {
        // Copied to a local because another thread may clear the field between the check and the
        // call.
        Activity current = activity;
        if (current != null) {
            current.runOnUiThread(task);
        }
    }

    /** Plays PCM files (16 kHz mono 16-bit) on a thread of their own. */
    public static final class AudioTracker {
        private final VoiceChannelPlugin plugin;

        AudioTracker(VoiceChannelPlugin plugin) {
            this.plugin = plugin;
        }

        void play(File file) {
            // The same size is used for the track and for each read.
            int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            ThreadsKt.thread(true, false, null, null, -1, new WavTaskSupplier(this, track, file, bufferSize));
        }

        /** Plays the file through track, releases it, then sends onPlaybackCompleted. */
        public static Unit runPlaybackTask(AudioTracker tracker, AudioTrack track, File file, int bufferSize) {
            try (InputStream in = new FileInputStream(file)) {
                // The track starts before the first write and is fed as the file is read.
                track.play();
                byte[] buffer = new byte[bufferSize];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    // Bytes are played exactly as read, with no engine conversion, unlike
                    // EnhancedAudioService.
                    track.write(buffer, 0, read);
                }
                track.stop();
            } catch (IOException e) {
                // The file went away while playing: playback ends here.
            } finally {
                // The track is released in finally, and the completion event is queued afterwards,
                // even after a read failure.
                track.release();
            }
            tracker.plugin.runOnUi(new PlaybackTask(tracker.plugin, 1));
            return Unit.INSTANCE;
        }

        public static void sendPlaybackCompleted(VoiceChannelPlugin plugin) {
            plugin.channel.invokeMethod("onPlaybackCompleted", null);
        }
    }
}
