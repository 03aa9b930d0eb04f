package com.torrino.dubbing.sdk;

import l3.a_2;
import m3.i_2;

/**
 * Stateless singleton. Its invoke builds a new SpeechTranscriberRequest on every call, so any
 * sharing has to come from the caller.
 */
final class SpeechTranscriberRequestFactory extends i_2 implements a_2 {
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
