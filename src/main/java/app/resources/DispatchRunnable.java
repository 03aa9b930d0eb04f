/*
 * Defers one action as a Runnable, so its creator can hand it to a handler, executor or thread and
 * have it run later. The constructor stores a kind code and two untyped objects. run() switches on
 * the code, casts target and payload to the types that branch expects, and calls into media
 * playback, Flutter message channels, barcode capture, connectivity, voice-channel and engine
 * helpers. Instances share no state, and the chosen action runs again on each run() call.
 */
package app.resources;

import E2.Y_2;
import E2.Z_2;
import E2.a0_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Handler;

import androidx.appcompat.app.K_2;
import androidx.fragment.app.G_2;
import androidx.media3.exoplayer.E_2;
import androidx.media3.exoplayer.F_2;
import androidx.media3.exoplayer.H_2;
import androidx.media3.exoplayer.I_2;
import androidx.media3.exoplayer.M_2;
import androidx.media3.exoplayer.audio.p_2;
import androidx.media3.exoplayer.g0_2;
import androidx.media3.exoplayer.j0_2;
import androidx.media3.exoplayer.l0_2;

import b0.O_2;
import b0.Q_2;
import b0.b0_2;

import com.zenvevel.xiuxiu.VoiceChannelPlugin;
import com.torrino.dubbing.sdk.VCEngine;
import com.torrino.dubbing.sdk.EngineThreadCallback;
import com.torrino.dubbing.sdk.VCEngineCallback;
import com.torrino.dubbing.sdk.VCEngineStatus;
import com.torrino.dubbing.sdk.util.DownloadModelUtil;
import com.journeyapps.barcodescanner.CaptureActivity;

import dev.fluttercommunity.plus.connectivity.ConnectivityBroadcastReceiver;

import e.t_2;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import l0.q;

import r0.D_2;
import r0.N_2;

import t2.z_2;

import z0.y_2;

