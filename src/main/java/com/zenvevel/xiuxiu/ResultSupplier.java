package com.zenvevel.xiuxiu;

import java.io.File;
import java.util.List;

import okhttp3.internal.http2.Http2Connection;

/**
 * Object_type is fixed by the constructor: 0 runs PCM playback on the audio service, and 1 calls
 * Http2Connection. The casts in invoke rely on the owner and payload matching the constructor that
 * set the type.
 */
public final class ResultSupplier implements kotlin.jvm.functions.Function0 {
    public final Object Object_owner;
    public final Object Object_payload;
    public final int Object_count;
    public final int Object_type;

    public ResultSupplier(Http2Connection owner, int count, List payload) {
        this.Object_type = 1;
        this.Object_owner = owner;
        this.Object_count = count;
        Object_payload = payload;
    }
    public ResultSupplier(EnhancedAudioService owner, File payload, int count) {
        this.Object_type = 0;
        this.Object_owner = owner;
        Object_payload = payload;
        this.Object_count = count;
    }

    @Override
    public final Object invoke() {
        switch (this.Object_type) {
            case 0:
                File file = (File) Object_payload;
                return EnhancedAudioService.invokePcmPlayback((EnhancedAudioService) Object_owner, file, Object_count);
            default:
                List payload = (List) Object_payload;
                return Http2Connection.a((Http2Connection) Object_owner, Object_count, payload);
        }
    }
}
