/*
 * The app's JNI glue over LAME (Debian's libmp3lame) for com.zenvevel.xiuxiu.LameEncoder. The
 * handle handed to Java is the lame_global_flags pointer. PCM arrives as 16-bit little-endian
 * samples in byte arrays.
 */
#include <jni.h>
#include <stdint.h>
#include <lame/lame.h>

JNIEXPORT jlong JNICALL
Java_com_zenvevel_xiuxiu_LameEncoder_lameInit(JNIEnv *env, jclass clazz, jint inSampleRate,
                                              jint channels, jint outSampleRate, jint bitRate,
                                              jint quality) {
    lame_global_flags *gfp = lame_init();
    if (gfp == NULL) {
        return 0;
    }
    lame_set_in_samplerate(gfp, inSampleRate);
    lame_set_num_channels(gfp, channels);
    lame_set_out_samplerate(gfp, outSampleRate);
    lame_set_brate(gfp, bitRate);
    lame_set_quality(gfp, quality);
    if (channels == 1) {
        lame_set_mode(gfp, MONO);
    }
    /* Bad parameters (an unsupported rate, say) give 0, which the caller treats as failure. */
    if (lame_init_params(gfp) < 0) {
        lame_close(gfp);
        return 0;
    }
    return (jlong) (intptr_t) gfp;
}

JNIEXPORT jint JNICALL
Java_com_zenvevel_xiuxiu_LameEncoder_lameEncode(JNIEnv *env, jclass clazz, jlong handle,
                                                jbyteArray left, jbyteArray right, jint frameSize,
                                                jbyteArray out) {
    lame_global_flags *gfp = (lame_global_flags *) (intptr_t) handle;
    if (gfp == NULL || frameSize < 0
        || (*env)->GetArrayLength(env, left) < frameSize * 2
        || (*env)->GetArrayLength(env, right) < frameSize * 2) {
        return -1;
    }
    jsize outSize = (*env)->GetArrayLength(env, out);
    jbyte *l = (*env)->GetByteArrayElements(env, left, NULL);
    jbyte *r = (*env)->GetByteArrayElements(env, right, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    int n = lame_encode_buffer(gfp, (const short *) l, (const short *) r, frameSize,
                               (unsigned char *) o, outSize);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    (*env)->ReleaseByteArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, left, l, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL
Java_com_zenvevel_xiuxiu_LameEncoder_lameEncodeInterleaved(JNIEnv *env, jclass clazz, jlong handle,
                                                           jbyteArray interleaved, jint frameSize,
                                                           jbyteArray out) {
    lame_global_flags *gfp = (lame_global_flags *) (intptr_t) handle;
    /* frameSize counts samples per channel: the array holds frameSize left/right pairs. */
    if (gfp == NULL || frameSize < 0
        || (*env)->GetArrayLength(env, interleaved) < frameSize * 4) {
        return -1;
    }
    jsize outSize = (*env)->GetArrayLength(env, out);
    jbyte *in = (*env)->GetByteArrayElements(env, interleaved, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    int n = lame_encode_buffer_interleaved(gfp, (short *) in, frameSize, (unsigned char *) o,
                                           outSize);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    (*env)->ReleaseByteArrayElements(env, interleaved, in, JNI_ABORT);
    return n;
}

JNIEXPORT jint JNICALL
Java_com_zenvevel_xiuxiu_LameEncoder_lameFlush(JNIEnv *env, jclass clazz, jlong handle,
                                               jbyteArray out) {
    lame_global_flags *gfp = (lame_global_flags *) (intptr_t) handle;
    if (gfp == NULL) {
        return -1;
    }
    jsize outSize = (*env)->GetArrayLength(env, out);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
    int n = lame_encode_flush(gfp, (unsigned char *) o, outSize);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return n;
}

JNIEXPORT void JNICALL
Java_com_zenvevel_xiuxiu_LameEncoder_lameClose(JNIEnv *env, jclass clazz, jlong handle) {
    lame_global_flags *gfp = (lame_global_flags *) (intptr_t) handle;
    if (gfp != NULL) {
        lame_close(gfp);
    }
}
