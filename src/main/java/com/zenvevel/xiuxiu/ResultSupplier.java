package com.zenvevel.xiuxiu;

import java.io.File;
import java.util.List;

import okhttp3.internal.http2.Http2Connection;

/**
 * The type is fixed by the constructor: 0 runs PCM playback on the audio service, and 1 calls
 * Http2Connection. The casts in invoke rely on the owner and payload matching the constructor that
 * set the type.
 */
public final class ResultSupplier implements kotlin.jvm.functions.Function0 {
    public final Object owner;
    public final Object payload;
    public final int count;
    public final int type;

    public ResultSupplier(Http2Connection owner, int count, List payload) {
        this.type = 1;
        this.owner = owner;
        this.count = count;
        this.payload = payload;
    }
    public ResultSupplier(EnhancedAudioService owner, File payload, int count) {
        this.type = 0;
        this.owner = owner;
        this.payload = payload;
        this.count = count;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return EnhancedAudioService.invokePcmPlayback((EnhancedAudioService) owner, (File) payload, count);
            default:
                return Http2Connection.a((Http2Connection) owner, count, (List) payload);
        }
    }
}
