/*
 * Runs a dedicated Android looper thread that converts audio. Callers push raw bytes with
 * sendOriginData, which cuts them into chunks of targetSamples bytes and posts each chunk as a
 * message. The handler can screen each chunk with a WebRTC voice-activity detector, then passes it
 * to the shared native engine and appends the result to transformQueue. getTransformData drains
 * that queue in caller-sized blocks. The same looper also runs calibration requests and a
 * repeating heartbeat timer. Input is acted on only after run() has created the handler and
 * markReady has been called.
 */
package com.torrino.dubbing.sdk;

import app.resources.ReadyTask;

import kotlin.collections.ArraysKt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torrino.dubbing.sdk.util.AuthUtil;
import com.torrino.dubbing.sdk.util.VCLog;
import com.konovalov.vad.webrtc.Vad;
import com.konovalov.vad.webrtc.VadWebRTC;
import com.konovalov.vad.webrtc.config.FrameSize;
import com.konovalov.vad.webrtc.config.Mode;
import com.konovalov.vad.webrtc.config.SampleRate;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class VCThread extends Thread {
    /**
     * Handler bound to the worker looper, so every message and posted task runs on the worker
     * thread in posting order. release() sets mWorkerThread to null, and after that any message
     * still delivered is only logged.
     */
    public final class WorkerThreadHandler extends Handler {
        private VCThread mWorkerThread;

        /**
         * Static forwarder to runHeartbeat, which does the check and the rescheduling.
         */
        public static void checkHeartbeat(String token, VCThread thread, String nextToken) {
            WorkerThreadHandler.runHeartbeat(token, thread, nextToken);
        }

        public WorkerThreadHandler(VCThread workerThread, Looper looper) {
            super(looper);
            this.mWorkerThread = workerThread;
        }

        /**
         * Runs on the worker looper thread and dispatches on msg.what: chunk conversion,
         * calibration, heartbeat or exit.
         */
        @Override  // android.os.Handler
        public void handleMessage(Message msg) {
            // This field is cleared during exit, so messages delivered after teardown stop here
            // and never reach the released native engine.
            if(this.mWorkerThread == null) {
                VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " handler is already released!");
                return;
            }
            byte[] data = null;
            int what = msg.what;
            int originAction = VCThread.this.ACTION_ORIGIN_DATA;
            int transformedSize = 0;
            if(what == originAction) {
                VCThread thread = VCThread.this;
                // Balances the increment made in sendTransformMessage when the message was queued,
                // so the counter tracks chunks still waiting in the looper.
                thread.messageQueueSize.decrementAndGet();
                Object obj = msg.obj;
                // A payload that is not a byte[] leaves data null, and the message is only logged.
                if(obj instanceof byte[]) {
                    data = (byte[])obj;
                }
                VCLog log = VCLog.INSTANCE;
                log.transformD$sdk_release("------------------------");
                StringBuilder sizeBuilder = new StringBuilder("handleMessage originData size: ");
                sizeBuilder.append((data == null ? 0 : data.length));
                sizeBuilder.append(", messageQueue size ");
                sizeBuilder.append(thread.messageQueueSize);
                log.transformD$sdk_release(sizeBuilder.toString());
                if(data != null) {
                    VadWebRTC vad = thread.mVAD;
                    if(vad != null) {
                        // 16-bit samples: two bytes per frame sample
                        int frameBytes = vad.getFrameSize().getValue() * 2;
                        // Only whole frames are tested, and trailing bytes shorter than a frame
                        // are skipped. Example: a frame size of 320 samples gives 640-byte frames,
                        // so a 1600-byte chunk is checked as 2 frames and its last 320 bytes are
                        // skipped. A chunk shorter than one frame yields zero frames and is
                        // treated as silence.
                        int frameCount = data.length / frameBytes;
                        int frame = 0;
                        while(true) {
                            // If no frame held speech, the engine is not called. A zero-filled
                            // buffer the size of one chunk is queued in its place, so the output
                            // still gets one block per input chunk, and the no-speech counter
                            // rises.
                            if(frame >= frameCount) {
                                thread.transformQueue.add(ByteBuffer.wrap(new byte[thread.targetSamples]));
                                VCLog.INSTANCE.transformD$sdk_release("vad: no speech");
                                TransformDebugHelper helper = thread.debugHelper;
                                if(helper != null) {
                                    helper.setNoSpeech(helper.getNoSpeech() + 1L);
                                }
                                return;
                            }
                            int frameStart = frame * frameBytes;
                            frame = frame + 1;
                            // The first frame judged as speech ends the scan, and the whole chunk,
                            // silent frames included, then goes to the engine.
                            if(vad.isSpeech(ArraysKt.copyOfRange(data, frameStart, frame * frameBytes))) {
                                break;
                            }
                        }
                        VCLog.INSTANCE.transformD$sdk_release("vad: is speech");
                    }
                    byte[] transformed;
                    // The native call is timed and the debug helper updated only while transform
                    // debugging is on. The else branch makes the same call without timing.
                    if(VCLog.INSTANCE.getTransformDebug$sdk_release()) {
                        long startTime = System.currentTimeMillis();
                        transformed = SpeechTranscriberRequest.Companion.getMInstance().transfer(data);
                        long endTime = System.currentTimeMillis();
                        StringBuilder timeBuilder = new StringBuilder();
                        timeBuilder.append(Thread.currentThread().getId());
                        timeBuilder.append(" engine transform, size: ");
                        if(transformed != null) {
                            transformedSize = transformed.length;
                        }
                        timeBuilder.append(transformedSize);
                        timeBuilder.append(", time: ");
                        timeBuilder.append(endTime - startTime);
                        log.transformD$sdk_release(timeBuilder.toString());
                        TransformDebugHelper helper = thread.debugHelper;
                        if(helper != null) {
                            helper.setCount(helper.getCount() + 1L);
                            helper.setTotal(helper.getTotal() + (endTime - startTime));
                            helper.setCurrentTime(endTime - startTime);
                            if(endTime - startTime > helper.getMaxTime()) {
                                helper.setMaxTime(endTime - startTime);
                            }
                            // A stored minimum below 50 ms, including the 0 left by reset, is
                            // replaced by the latest time whatever its size; from 50 ms up it only
                            // goes down. Example: with a minimum of 0, a 70 ms transform stores
                            // 70. A later 60 ms transform stores 60, and a later 90 ms one leaves
                            // 60.
                            if(helper.getMinTime() >= 50L) {
                                if(endTime - startTime < helper.getMinTime()) {
                                    helper.setMinTime(endTime - startTime);
                                }
                            }
                            else {
                                helper.setMinTime(endTime - startTime);
                            }
                            // Called after every timed transform, on the worker thread, once every
                            // counter for that transform is updated.
                            helper.onState();
                        }
                    }
                    else {
                        transformed = SpeechTranscriberRequest.Companion.getMInstance().transfer(data);
                    }
                    // A null engine result queues nothing, so that chunk adds no output bytes.
                    if(transformed != null) {
                        thread.transformQueue.add(ByteBuffer.wrap(transformed));
                        return;
                    }
                }
            }
            else if(what == VCThread.this.ACTION_PRO_CALIBRATION) {
                Object pathObj = msg.obj;
                String pcmPath = pathObj instanceof String ? ((String)pathObj) : null;
                // A null, non-string or empty path skips the native call and reports failure with
                // a different message than a failed calibration.
                if(pcmPath != null && pcmPath.length() != 0) {
                    VCThreadCallback startCallback = VCThread.this.threadCallback;
                    if(startCallback != null) {
                        startCallback.onProCalibrationStart();
                    }
                    // Runs synchronously on the worker thread, so chunk messages queued behind it
                    // wait until calibration returns.
                    float[] result = SpeechTranscriberRequest.Companion.getMInstance().proCalibration(pcmPath);
                    VCThreadCallback resultCallback = VCThread.this.threadCallback;
                    if(resultCallback != null) {
                        // At least three values are needed. Element 0 is not passed on, and
                        // elements 1 and 2 become the success arguments.
                        if((result == null ? 0 : result.length) > 2) {
                            resultCallback.onProCalibrationSuccess(result[1], result[2]);
                        }
                        else {
                            resultCallback.onProCalibrationFail("校准失败");
                        }
                    }
                }
                else {
                    VCThreadCallback failCallback = VCThread.this.threadCallback;
                    if(failCallback != null) {
                        failCallback.onProCalibrationFail("找不到pcm文件");
                    }
                }
                // Logged only after the calibration has already finished or failed.
                VCLog.INSTANCE.d$sdk_release("pro calibration start...");
            }
            else {
                // Any code other than the four actions is ignored.
                if(what != VCThread.this.ACTION_HEARTBEAT) {
                    if(what == VCThread.this.ACTION_EXIT) {
                        VCThread workerThread = this.mWorkerThread;
                        if(workerThread != null) {
                            // Because this runs on the worker thread, exit() takes its synchronous
                            // path and tears everything down here.
                            workerThread.exit();
                        }
                    }
                    return;
                }
                Object tokenObj = msg.obj;
                String token = tokenObj instanceof String ? ((String)tokenObj) : null;
                // A null or non-string token ends the heartbeat chain, because nothing reschedules
                // it.
                if(token == null) {
                    return;
                }
                // Hands the work to a new thread so the looper keeps processing audio; the same
                // token fills both token arguments.
                Thread heartbeatThread = new Thread(new DispatchTask(token, VCThread.this, token));
                heartbeatThread.start();
            }
        }

        /**
         * Each successful heartbeat zeroes the error count, and each failure adds one. When
         * consecutive failures reach exactly mErrorMax (5), the callback fires and no new
         * heartbeat is scheduled. Below that count, startHeartbeat queues the next heartbeat 180 s
         * later. Example: fail, fail, succeed resets the count to 0, while five failures in a row
         * stop the chain.
         */
        private static final void runHeartbeat(String token, VCThread thread, String nextToken) {
            if(AuthUtil.Companion.getMInstance().heartbeat(token)) {
                thread.mErrorCount = 0;
            }
            else {
                thread.mErrorCount = thread.mErrorCount + 1;
            }
            if(thread.mErrorCount == thread.mErrorMax) {
                VCThreadCallback callback = thread.threadCallback;
                if(callback != null) {
                    callback.onHeartbeatError();
                }
            }
            else {
                thread.startHeartbeat(nextToken);
            }
        }

        public final void release() {
            this.mWorkerThread = null;
        }
    }

    /**
     * The calibration callbacks run on the worker looper thread, and onHeartbeatError runs on the
     * thread that ran runHeartbeat.
     */
    public interface VCThreadCallback {
        void onHeartbeatError();

        void onProCalibrationFail(String message);

        void onProCalibrationStart();

        void onProCalibrationSuccess(float first, float second);
    }

    /**
     * Optional timing sink, updated only while transform debugging is on; exit() drops it.
     */
    private TransformDebugHelper debugHelper;
    /**
     * Consecutive heartbeat failures, reset by a success or by exit().
     */
    private int mErrorCount;
    /**
     * Gate for sendOriginData and sendProCalibration. It is set only through markReady and cleared
     * by exit().
     */
    private boolean mReady;
    /**
     * Number of chunk messages posted but not yet handled, compared with 20 to detect a backlog.
     */
    private final AtomicInteger messageQueueSize = new AtomicInteger();
    private VCThreadCallback threadCallback;
    private WorkerThreadHandler workerHandler;
    /**
     * Converted output waiting for getTransformData. A partly read buffer stays at the head with
     * its position advanced.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> transformQueue;
    /**
     * Raw input bytes not yet grouped into a full chunk.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> originQueue;
    /**
     * Message codes that the handler switches on.
     */
    private final int ACTION_ORIGIN_DATA;
    private final int ACTION_PRO_CALIBRATION;
    private final int ACTION_HEARTBEAT;
    private final int ACTION_EXIT;
    /**
     * Heartbeat delay in milliseconds: 180000 ms is 3 minutes.
     */
    private final long mHeartbeatTime;
    /**
     * Number of consecutive heartbeat failures that ends the chain and triggers onHeartbeatError.
     */
    private final int mErrorMax;
    /**
     * Chunk length in bytes, used as the size of each array sent to the engine and of each silent
     * buffer.
     */
    private int targetSamples;
    /**
     * Null when no sample rate or frame size was given, and then every chunk goes to the engine
     * unscreened.
     */
    private VadWebRTC mVAD;

    public VCThread(int targetSamples, SampleRate sampleRate, FrameSize frameSize, Mode vadMode, int silenceDurationMs, int speechDurationMs) {
        super();
        this.transformQueue = new ConcurrentLinkedQueue<>();
        this.originQueue = new ConcurrentLinkedQueue<>();
        this.ACTION_ORIGIN_DATA = 10001;
        this.ACTION_PRO_CALIBRATION = 10002;
        this.ACTION_HEARTBEAT = 10003;
        this.ACTION_EXIT = 99999;
        this.mHeartbeatTime = 180000L;
        this.mErrorMax = 5;
        this.targetSamples = targetSamples;
        // The detector is built only when both sampleRate and frameSize are supplied; vadMode and
        // the durations are passed through as given.
        if(sampleRate != null && frameSize != null) {
            this.mVAD = Vad.Companion.builder().setSampleRate(sampleRate).setFrameSize(frameSize).setMode(vadMode).setSilenceDurationMs(silenceDurationMs).setSpeechDurationMs(speechDurationMs).build();
        }
    }

    /**
     * Public static access to setReady. Until it runs, sendOriginData and sendProCalibration turn
     * requests away.
     */
    public static void markReady(VCThread thread) {
        setReady(thread);
    }

    /**
     * Resets the shared native engine from whatever thread calls it, with no VCThread instance
     * involved.
     */
    public static void resetNative() {
        resetNativeEngine();
    }

    private static final void resetNativeEngine() {
        VCLog.INSTANCE.d$sdk_release(Thread.currentThread().getId() + " VCThread reset native");
        SpeechTranscriberRequest.Companion.getMInstance().reset();
    }

    private static final void setReady(VCThread thread) {
        thread.mReady = true;
    }

    /**
     * Removes every pending message and posted task, heartbeat and calibration included, then
     * empties both queues and zeroes the backlog counter. The task is posted after the removal so
     * it stays queued.
     */
    public final void clear() {
        WorkerThreadHandler handler = this.workerHandler;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        this.originQueue.clear();
        this.transformQueue.clear();
        this.messageQueueSize.set(0);
        WorkerThreadHandler resetHandler = this.workerHandler;
        if(resetHandler != null) {
            resetHandler.post(new ThreadExitTask(0));
        }
    }

    public final void exit() {
        // From any other thread, teardown is only requested: queued work is cleared and
        // ACTION_EXIT is sent. The native release and Looper.myLooper(), which returns the calling
        // thread's looper, then run on the worker thread.
        if(Thread.currentThread() != this) {
            VCLog.INSTANCE.d$sdk_release("VCThread exit thread asynchronously");
            this.clear();
            WorkerThreadHandler handler = this.workerHandler;
            if(handler != null) {
                handler.sendEmptyMessage(this.ACTION_EXIT);
            }
            return;
        }
        VCLog log = VCLog.INSTANCE;
        log.d$sdk_release("VCThread exit start...");
        WorkerThreadHandler handler = this.workerHandler;
        // A null handler means run() has not started yet or exit has already run. In that case
        // only the fields after this block are cleared.
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            log.d$sdk_release("VCThread exit, release native engine start...");
            SpeechTranscriberRequest.Companion.getMInstance().release();
            log.d$sdk_release("VCThread exit, release native engine end");
            Looper looper = Looper.myLooper();
            if(looper != null) {
                // quit() lets Looper.loop() in run() return after this message, which ends the
                // thread, and messages left in the queue are not delivered.
                looper.quit();
            }
            // Nulls the handler's back-reference so any message still delivered is dropped.
            handler.release();
            this.transformQueue.clear();
            this.mReady = false;
            this.workerHandler = null;
            this.mErrorCount = 0;
        }
        this.threadCallback = null;
        this.debugHelper = null;
        // Reached on both paths, including when the handler was already gone.
        VadWebRTC vad = this.mVAD;
        if(vad != null) {
            vad.close();
        }
        this.mVAD = null;
        log.d$sdk_release("VCThread exit end");
    }

    /**
     * Returns exactly size bytes of converted audio, or null when the queue holds fewer; then
     * nothing is consumed, so a later call can retry. The first pass counts how many head buffers
     * cover size. The second pass copies them, removes each buffer it reads fully and leaves a
     * partly read one at the head. Example: with buffers of 300 and 500 bytes and size 640, 300 is
     * copied and polled, then 340 of the 500, leaving 160 for the next call.
     */
    public final byte[] getTransformData(int size) {
        byte[] result = null;
        if(this.transformQueue.isEmpty()) {
            return null;
        }
        Iterator<ByteBuffer> iterator = this.transformQueue.iterator();
        int available = 0;
        int bufferCount = 0;
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }
            available += iterator.next().remaining();
            ++bufferCount;
            if(available >= size) {
                break;
            }
        }
        if(available < size) {
            return result;
        }
        result = new byte[size];
        int offset = 0;
        for(int index = 0; index < bufferCount; ++index) {
            // Once offset reaches size, the remaining iterations do nothing.
            if(offset < size) {
                ByteBuffer buffer = this.transformQueue.peek();
                if(buffer == null) {
                    continue;
                }
                int remaining = buffer.remaining();
                if(offset + remaining > size) {
                    remaining = size - offset;
                    buffer.get(result, offset, remaining);
                    offset += remaining;
                }
                else {
                    buffer.get(result, offset, remaining);
                    this.transformQueue.poll();
                    offset += remaining;
                }
            }
        }
        VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " VCThread return transform data size " + size + ", transformQueue size " + this.transformQueue.size());
        return result;
    }

    public final boolean isReady() {
        return this.mReady;
    }

    /**
     * The runnable runs on the worker thread after anything already queued. Before run() creates
     * the handler, it is silently dropped.
     */
    public final void postInitEngine(Runnable runnable) {
        WorkerThreadHandler handler = this.workerHandler;
        if(handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Builds the looper and handler on this thread, so every handler message runs here.
     * workerHandler stays null until this point, and methods that post through it do nothing. The
     * ReadyTask posted first is the first work the looper runs. Looper.loop() blocks until exit()
     * quits the looper.
     */
    @Override
    public void run() {
        VCLog log = VCLog.INSTANCE;
        log.d$sdk_release(Thread.currentThread().getId() + " VCThread start...");
        log.d$sdk_release(Thread.currentThread().getId() + " VCThread" + " targetSamples " + this.targetSamples);
        Looper.prepare();
        Looper looper = Looper.myLooper();
        WorkerThreadHandler handler = new WorkerThreadHandler(this, looper);
        this.workerHandler = handler;
        handler.post(new ReadyTask(6, this));
        Looper.loop();
        log.d$sdk_release(Thread.currentThread().getId() + " VCThread end...");
    }

    public final void sendOriginData(byte[] data) {
        // Input that arrives before markReady is dropped, not buffered.
        if(!this.mReady) {
            VCLog.INSTANCE.transformD$sdk_release("VCThread sendOriginData not ready");
            return;
        }
        if(VCLog.INSTANCE.getTransformDebug$sdk_release()) {
            TransformDebugHelper helper = this.debugHelper;
            if(helper != null) {
                // start() records the time only once until the helper is reset, so this marks the
                // first accepted input.
                helper.start();
            }
        }
        // wrap shares the caller's array instead of copying it, so the caller must not change the
        // array until its bytes are consumed.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        this.originQueue.add(buffer);
        VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " VCThread add origin data, originQueue size " + this.originQueue.size());
        // Chunking runs on the caller's thread, and only the conversion runs on the worker.
        this.sendTransformMessage();
    }

    /**
     * Sends every whole chunk the queued bytes hold, and the leftover bytes wait for the next
     * input. Example: with targetSamples at 640 and 400-byte inputs, the first call sends nothing.
     * The second call has 800 bytes, sends 640 and keeps 160.
     */
    private final void sendTransformMessage() {
        // Repeats while the queue still holds a full chunk, so one large input can post several
        // messages.
        while(!this.originQueue.isEmpty()) {
            Iterator<ByteBuffer> iterator = this.originQueue.iterator();
            int available = 0;
            int bufferCount = 0;
            while(true) {
                if(!iterator.hasNext()) {
                    break;
                }
                available += iterator.next().remaining();
                ++bufferCount;
                if(available >= this.targetSamples) {
                    break;
                }
            }
            if(available < this.targetSamples) {
                return;
            }
            byte[] chunk = new byte[this.targetSamples];
            int offset = 0;
            // A buffer holding more than the chunk still needs gives only part of its bytes and
            // stays at the head with its position moved.
            for(int index = 0; index < bufferCount && offset < this.targetSamples; ++index) {
                ByteBuffer buffer = this.originQueue.peek();
                if(buffer != null) {
                    int remaining = buffer.remaining();
                    if(offset + remaining > this.targetSamples) {
                        int part = this.targetSamples - offset;
                        buffer.get(chunk, offset, part);
                        offset += part;
                    }
                    else {
                        buffer.get(chunk, offset, remaining);
                        this.originQueue.poll();
                        offset += remaining;
                    }
                }
            }
            // Backlog guard: with 20 or more chunks waiting, every pending chunk message is
            // dropped and the counter zeroed before the new one is posted, so the worker skips to
            // the newest audio.
            if(this.messageQueueSize.get() >= 20) {
                WorkerThreadHandler handler = this.workerHandler;
                if(handler != null) {
                    handler.removeMessages(this.ACTION_ORIGIN_DATA);
                }
                this.messageQueueSize.set(0);
                VCLog.INSTANCE.transformD$sdk_release(Thread.currentThread().getId() + " VCThread clear messages, messageQueue size " + this.messageQueueSize);
            }
            Message message = new Message();
            message.what = this.ACTION_ORIGIN_DATA;
            message.obj = chunk;
            WorkerThreadHandler sendHandler = this.workerHandler;
            if(sendHandler != null) {
                // Counts only messages the looper accepted. With no handler, the chunk is
                // discarded.
                this.messageQueueSize.addAndGet(sendHandler.sendMessage(message) ? 1 : 0);
            }
            VCLog log = VCLog.INSTANCE;
            StringBuilder builder = new StringBuilder();
            builder.append(Thread.currentThread().getId());
            builder.append(" VCThread sendOriginData size ");
            builder.append(this.targetSamples);
            builder.append(", originQueue size ");
            builder.append(this.originQueue.size());
            builder.append(", messageQueue size ");
            builder.append(this.messageQueueSize);
            log.transformD$sdk_release(builder.toString());
        }
    }

    /**
     * True only means the request was queued; the outcome arrives through VCThreadCallback on the
     * worker thread.
     */
    public final boolean sendProCalibration(String pcmPath) {
        if(!this.mReady) {
            VCLog.INSTANCE.d$sdk_release("VCThread proCalibration not ready");
            return false;
        }
        Message message = new Message();
        message.what = this.ACTION_PRO_CALIBRATION;
        message.obj = pcmPath;
        WorkerThreadHandler handler = this.workerHandler;
        if(handler == null || !handler.sendMessage(message)) {
            VCLog.INSTANCE.d$sdk_release("VCThread proCalibration send message fail");
            return false;
        }
        return true;
    }

    public final void setDebugHelper(TransformDebugHelper debugHelper) {
        this.debugHelper = debugHelper;
    }

    public final void setThreadCallback(VCThreadCallback callback) {
        this.threadCallback = callback;
    }

    /**
     * At most one heartbeat is pending, so a call while one is queued does nothing. The token is
     * delivered after mHeartbeatTime, which is 3 minutes.
     */
    public final void startHeartbeat(String token) {
        WorkerThreadHandler handler = this.workerHandler;
        if(handler != null && !handler.hasMessages(this.ACTION_HEARTBEAT)) {
            Message message = new Message();
            message.what = this.ACTION_HEARTBEAT;
            message.obj = token;
            handler.sendMessageDelayed(message, this.mHeartbeatTime);
        }
    }

    /**
     * Cancels only a heartbeat still waiting in the queue.
     */
    public final void stopHeartbeat() {
        WorkerThreadHandler handler = this.workerHandler;
        if(handler != null) {
            handler.removeMessages(this.ACTION_HEARTBEAT);
        }
    }
}
