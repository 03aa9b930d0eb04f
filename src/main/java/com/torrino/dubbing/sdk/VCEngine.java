/*
 * Runs a voice-conversion engine for live audio. The Builder fills in defaults, works out the
 * per-call sample count and the token header, and picks the VAD settings; the constructor wires up
 * a VCThread and the model download helper. Callers move the engine through statuses: prepare
 * (token or license login, then a model check or download), initEngine (native init on the VC
 * thread), start, transform for each audio frame, stop, and releaseEngine. mStatus is the state
 * every public method checks before acting, and most results reach the VCEngineCallback as tasks
 * posted to the main-looper Handler.
 */
package com.torrino.dubbing.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.resources.DispatchRunnable;

import com.torrino.dubbing.sdk.util.AuthCallback;
import com.torrino.dubbing.sdk.util.AuthUtil;
import com.torrino.dubbing.sdk.util.DownloadModelUtil;
import com.torrino.dubbing.sdk.util.VCLog;
import com.konovalov.vad.webrtc.config.FrameSize;
import com.konovalov.vad.webrtc.config.Mode;
import com.konovalov.vad.webrtc.config.SampleRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VCEngine {
    Context context;
    VCEngineCallback callback;
    private int inputSampleRate;
    private int outputSampleRate;
    /**
     * Count passed to VCThread.getTransformData on each transform call; when the Builder leaves it
     * at 0, build() derives it from the output rate.
     */
    private int samplesPerCall;
    private ThirdRTC thirdRTC;
    String mToken;
    /**
     * Chooses the fallback when audio can't be converted: true makes the transform methods return
     * null, false makes them return the input bytes.
     */
    private boolean muteWhenFail;
    /**
     * When true, start() opens outputOrigin.pcm in the app files directory and transform(byte[])
     * appends every raw input frame to it.
     */
    private final boolean outputOrigin;
    private TransformDebugHelper debugHelper;
    /**
     * Directory whose path goes into the JSON lists handed to the native init, one localPath per
     * model file or voice.
     */
    private final String modelPath;
     /**
      * Lifecycle state read and written from the caller's thread, the VC thread and the main
      * looper; each public entry point branches on it.
      */
     VCEngineStatus mStatus;
     VCVoice currentVoice;
     /**
      * setVoice sets this before the speaker request goes out, and it makes setVoice return early
      * while it is true.
      */
     boolean isSetVoice;
    private float currentPitch;
    private float currentIntonation;
    private VCMode currentMode;

    /**
     * Open only between start() and stop() when outputOrigin is set; start(), stop() and the write
     * in transform(byte[]) all touch it under this object's lock.
     */
    private FileOutputStream fot;

     /**
      * Set to null by releaseEngine, so every post is guarded by a null check.
      */
     Handler mainHandler;
     final VCThread vcThread;

    private VCEngine(Context context, VCEngineCallback callback, int inputSampleRate,
                     int outputSampleRate, int samplesPerCall, ThirdRTC thirdRTC,
                     String token, TransformDebugHelper debugHelper, boolean muteWhenFail,
                     Handler mainHandler, boolean outputOrigin, SampleRate sampleRate,
                     FrameSize frameSize, Mode vadMode, int vadSilenceDurationMs, int vadSpeechDurationMs
                    ) {
        this.context = context;
        this.callback = callback;
        this.inputSampleRate = inputSampleRate;
        this.outputSampleRate = outputSampleRate;
        this.samplesPerCall = samplesPerCall;
        this.thirdRTC = thirdRTC;
        this.mToken = token;
        this.debugHelper = debugHelper;
        this.muteWhenFail = muteWhenFail;
        this.mainHandler = mainHandler;
        this.outputOrigin = outputOrigin;
        // The model directory sits under the app's private files directory.
        this.modelPath = (this.context != null ? this.context.getFilesDir() : null) + "/vc_model";

        // The first argument uses the same formula as the Builder's default samplesPerCall: 16000
        // Hz gives 16000 / 100 * 32 = 5120. The VAD arguments are null when VAD is off or the
        // input rate has no mapping.
        vcThread = new VCThread(this.outputSampleRate / 100 * 32,
                sampleRate, frameSize, vadMode, vadSilenceDurationMs, vadSpeechDurationMs);
        mStatus = VCEngineStatus.IDLE;
        currentMode = VCMode.NORMAL;

        // Download progress and completion come back through a callback that holds this engine;
        // the model directory is cleaned right after init.
        DownloadModelUtil.Companion.getMInstance().init(this.context, new EngineDownloadCallback(this));
        DownloadModelUtil.Companion.getMInstance().cleanModelDir();

        // The helper and the callback are set before the thread is started, which happens later in
        // initEngine, start or proCalibration.
        vcThread.setDebugHelper(this.debugHelper);
        vcThread.setThreadCallback(new EngineThreadCallback(this));
    }

    /**
     * When the auth helper already reports a legal state, success runs at once on the caller's
     * thread. Otherwise a token login runs with mainHandler, and its result goes through
     * processAuthResult. With an empty token the method only logs, and success never runs.
     */
    private void checkAuth(final Runnable success) {
        if (!AuthUtil.Companion.getMInstance().isLegal()) {
            VCLog.INSTANCE.d$sdk_release("auth not legal");
            if (mToken == null || mToken.length() == 0) {
                VCLog.INSTANCE.e$sdk_release("checkAuth error, token is null");
                return;
            }
            AuthUtil.Companion.getMInstance().login(mainHandler, mToken, new AuthCallback() {
                @Override
                public void onAuthResult(VCAction action, VCEngineCode code, String msg) {
                    processAuthResult(action, code, msg, success);
                }
            });
        } else {
            VCLog.INSTANCE.d$sdk_release("auth legal");
            success.run();
        }
    }

    /**
     * Same flow as checkAuth, except the login uses the app's package name. A missing package name
     * is sent through processAuthResult as LOGIN/AUTH_ERROR, so the callback hears about it.
     */
    private void checkLicense(final Runnable success) {
        if (!AuthUtil.Companion.getMInstance().isLegal()) {
            VCLog.INSTANCE.d$sdk_release("auth not legal");
            String packageName = context != null ? context.getPackageName() : null;
            if (packageName == null || packageName.length() == 0) {
                processAuthResult(VCAction.LOGIN, VCEngineCode.AUTH_ERROR, "package name error", success);
                return;
            }
            AuthUtil.Companion.getMInstance().licenseLogin(mainHandler, packageName, new AuthCallback() {
                @Override
                public void onAuthResult(VCAction action, VCEngineCode code, String msg) {
                    processAuthResult(action, code, msg, success);
                }
            });
        } else {
            VCLog.INSTANCE.d$sdk_release("auth legal");
            success.run();
        }
    }

    /**
     * SUCCESS runs the pending task. AUTH_ERROR and every other code reset the status to IDLE and
     * are reported under LOGIN; any code other than AUTH_ERROR is reported as SERVER_ERROR,
     * whatever action value was passed in.
     */
    private void processAuthResult(final VCAction action, final VCEngineCode code,
                                   String msg, Runnable success) {
        VCLog.INSTANCE.d$sdk_release("onAuthResult " + action.name() + " " + code.name() + " " +
                (msg == null ? "" : msg));
        switch (code) {
            case SUCCESS:
                success.run();
                break;
            case AUTH_ERROR:
                mStatus = VCEngineStatus.IDLE;
                if (callback != null) {
                    callback.onActionResult(VCAction.LOGIN, VCEngineCode.AUTH_ERROR, msg);
                }
                break;
            default:
                mStatus = VCEngineStatus.IDLE;
                if (callback != null) {
                    callback.onActionResult(VCAction.LOGIN, VCEngineCode.SERVER_ERROR, msg);
                }
                break;
        }
    }

    /**
     * Needs a token and refuses to run during pro calibration. The current status is saved and
     * replaced by CHECKING, so initEngine and proCalibration answer with their checking message
     * until the check restores it.
     */
    public void checkFile() {
        if (mToken == null || mToken.length() == 0) {
            VCLog.INSTANCE.e$sdk_release("check file error, token is null");
            return;
        }

        if (mStatus == VCEngineStatus.CALIBRATING) {
            VCLog.INSTANCE.e$sdk_release("check file error, pro calibrating");
            return;
        }

        VCLog.INSTANCE.d$sdk_release("check file start...");
        // Handed to the task so the status from before the check can be put back once the check
        // ends.
        final VCEngineStatus oldStatus = mStatus;
        mStatus = VCEngineStatus.CHECKING;
        checkAuth(new DispatchRunnable(15, this, oldStatus));

    }

    /**
     * checkFile's body once the login holds: totals the missing files, restores the status from
     * before the check and posts the result.
     */
    public static void runCheckFile(VCEngine engine, VCEngineStatus oldStatus) {
        // A ready model leaves both totals at zero, which reports SUCCESS. Otherwise every missing
        // file adds to the totals: two files of 1000 and 2500 bytes give count 2 and length 3500.
        final boolean ready = DownloadModelUtil.Companion.getMInstance().isModelReady(engine.context);
        // Ref holders let the posted DispatchTask share the totals worked out here.
        final Ref.LongRef fileLength = new Ref.LongRef();
        final Ref.IntRef fileCount = new Ref.IntRef();
        if (!ready) {
            List<VCFile> fileList = DownloadModelUtil.Companion.getMInstance().checkModelFiles();
            for (VCFile vcFile : fileList) {
                fileLength.element += vcFile.getLength();
                fileCount.element += 1;
            }
        }
        // The status is restored before the result is posted, so the callback already sees the old
        // state.
        engine.mStatus = oldStatus;
        if (engine.callback != null && engine.mainHandler != null) {
            VCEngineCallback cb = engine.callback;
            engine.mainHandler.post(new DispatchTask(fileCount, cb, fileLength));
        }
    }

    static void notifyFileCheckResult(Ref.IntRef fileCount, VCEngineCallback cb, Ref.LongRef fileLength) {
        // Missing files are reported as SERVER_ERROR with a JSON payload, for example
        // {"fileCount":2,"fileLength":3500}; zero files means SUCCESS with an empty message.
        if (fileCount.element <= 0) {
            cb.onActionResult(VCAction.CHECK_FILE, VCEngineCode.SUCCESS, "");
        } else {
            cb.onActionResult(VCAction.CHECK_FILE, VCEngineCode.SERVER_ERROR, "{\"fileCount\":" + fileCount.element + ",\"fileLength\":" + fileLength.element + "}");
        }
    }

    /**
     * With a token, the status becomes PREPARING and login uses the token. Without one, the
     * license login is used and the status is left unchanged.
     */
    public void prepare() {
        if (mToken != null && mToken.length() != 0) {
            VCLog.INSTANCE.d$sdk_release("prepare engine start...");
            mStatus = VCEngineStatus.PREPARING;
            checkAuth(new VCEngineTask(this, 0));
            return;
        }
        checkLicense(new VCEngineTask(this, 1));

    }

    static void runEngineTask0(VCEngine engine) {
        engine.checkModelFileReady();
    }

    static void runEngineTask1(VCEngine engine) {
        engine.checkModelFileReady();
    }

    /**
     * Cleans the model directory, then checks readiness. If the model is missing and a token is
     * set, a download starts and no callback is made here. If it is missing and there is no token,
     * the status falls back to IDLE and PREPARE/AUTH_ERROR is reported. If it is ready, the status
     * becomes PREPARED and SUCCESS is reported directly on the thread that ran the check.
     */
    void checkModelFileReady() {
        DownloadModelUtil.Companion.getMInstance().cleanModelDir();
        if (!DownloadModelUtil.Companion.getMInstance().isModelReady(context)) {
            VCLog.INSTANCE.d$sdk_release("mode file not ready");
            if (mToken != null && mToken.length() != 0) {
                DownloadModelUtil.Companion.getMInstance().startDownload();
                return;
            }
            mStatus = VCEngineStatus.IDLE;
            if (callback != null) {
                callback.onActionResult(VCAction.PREPARE, VCEngineCode.AUTH_ERROR, "file not ready");
            }
        } else {
            VCLog.INSTANCE.d$sdk_release("engine prepared");
            mStatus = VCEngineStatus.PREPARED;
            if (callback != null) {
                callback.onActionResult(VCAction.PREPARE, VCEngineCode.SUCCESS, null);
            }
        }
    }

    /**
     * Builds a JSON array with one object per voice: id, binFileIds (empty when the list is null)
     * and localPath under modelPath. A null voice list gives "[]". A JSONException is rethrown
     * unchecked.
     */
    private String createVoiceListJson() {
        try {
            List<Voice> list = DownloadModelUtil.Companion.getMInstance().getVoiceList$sdk_release();
            JSONArray array = new JSONArray();
            if (list != null) {
                for (Voice voice : list) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", voice.getId());
                    JSONArray binArray = new JSONArray();
                    List<Integer> binFileIds = voice.getBinFileIds();
                    if (binFileIds != null) {
                        for (int id : binFileIds) {
                            binArray.put(id);
                        }
                    }
                    obj.put("binFileIds", binArray);
                    obj.put("localPath", modelPath + "/" + voice.getFileName());
                    array.put(obj);
                }
            }
            return array.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same shape as the voice list, with id, bid and localPath for each model file; a null list
     * gives "[]".
     */
    private String createModelListJson() {
        try {
            List<ModelFile> list = DownloadModelUtil.Companion.getMInstance().getModelList$sdk_release();
            JSONArray array = new JSONArray();
            if (list != null) {
                for (ModelFile modelFile : list) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", modelFile.getId());
                    obj.put("bid", modelFile.getBid());
                    obj.put("localPath", modelPath + "/" + modelFile.getFileName());
                    array.put(obj);
                }
            }
            return array.toString();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Works only from PREPARED. The status changes to INITIALIZING before the native init, so a
     * repeated initEngine meanwhile gets the initializing reply. It returns the native result
     * code, or the UNPREPARED code with the status unchanged; runEngineTask2 sets the final
     * status.
     */
    int createEngine() {
        if (mStatus == VCEngineStatus.PREPARED) {
            mStatus = VCEngineStatus.INITIALIZING;
            VCLog.INSTANCE.d$sdk_release("start create vc engine ...");
            String voiceListJson = createVoiceListJson();
            String modelListJson = createModelListJson();

            int result = SpeechTranscriberRequest.Companion.getMInstance().initEngineData(
                    modelListJson, voiceListJson, inputSampleRate, outputSampleRate);
            VCLog.INSTANCE.d$sdk_release("create vc engine result:" + result + " inputSampleRate:" +
                    inputSampleRate + " outputSampleRate:" + outputSampleRate);
            return result;
        } else {
            return EngineCode.INSTANCE.getUNPREPARED();
        }
    }

    /**
     * Statuses that can't be initialized each post a fixed INITIALIZE reply, chosen by task index.
     * Every other status, such as IDLE, PREPARED or CALIBRATING, goes to the VC thread, where
     * createEngine decides. IDLE, for example, ends in the not-prepared reply.
     */
    public void initEngine() {
        try {
            if (mStatus == VCEngineStatus.INITIALIZING) {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 0));
                }
            } else if (mStatus == VCEngineStatus.INITIALIZED
                    || mStatus == VCEngineStatus.STARTED
                    || mStatus == VCEngineStatus.STOPPED) {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 1));
                }
            } else if (mStatus == VCEngineStatus.RELEASED) {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 2));
                }
            } else if (mStatus == VCEngineStatus.CHECKING) {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 3));
                }
            } else if (mStatus == VCEngineStatus.ERROR) {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 4));
                }
            } else {
                // The thread starts only once, and the loop polls every 10 ms until it reports
                // ready, so postInitEngine has a running target. An interrupt is rethrown
                // unchecked.
                if (!vcThread.isAlive()) {
                    vcThread.start();
                    while (!vcThread.isReady()) {
                        VCLog.INSTANCE.d$sdk_release("wait vc thread...");
                        Thread.sleep(10);
                    }
                }
                vcThread.postInitEngine(new VCEngineTask(this, 2));
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Fixed INITIALIZE replies. Task 1 reports SUCCESS because the engine is already initialized;
     * tasks 0 and 2 to 4 report SERVER_ERROR with a fixed message.
     */
    static void runCallbackTask0(VCEngineCallback cb) {
        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u6b63\u5728\u521d\u59cb\u5316...");
    }

    static void runCallbackTask1(VCEngineCallback cb) {
        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SUCCESS,
                "\u5f15\u64ce\u5df2\u7ecf\u521d\u59cb\u5316...");
    }

    static void runCallbackTask2(VCEngineCallback cb) {
        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u5df2\u7ecf\u91ca\u653e...");
    }

    static void runCallbackTask3(VCEngineCallback cb) {
        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                "\u6b63\u5728\u68c0\u67e5\u6587\u4ef6...");
    }

    static void runCallbackTask4(VCEngineCallback cb) {
        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u9519\u8bef...");
    }

    /**
     * initEngine's work on the VC thread: the native init, then the result posted on the main
     * looper.
     */
    static void runEngineTask2(VCEngine engine) {
        VCLog.INSTANCE.d$sdk_release("init engine start...");
        // Captured before createEngine switches the status to INITIALIZING. On failure the status
        // goes back to this value, so PREPARED is restored and initEngine can be called again.
        VCEngineStatus oldStatus = engine.mStatus;
        int code = engine.createEngine();
        if (code == EngineCode.INSTANCE.getSUCCESS()) {
            engine.mStatus = VCEngineStatus.INITIALIZED;
            if (engine.mainHandler != null) {
                engine.mainHandler.post(new VCEngineTask(engine, 3));
            }
        } else if (code == EngineCode.INSTANCE.getUNPREPARED()) {
            engine.mStatus = oldStatus;
            if (engine.mainHandler != null) {
                engine.mainHandler.post(new VCEngineTask(engine, 4));
            }
        } else {
            engine.mStatus = oldStatus;
            if (engine.mainHandler != null) {
                // The lambda reads engine.callback when it runs on the main looper and appends the
                // native code to the fixed message.
                engine.mainHandler.post(() -> {
                    VCEngineCallback cb = engine.callback;
                    if (cb != null) {
                        cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                                "\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff1a" + code);
                    }
                });
            }
        }
        VCLog.INSTANCE.d$sdk_release("init engine code: " + code);
        VCLog.INSTANCE.d$sdk_release("init engine end...");
    }

    /**
     * Runs on the main looper after a successful native init.
     */
    static void runEngineTask3(VCEngine engine) {
        VCEngineCallback cb = engine.callback;
        if (cb != null) {
            cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SUCCESS, null);
        }
    }

    static void runEngineTask4(VCEngine engine) {
        VCEngineCallback cb = engine.callback;
        if (cb != null) {
            cb.onActionResult(VCAction.INITIALIZE, VCEngineCode.SERVER_ERROR,
                    "\u5f15\u64ce\u672a\u51c6\u5907");
        }
    }

    public VCEngineStatus getEngineStatus() {
        // Logs on every call, so polling fills the log.
        VCLog.INSTANCE.d$sdk_release("getEngineStatus: " + mStatus.name());
        return mStatus;
    }

    /**
     * Synchronized on the same lock as stop() and the file write in transform(byte[]). It works
     * only from INITIALIZED, STARTED or STOPPED. Unlike initEngine, it starts the thread without
     * waiting for it to be ready.
     */
    public synchronized void start() throws IOException {
        if (mStatus != VCEngineStatus.INITIALIZED
                && mStatus != VCEngineStatus.STARTED
                && mStatus != VCEngineStatus.STOPPED) {
            VCLog.INSTANCE.e$sdk_release("engine status " + mStatus.name() + ", can not start");
            return;
        }

        if (!vcThread.isAlive()) {
            vcThread.start();
        }
        // With a token, a heartbeat runs on the VC thread. Without one, an auth helper that does
        // not report a legal state releases the whole engine, and start returns.
        if (mToken != null) {
            vcThread.startHeartbeat(mToken);
        } else {
            if (!AuthUtil.Companion.getMInstance().isLegal()) {
                releaseEngine();
                return;
            }
        }

        // The debug helper is reset only on a move into STARTED, not when start is called again
        // while already started.
        if (mStatus != VCEngineStatus.STARTED && VCLog.INSTANCE.getTransformDebug$sdk_release()) {
            if (debugHelper != null) {
                debugHelper.reset();
            }
        }
        mStatus = VCEngineStatus.STARTED;

        // The dump file is deleted and created again on each start. Any stream still open is
        // flushed and closed before the new one replaces it. An IOException from createNewFile
        // goes to the caller.
        if (outputOrigin) {
            String path = (context != null ? context.getFilesDir() : null) + "/outputOrigin.pcm";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            if (fot != null) {
                fot.flush();
                fot.close();
            }
            fot = new FileOutputStream(path);
        }
        VCLog.INSTANCE.d$sdk_release("engine start");
    }

    /**
     * Accepts the same three statuses as start. It stops the heartbeat, clears the thread's
     * buffered audio and closes the dump file. An IOException from flush or close is rethrown
     * unchecked.
     */
    public synchronized void stop() {
        try {
            if (mStatus != VCEngineStatus.INITIALIZED
                    && mStatus != VCEngineStatus.STARTED
                    && mStatus != VCEngineStatus.STOPPED) {
                VCLog.INSTANCE.e$sdk_release("engine status " + mStatus.name() + ", can not stop");
                return;
            }
            mStatus = VCEngineStatus.STOPPED;
            vcThread.stopHeartbeat();
            vcThread.clear();
            if (fot != null) {
                fot.flush();
                fot.close();
            }
            fot = null;
            VCLog.INSTANCE.d$sdk_release("engine stop");
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * stop() runs first; outside the allowed statuses it only logs. The status then becomes
     * RELEASED, so initEngine and proCalibration send their released reply only if a callback and
     * handler remain. Those two fields are cleared below, so no reply is posted after release.
     */
    public void releaseEngine() {
        stop();
        mStatus = VCEngineStatus.RELEASED;
        VCLog.INSTANCE.d$sdk_release("releaseEngine start ...");
        if (mainHandler != null) {
            // Drops every result still queued on the main looper, and the handler is nulled so
            // later posts are skipped.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        vcThread.exit();
        AuthUtil.Companion.getMInstance().release();
        DownloadModelUtil.Companion.getMInstance().release();
        debugHelper = null;
        context = null;
        callback = null;
        VCLog.INSTANCE.d$sdk_release("releaseEngine end");
    }

    /**
     * Copies the frame's remaining bytes, from position to limit, into an array; a null buffer
     * gives an empty array. The conversion itself is done by transform(byte[]).
     */
    public byte [] transform(ByteBuffer in_out_buffer) throws IOException {
        int originLength = in_out_buffer != null ? in_out_buffer.remaining() : 0;
        byte[] bytes = new byte[originLength];
        if (in_out_buffer != null) {
            in_out_buffer.get(bytes);
        }
        byte[] transformData = transform(bytes);
        // After get() the position sits at the end of the frame. Stepping back originLength bytes
        // returns it to the frame's start, so the write-back below overwrites the same bytes. For a
        // buffer at position 100 and limit 740, get() leaves position 740 and the step back
        // restores position 100.
        if (in_out_buffer != null) {
            ((Buffer) in_out_buffer).position(in_out_buffer.position() - originLength);
        }
        // Only Agora and Zego get the result written back into the caller's buffer; for other RTC
        // types the buffer keeps its input bytes and only the return value carries the result.
        if (thirdRTC == ThirdRTC.AGORA || thirdRTC == ThirdRTC.ZEGO) {
            VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " handle ByteBuffer transform data...");
            handleByteBufferTransformData(in_out_buffer, bytes, transformData, originLength);
        }
        return transformData;
    }

    /**
     * Skips the VC thread and calls the native transfer directly on the caller's thread. It needs
     * STARTED and a set voice, and the fallback when either is missing matches transform(byte[]).
     */
    public byte[] transformSync(byte[] originData) {
        if (mStatus == VCEngineStatus.STARTED && currentVoice != null) {
            VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " transform sync start, originData size " + originData.length);
            byte[] result = SpeechTranscriberRequest.Companion.getMInstance().transfer(originData);
            VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " transform end, result " + (result != null ? result.length : null));
            return result;
        }
        if (muteWhenFail) {
            vcThread.clear();
            VCLog.INSTANCE.transformD$sdk_release("engine status: " + mStatus.name() + ","
                    + (currentVoice == null ? " voice is null," : "")
                    + " return mute data");
            return null;
        }
        vcThread.clear();
        VCLog.INSTANCE.transformD$sdk_release("engine status: " + mStatus.name() + ","
                + (currentVoice == null ? " voice is null," : "")
                + " return origin data");
        return originData;
    }

    /**
     * Writes the converted bytes back only when they are non-empty and the same length as the
     * input; otherwise the frame is overwritten with silence. A 640-byte frame with a 320-byte
     * result becomes 640 zeros. In both cases the position moves forward by originLength.
     */
    private void handleByteBufferTransformData(ByteBuffer in_out_buffer, byte[] originData,
                                               byte [] transformData, int originLength) {
        if (transformData != null && transformData.length != 0
                && transformData.length == originData.length) {
            if (in_out_buffer != null) {
                in_out_buffer.put(transformData, 0, originLength);
            }
        } else {
            byte[] bytes = new byte[originLength];
            if (in_out_buffer != null) {
                in_out_buffer.put(bytes, 0, originLength);
            }
        }
    }

    /**
     * Works in place on the caller's array. An empty or null result zeroes the array; a non-empty
     * result of a different length leaves the input bytes unchanged.
     */
    private void handleTencentTransformData(byte[] originData, byte[] transformData) {
        if (transformData != null && transformData.length != 0) {
            if (originData.length == transformData.length) {
                VCLog.INSTANCE.transformD$sdk_release("handleTencentTransformData ...");
                for (int i = 0; i < originData.length; i++) {
                    originData[i] = transformData[i];
                }
            }
        } else {
            VCLog.INSTANCE.transformD$sdk_release("handleTencentTransformData transform is empty");
            for (int i = 0; i < originData.length; i++) {
                originData[i] = 0;
            }
        }
    }

    /**
     * In STARTED with a voice set, the frame goes to the VC thread and converted data is read
     * back; the returned data may lag the input by however much the thread has buffered. In any
     * other state the thread's buffers are cleared and the muteWhenFail fallback applies.
     */
    public byte[] transform(byte[] originData) throws IOException {
        if (mStatus == VCEngineStatus.STARTED && currentVoice != null) {
            VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " transform start, originData size " + originData.length);
            vcThread.sendOriginData(originData);
            // start() and stop() replace and close the stream under the same lock.
            synchronized (this) {
                if (outputOrigin && fot != null) {
                    fot.write(originData);
                }
            }

            // Asks the thread for samplesPerCall worth of output; the returned array can be null
            // or differ in length from the input, and the handlers for each RTC type check this.
            byte[] transformData = vcThread.getTransformData(samplesPerCall);

            if (thirdRTC == ThirdRTC.TENCENT) {
                VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " handle Tencent transform data...");
                handleTencentTransformData(originData, transformData);
            }

            VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " transform end");
            return transformData;
        }

        if (muteWhenFail) {
            vcThread.clear();
            VCLog.INSTANCE.transformD$sdk_release("engine status: " + mStatus.name() + "," + (currentVoice == null ? " voice is null," : "") + " return mute data");
            return null;
        }
        vcThread.clear();
        VCLog.INSTANCE.transformD$sdk_release("engine status: " + mStatus.name() + "," + (currentVoice == null ? " voice is null," : "") + " return origin data");
        return originData;
    }

    public int getDelayMillis() {
        // A fixed value, whatever the sample rates or samplesPerCall.
        return 240;
    }


    /**
     * The checks run in order: a request already sent, the login state, pro calibration, and then
     * the lifecycle status. Each rejection posts a SET_VOICE/AUTH_ERROR reply. With a token the
     * speaker is set through the token request; without one, the fast path is used. Both callbacks
     * receive this engine and the voice.
     */
    public void setVoice(final VCVoice voice) {
        if (isSetVoice) {
            return;
        }

        if (!AuthUtil.Companion.getMInstance().isLegal()) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 5));
            }
            VCLog.INSTANCE.e$sdk_release("setVoiceId error, token is null");
            return;
        }

        if (mStatus == VCEngineStatus.CALIBRATING) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 6));
            }
            VCLog.INSTANCE.e$sdk_release("setVoiceId error, pro calibrating");
            return;
        }

        if (mStatus != VCEngineStatus.INITIALIZED
                && mStatus != VCEngineStatus.STARTED
                && mStatus != VCEngineStatus.STOPPED) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 7));
            }
            VCLog.INSTANCE.e$sdk_release("setVoiceId error, engine not prepare");
            return;
        }
        if (mToken != null && mToken.length() != 0) {
            this.isSetVoice = true;
            AuthUtil.Companion.getMInstance().setSpeaker(voice.getId(), mToken, new SetVoiceTokenCallback(this, voice));
        } else {
            isSetVoice = true;
            AuthUtil.Companion.getMInstance().setSpeakerFast(voice.getId(), new SetVoiceFastCallback(this, voice));
        }
    }

    /**
     * SET_VOICE rejection replies; tasks 5 to 7 match the login, calibration and status checks in
     * setVoice.
     */
    static void runCallbackTask5(VCEngineCallback cb) {
        cb.onActionResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR,
                "token or license is error");
    }

    static void runCallbackTask6(VCEngineCallback cb) {
        cb.onActionResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR,
                "pro calibrating");
    }

    static void runCallbackTask7(VCEngineCallback cb) {
        cb.onActionResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR,
                "engine not initialize");
    }

    public VCVoice getCurrentVoice() {
        return currentVoice;
    }

    /**
     * Builds a new list on each call, skipping entries with no id or name; cover is passed through
     * as it is.
     */
    public ArrayList<VCVoice> getVoiceList() {
        ArrayList<VCVoice> vcVoiceList = new ArrayList<>();

        List<Voice> voiceList = DownloadModelUtil.Companion.getMInstance().getVoiceList$sdk_release();
        if (voiceList != null) {
            for (Voice voice : voiceList) {
                if (voice.getId() != null && voice.getName() != null) {
                    VCVoice vcVoice = new VCVoice(voice.getId(), voice.getName(), voice.getCover());
                    vcVoiceList.add(vcVoice);
                }
            }
        }

        return vcVoiceList;
    }

    public int clearModelFiles() {
        return DownloadModelUtil.Companion.getMInstance().clearModelFiles();
    }

    /**
     * Status checks come first, then a voice must be set. After that the VC thread is started and
     * awaited the same way as in initEngine, and the PCM file path from the download helper is
     * checked. A missing file gives task 15, and a refused calibration request gives task 14. This
     * method does not set CALIBRATING itself.
     */
    public void proCalibration() throws InterruptedException {
        if (mStatus == VCEngineStatus.INITIALIZING) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 8));
            }
        } else if (mStatus == VCEngineStatus.CALIBRATING) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 9));
            }
        } else if (mStatus == VCEngineStatus.RELEASED) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 10));
            }
        } else if (mStatus == VCEngineStatus.CHECKING) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 11));
            }
        } else if (mStatus == VCEngineStatus.ERROR) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 12));
            }
        } else if (currentVoice == null) {
            if (callback != null && mainHandler != null) {
                VCEngineCallback cb = callback;
                mainHandler.post(new VCEngineCallbackTask(cb, 13));
            }
        } else {
            if (!vcThread.isAlive()) {
                vcThread.start();
                while (!vcThread.isReady()) {
                    VCLog.INSTANCE.d$sdk_release("wait vc thread...");
                    Thread.sleep(10);
                }
            }

            String path = DownloadModelUtil.Companion.getMInstance().getPcmPath$sdk_release();
            File file = new File(path);
            if (file.exists()) {
                if(!vcThread.sendProCalibration(path)){
                    if (callback != null && mainHandler != null) {
                        VCEngineCallback cb = callback;
                        mainHandler.post(new VCEngineCallbackTask(cb, 14));
                    }
                }
            } else {
                if (callback != null && mainHandler != null) {
                    VCEngineCallback cb = callback;
                    mainHandler.post(new VCEngineCallbackTask(cb, 15));
                }
            }
        }
    }

    /**
     * PRO_CALIBRATION replies, all SERVER_ERROR; each index matches one branch of proCalibration.
     */
    static void runCallbackTask8(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u6b63\u5728\u521d\u59cb\u5316...");
    }

    static void runCallbackTask9(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u6b63\u5728\u6821\u51c6\u4e2d...");
    }

    static void runCallbackTask10(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u5df2\u7ecf\u91ca\u653e...");
    }

    static void runCallbackTask11(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u6b63\u5728\u68c0\u67e5\u6587\u4ef6...");
    }

    static void runCallbackTask12(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u5f15\u64ce\u9519\u8bef...");
    }

    static void runCallbackTask13(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "\u6ca1\u6709\u8bbe\u7f6e\u97f3\u8272...");
    }

    static void runCallbackTask14(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION,
                VCEngineCode.SERVER_ERROR, "\u6821\u51c6\u8bf7\u6c42\u5931\u8d25...");
    }

    static void runCallbackTask15(VCEngineCallback cb) {
        cb.onActionResult(VCAction.PRO_CALIBRATION, VCEngineCode.SERVER_ERROR,
                "pcm file not found");
    }

    public float[] getSupportPitch() {
        // A new array on each call, so a caller can change it safely. setMode does not check
        // values against this range.
        float[] pitch = {-200, 200};
        return pitch;
    }

    public float[] getSupportIntonation() {
        // Allowed intonation as {min, max}; a new array on each call, like the pitch range.
        float[] intonation = {-30, 30};
        return intonation;
    }

    public float getPitch() {
        return currentPitch;
    }

    public float getIntonation() {
        return currentIntonation;
    }

    public VCMode getMode() {
        return currentMode;
    }

    public void setMode(VCMode mode, float intonation, float pitch) {
        // Mode, intonation and pitch change only when the native call returns SUCCESS, so the
        // getters answer what the engine took.
        int ret = SpeechTranscriberRequest.Companion.getMInstance().setMode(mode.getValue(), intonation, pitch);
        if (ret == EngineCode.INSTANCE.getSUCCESS()) {
            currentMode = mode;
            currentIntonation = intonation;
            currentPitch = pitch;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Collects the settings; build() fills the derived values and creates the engine. Setters can
     * be called in any order before build().
     */
    public static final class Builder {
        private Context context;

        private VCEngineCallback callback;

        private int inputSampleRate;
        private int outputSampleRate;

        private int samplesPerCall;

        private ThirdRTC thirdRTC;

        private String token;

        private TransformDebugHelper helper;

        private boolean muteWhenFail;

        private boolean outputOrigin;

        private boolean transformDebug;

        private boolean debug;

        private boolean openVAD;

        private Mode vadMode;

        private int vadSilenceDurationMs;

        private int vadSpeechDurationMs;


        /**
         * Defaults: 16000 Hz in and out, mute on failure, VERY_AGGRESSIVE VAD with 300 ms silence
         * and 50 ms speech. samplesPerCall stays 0 so that build() derives it.
         */
        public Builder(Context context) {
            this.context = context;
            this.inputSampleRate = 16000;
            this.outputSampleRate = 16000;
            this.muteWhenFail = true;
            this.vadMode = Mode.VERY_AGGRESSIVE;
            this.vadSilenceDurationMs = 300;
            this.vadSpeechDurationMs = 50;
        }

        public Builder inputSampleRate(int sampleRate) {
            inputSampleRate = sampleRate;
            return this;
        }

        public Builder outputSampleRate(int sampleRate) {
            outputSampleRate = sampleRate;
            return this;
        }

        public Builder samplesPerCall(int samplesPerCall) {
            this.samplesPerCall = samplesPerCall;
            return this;
        }

        public Builder engineCallback(VCEngineCallback cb) {
            this.callback = cb;
            return this;
        }

        public Builder thirdRTC(ThirdRTC thirdRTC) {
            this.thirdRTC = thirdRTC;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * Turns on transform logging without a helper; the engine then skips the helper reset in
         * start().
         */
        public Builder transformLog() {
            this.transformDebug = true;
            return this;
        }

        public Builder transformLog(TransformDebugHelper helper) {
            this.transformDebug = true;
            this.helper = helper;
            return this;
        }

        public Builder log() {
            this.debug = true;
            return this;
        }

        public Builder muteWhenFail(boolean muteWhenFail) {
            this.muteWhenFail = muteWhenFail;
            return this;
        }

        public Builder outputOrigin(boolean outputOrigin) {
            this.outputOrigin = outputOrigin;
            return this;
        }

        public Builder vad(boolean enableVAD) {
            this.openVAD = enableVAD;
            return this;
        }

        public Builder vadMode(Mode mode) {
            this.vadMode = mode;
            return this;
        }

        public Builder vadSilenceDurationMs(int durationMs) {
            this.vadSilenceDurationMs = durationMs;
            return this;
        }

        public Builder vadSpeechDurationMs(int durationMs) {
            this.vadSpeechDurationMs = durationMs;
            return this;
        }

        public VCEngine build() {

            // Logging flags are set globally when build() is called, before the engine exists.
            VCLog.INSTANCE.debug(debug, transformDebug);

            // For 16000 Hz the default is 160 * 32 = 5120; for 48000 Hz it is 480 * 32 = 15360.
            if (this.samplesPerCall == 0) {
                // outputSampleRate/100 表示10ms数据的采样点个数
                this.samplesPerCall = (outputSampleRate / 100) * (2 * 16);
            }

            // The token becomes an auth header value that carries the device's ANDROID_ID. A null
            // token stays null, so prepare() uses the license login.
            if (token != null && context != null) {
                token = "DubbingSdk " + token + ",avc=\"" + Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "\"";
            }

            // Tied to the main looper, so every posted callback runs on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            // VAD gets a rate and frame size only when it is on and the input is 48000 or 16000
            // Hz: 960 samples at 48 kHz and 320 at 16 kHz are both 20 ms frames. Any other case
            // passes nulls.
            SampleRate vadSampleRate = null;
            FrameSize vadFrameSize = null;
            if (openVAD) {
                if (inputSampleRate == 48000) {
                    vadSampleRate = SampleRate.SAMPLE_RATE_48K;
                    vadFrameSize = FrameSize.FRAME_SIZE_960;
                } else if (inputSampleRate == 16000) {
                    vadSampleRate = SampleRate.SAMPLE_RATE_16K;
                    vadFrameSize = FrameSize.FRAME_SIZE_320;
                }
            }
            return new VCEngine(context,
                    callback,
                    inputSampleRate,
                    outputSampleRate,
                    samplesPerCall,
                    thirdRTC,
                    token,
                    helper,
                    muteWhenFail,
                    mainHandler,
                    outputOrigin,
                    vadSampleRate,
                    vadFrameSize,
                    vadMode,
                    vadSilenceDurationMs,
                    vadSpeechDurationMs
            );
        }
    }
}
