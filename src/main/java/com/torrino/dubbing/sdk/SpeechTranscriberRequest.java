/*
 * Binds Java to the native dubbing_vc_jni library and exposes its functions as native methods on
 * one lazily built instance. The library loads in the static initializer, so it loads when the
 * class is first initialized, and a load failure surfaces there. Companion.getMInstance creates
 * the instance through SpeechTranscriberRequestFactory on first use and returns that same object
 * afterward. VCThread calls transfer, proCalibration, reset and release on it.
 */
package com.torrino.dubbing.sdk;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SpeechTranscriberRequest {
    public static final Companion Companion = new Companion(null);
    /**
     * Kotlin's lazy uses synchronized mode by default, so concurrent first calls still yield one
     * instance.
     */
    private static final Lazy mInstance = LazyKt.lazy(SpeechTranscriberRequestFactory.INSTANCE);

    static {
        System.loadLibrary("dubbing_vc_jni");
    }

    public SpeechTranscriberRequest(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    private SpeechTranscriberRequest() {
    }

    public final native String checkLicense(String input, String extra);

    public final native int checkVersionResult(String response);

    public final native int getEngineStatus();

    public final native int initEngineData(String dataPath, String config, int option, int extra);

    public final native int loginResult(String response);

    public final native float[] proCalibration(String pcmPath);

    public final native void release();

    public final native String requestParam(String param);

    public final native int reset();

    public final native int setMode(int mode, float first, float second);

    public final native int setSpeaker(String speaker, int index);

    public final native byte[] transfer(byte[] data);

    public final native String voiceListResult(String response);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final SpeechTranscriberRequest getMInstance() {
            return (SpeechTranscriberRequest) SpeechTranscriberRequest.mInstance.getValue();
        }
    }

}
