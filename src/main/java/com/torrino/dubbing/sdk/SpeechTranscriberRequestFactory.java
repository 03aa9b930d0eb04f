/*
 * Supplies the initializer that the lazy holder in SpeechTranscriberRequest runs. Each call to
 * invoke builds a new instance, so only the lazy wrapper keeps it single.
 */
package com.torrino.dubbing.sdk;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SpeechTranscriberRequestFactory extends Lambda implements Function0 {
    public static final SpeechTranscriberRequestFactory INSTANCE;

    static {
        INSTANCE = new SpeechTranscriberRequestFactory();
    }

    public SpeechTranscriberRequestFactory() {
        super(0);
    }

    @Override
    public final SpeechTranscriberRequest invoke() {
        return new SpeechTranscriberRequest(null);
    }
}