// Runs one of several deferred actions, chosen by kind, on target and payload.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch of run(). Kinds 0 to 24 have their own cases, and any other value falls
     * through to the default counter report.
     */
    public final int kind;
    /**
     * run() casts this and payload to the types the chosen branch expects, so pairing a kind with
     * the wrong objects fails with ClassCastException only when the task runs, not when it is
     * built.
     */
    public final Object target;
    public final Object payload;

    /**
     * Callers must pair kind with target and payload objects of the types the matching case casts
     * to; nothing is checked here.
     */
    public DispatchRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Fixes kind at 3, so run() hands the map to the owner's e method.
     */
    public DispatchRunnable(O2.d_2 owner, String text, Map map) {
        this.kind = 3;
        this.target = owner;
        this.payload = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((T0.g_2) this.target).e((Typeface) this.payload);
                return;
            case 1:
                // Cases 1 and 2 differ only in where the Flutter API wrapper comes from, in the
                // channel name and in the tag given to Y_2. Each sends a null message and routes
                // the reply back to the callback through E2.a_2.
                E2.b_2 cosApi = (E2.b_2) this.target;
                W2.k_2 clsCallback = (W2.k_2) this.payload;
                E2.a_2 clsReply = new E2.a_2(clsCallback, 0);
                Z_2 clsFlutterApi = cosApi.c;
                a0_2 clsCodec = a0_2.a;
                BinaryMessenger binaryMessenger = clsFlutterApi.a;
                // A new channel object is built on each run on the wrapper's messenger and codec,
                // and the Dart side answers through the Y_2 reply handler.
                new BasicMessageChannel(
                                binaryMessenger,
                                "dev.flutter.pigeon.FlutterCosApi.fetchClsSessionCredentials",
                                clsCodec)
                        .send(null, new Y_2(clsReply, 0));
                return;
            case 2:
                E2.c_2 sessionApi = (E2.c_2) this.target;
                W2.k_2 sessionCallback = (W2.k_2) this.payload;
                E2.a_2 sessionReply = new E2.a_2(sessionCallback, 0);
                Z_2 sessionFlutterApi = sessionApi.a;
                a0_2 sessionCodec = a0_2.a;
                BinaryMessenger binaryMessenger2 = sessionFlutterApi.a;
                new BasicMessageChannel(
                                binaryMessenger2,
                                "dev.flutter.pigeon.FlutterCosApi.fetchSessionCredentials",
                                sessionCodec)
                        .send(null, new Y_2(sessionReply, 1));
                return;
            case 3:
                ((O2.d_2) this.target).e((Map) this.payload);
                return;
            case 4:
                ConnectivityBroadcastReceiver.b((ConnectivityBroadcastReceiver) this.target, (List) this.payload);
                return;
            case 5:
                Runnable task = (Runnable) this.payload;
                K_2 taskHost = (K_2) this.target;
                // The finally block makes taskHost.a() run whether the task returns normally or
                // throws, and an exception still propagates afterward.
                try {
                    task.run();
                    return;
                } finally {
                    taskHost.a();
                }
            case 6:
                // Reads the target's state when the task executes rather than when it was
                // scheduled, and hands that value to the payload listener.
                int state = ((androidx.media3.common.util.o_2) this.target).c();
                ((v0.f_2) this.payload).a(state);
                return;
            case 7:
                I_2 player = (I_2) this.target;
                M_2 update = (M_2) this.payload;
                // Subtracts the update's count from player.E and stores the result back; the rest
                // of the update is applied only when that result is zero. For example, with
                // player.E at 3, an update carrying 1 leaves 2 and returns, and a later update
                // carrying 2 brings it to 0 and applies.
                int pendingOperations = player.E -= update.a;
                // The flag and value are recorded even when the count has not reached zero, so a
                // later update that does reach zero still uses them through player.F and player.G.
                if (update.c) {
                    player.F = update.d;
                    player.G = true;
                }
                if (pendingOperations == 0) {
                    Q_2 timeline = ((g0_2) update.e).a;
                    g0_2 currentInfo = player.a0;
                    // Resets player.b0_3 to -1 and player.c0 to 0 only on the transition where
                    // currentInfo.a.p() is false and the new timeline's p() is true.
                    if (!currentInfo.a.p() && timeline.p()) {
                        player.b0_3 = -1;
                        player.c0 = 0L;
                    }
                    if (!timeline.p()) {
                        List timelines = Arrays.asList(((l0_2) timeline).i);
                        // The per-index copy below assumes the timeline array and player.p have
                        // the same length, and whether they do is passed to a_2.h before copying.
                        androidx.media3.common.util.a_2.h(timelines.size() == player.p.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((H_2) player.p.get(index)).b = (Q_2) timelines.get(index);
                        }
                    }
                    // A discontinuity is reported only when player.G is set and the new period id
                    // or position differs from the current one; when G is clear the flag is forced
                    // off.
                    boolean positionDiscontinuity = true;
                    long startPositionUs = -9223372036854775807L;
                    if (player.G) {
                        if (((g0_2) update.e).b.equals(currentInfo.b)
                                && ((g0_2) update.e).d == currentInfo.s) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            if (!timeline.p() && !((g0_2) update.e).b.b()) {
                                g0_2 playbackInfo = (g0_2) update.e;
                                D_2 periodId = playbackInfo.b;
                                long positionUs = playbackInfo.d;
                                Object periodUid = periodId.a;
                                O_2 period = player.o;
                                timeline.g(periodUid, period);
                                // Adds period.e, which timeline.g fills in for the period's uid,
                                // to the update position; for example, a position of 5000 with
                                // period.e of 2000 gives a start of 7000. Otherwise the update
                                // position is used as is, and without a discontinuity the initial
                                // constant is kept.
                                startPositionUs = positionUs + period.e;
                            } else {
                                startPositionUs = ((g0_2) update.e).d;
                            }
                        }
                    } else {
                        positionDiscontinuity = false;
                    }
                    // Clears player.G before N runs, so the next zero-count update starts without
                    // a pending flag.
                    player.G = false;
                    player.N((g0_2) update.e, 1, positionDiscontinuity, player.F, startPositionUs, -1, false);
                    return;
                }
                return;
            case 8:
                j0_2 message = (j0_2) this.payload;
                try {
                    synchronized (message) {
                    }
                    try {
                        // message.b(true) is called after delivery on both the normal path and the
                        // throwing path, and the throwable is rethrown after it.
                        message.a.m(message.d, message.e);
                        message.b(true);
                        return;
                    } catch (Throwable throwable) {
                        message.b(true);
                        throw throwable;
                    }
                } catch (androidx.media3.exoplayer.n_2 e) {
                    androidx.media3.common.util.a_2.m("Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 9:
                p_2 counterListener = (p_2) this.target;
                androidx.media3.exoplayer.h_2 counters = (androidx.media3.exoplayer.h_2) this.payload;
                synchronized (counters) {
                }
                F_2 componentListener = counterListener.b;
                h0.c_2 analyticsCollector = componentListener.a.r;
                // Builds the event time for the period held in analyticsCollector.e.e and reports
                // event code 1013 with it.
                h0.a_2 eventTime = analyticsCollector.I((D_2) analyticsCollector.e.e);
                analyticsCollector.L(eventTime, 1013, new E_2(23));
                return;
            case 10:
                androidx.media3.exoplayer.audio.M_2 audioEvent = (androidx.media3.exoplayer.audio.M_2) this.payload;
                p_2 eventDispatcher =
                        ((androidx.media3.exoplayer.audio.O_2) ((X1.b_2) this.target).b).O0;
                Handler eventHandler = eventDispatcher.a;
                // With no handler, the audio event is dropped; otherwise it is re-posted to that
                // handler's thread as an n_2 task with code 2.
                if (eventHandler != null) {
                    eventHandler.post(
                            new androidx.media3.exoplayer.audio.n_2(
                                    eventDispatcher, audioEvent, 2));
                    return;
                }
                return;
            // Cases 11 to 19 forward target and payload unchanged to static or instance helpers on
            // the named classes.
            case 11:
                VoiceChannelPlugin.sendRecordingException((VoiceChannelPlugin) this.target, (Exception) this.payload);
                return;
            case 12:
                VoiceChannelPlugin.replyMissingSegments(
                        (MethodChannel.Result) this.target, (kotlin.jvm.internal.Ref.IntRef) this.payload);
                return;
            case 13:
                VoiceChannelPlugin.sendRecordingError((VoiceChannelPlugin) this.target, (String) this.payload);
                return;
            case 14:
                VoiceChannelPlugin.replyOutOfMemory(
                        (MethodChannel.Result) this.target, (OutOfMemoryError) this.payload);
                return;
            case 15:
                VCEngine.runCheckFile((VCEngine) this.target, (VCEngineStatus) this.payload);
                return;
            case 16:
                EngineThreadCallback.notifyProCalibrationFail((VCEngineCallback) this.target, (String) this.payload);
                return;
            case 17:
                DownloadModelUtil.runDownload((DownloadModelUtil) this.target, (ArrayList) this.payload);
                return;
            case 18:
                e.k_2 activity = (G_2) this.target;
                t_2 backCallback = (t_2) this.payload;
                // Adds an I.l_2 observer holding the back callback and the activity to the
                // activity's own lifecycle.
                activity.getLifecycle().a(new I.l_2(1, backCallback, activity));
                return;
            case 19:
                JavaScriptChannel.a((JavaScriptChannel) this.target, (String) this.payload);
                return;
            case 20:
                X1.b_2 session = ((q) this.target).d;
                l0.j track = (l0.j) this.payload;
                ((m0.b_2) ((l0.k_2) session.b).c.e.get(track.n)).e(true);
                return;
            case 21:
                m0.b_2 mediaLoader = (m0.b_2) this.target;
                // mediaLoader.j is cleared before f(uri) runs, so f sees it as false.
                mediaLoader.j = false;
                mediaLoader.f((Uri) this.payload);
                return;
            case 22:
                N_2 extractorHolder = (N_2) this.target;
                y_2 seekMap = (y_2) this.payload;
                M0.b_2 header = extractorHolder.t;
                // Uses the seek map only when extractorHolder.t is null; otherwise it substitutes
                // a new B0.b_2 built with the same constant that k() is compared against below.
                extractorHolder.B = header == null ? seekMap : new B0.b_2(-9223372036854775807L);
                extractorHolder.C = seekMap.k();
                extractorHolder.D = !extractorHolder.I && seekMap.k() == -9223372036854775807L;
                extractorHolder.E = extractorHolder.D ? 7 : 1;
                // When x is set, the new values go straight to h.u; otherwise y() runs instead.
                if (extractorHolder.x) {
                    extractorHolder.h.u(seekMap.g(), extractorHolder.D, extractorHolder.C);
                    return;
                } else {
                    extractorHolder.y();
                    return;
                }
            case 23:
                t2.n_2 decodeHandler = (t2.n_2) ((t0.c_2) this.target).b;
                t2.b_2 barcodeResult = (t2.b_2) this.payload;
                CaptureActivity captureActivity = decodeHandler.a;
                String imagePath = null;
                // The frame is saved as an image only when decodeHandler.d is set; otherwise no
                // image path extra is added.
                if (decodeHandler.d) {
                    z_2 sourceData = barcodeResult.b;
                    V1.c_2 rawImage = sourceData.a;
                    Rect rect = new Rect(0, 0, rawImage.b, rawImage.c);
                    int width = rawImage.b;
                    int height = rawImage.c;
                    byte[] yuvData = rawImage.a;
                    int imageFormat = sourceData.b;
                    YuvImage yuvImage = new YuvImage(yuvData, imageFormat, width, height, null);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // Compresses the full frame to JPEG at quality 90, because BitmapFactory
                    // cannot decode the raw YUV buffer directly.
                    yuvImage.compressToJpeg(rect, 90, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 2 halves each dimension, so a 1280 by 720 frame decodes to
                    // 640 by 360.
                    options.inSampleSize = 2;
                    Bitmap bitmap =
                            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    int rotation = sourceData.c;
                    // Rotates by sourceData.c degrees only when that value is nonzero, creating a
                    // new bitmap from the whole decoded one.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap =
                                Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getWidth(),
                                        bitmap.getHeight(),
                                        matrix,
                                        false);
                    }
                    try {
                        // Writes the bitmap as a quality-100 JPEG to a uniquely named temp file in
                        // the activity's cache directory. On IOException the path stays null, and
                        // the result is still returned without it.
                        File file =
                                File.createTempFile(
                                        "barcodeimage", ".jpg", captureActivity.getCacheDir());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        bitmap.compress(
                                Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException ignored) {
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra("SCAN_RESULT", barcodeResult.a.getText());
                com.google.zxing.Result result = barcodeResult.a;
                intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
                byte[] rawBytes = result.getRawBytes();
                // Raw bytes are attached only when present and non-empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map metadata = result.getResultMetadata();
                if (metadata != null) {
                    com.google.zxing.ResultMetadataType extensionKey = com.google.zxing.ResultMetadataType.UPC_EAN_EXTENSION;
                    // Each metadata extra is added only when its entry exists in the map.
                    if (metadata.containsKey(extensionKey)) {
                        intent.putExtra(
                                "SCAN_RESULT_UPC_EAN_EXTENSION",
                                metadata.get(extensionKey).toString());
                    }
                    Number number = (Number) metadata.get(com.google.zxing.ResultMetadataType.ORIENTATION);
                    if (number != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", number.intValue());
                    }
                    String errorCorrectionLevel = (String) metadata.get(com.google.zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (errorCorrectionLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", errorCorrectionLevel);
                    }
                    // Byte segments become numbered extras starting at 0; for example, two
                    // segments give SCAN_RESULT_BYTE_SEGMENTS_0 and SCAN_RESULT_BYTE_SEGMENTS_1.
                    Iterable iterable = (Iterable) metadata.get(com.google.zxing.ResultMetadataType.BYTE_SEGMENTS);
                    if (iterable != null) {
                        Iterator segments = iterable.iterator();
                        int segmentIndex = 0;
                        while (segments.hasNext()) {
                            intent.putExtra(
                                    "SCAN_RESULT_BYTE_SEGMENTS_" + segmentIndex, (byte[]) segments.next());
                            segmentIndex++;
                        }
                    }
                }
                if (imagePath != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // The result is set before decodeHandler.a() runs.
                captureActivity.setResult(Activity.RESULT_OK, intent);
                decodeHandler.a();
                return;
            case 24:
                p_2 sizeListener = (p_2) this.target;
                I_2 exoPlayer = sizeListener.b.a;
                b0_2 videoSize = (b0_2) this.payload;
                // Wraps the new video size in an event and passes it to exoPlayer.m.e with code
                // 25.
                androidx.media3.exoplayer.D_2 sizeEvent = new androidx.media3.exoplayer.D_2(videoSize);
                exoPlayer.m.e(25, sizeEvent);
                return;
            default:
                // Reached for kind 25 and for any other value without its own case. It reports
                // event code 1020 carrying the released counters, as case 9 does, but with an
                // E0.a_2 payload.
                p_2 releaseListener = (p_2) this.target;
                androidx.media3.exoplayer.h_2 releasedCounters = (androidx.media3.exoplayer.h_2) this.payload;
                synchronized (releasedCounters) {
                }
                F_2 releaseComponent = releaseListener.b;
                h0.c_2 releaseCollector = releaseComponent.a.r;
                h0.a_2 releaseEventTime = releaseCollector.I((D_2) releaseCollector.e.e);
                releaseCollector.L(releaseEventTime, 1020, new E0.a_2(releaseEventTime, releasedCounters, 19));
                return;
        }
    }
}
