/*
 * Stand-in for the native voice engine dubbing_vc_jni behind
 * com.torrino.dubbing.sdk.SpeechTranscriberRequest (a closed library, not in this repository).
 * It answers from its input: it reads the server's JSON answers, checks the files named at init,
 * converts audio by inverting each 16-bit sample, and never grants a licence.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define ENGINE_SUCCESS 10000
#define ENGINE_UNPREPARED (-10000)
#define ERR_JSON (-10001)
#define ERR_FILE_MISSING (-10002)
#define ERR_SPEAKER (-10003)
#define ERR_PARAM (-10004)

#define MAX_VOICES 256

static struct {
    int initialized;
    int voice_ids[MAX_VOICES];
    int voice_count;
    int speaker; /* -1 until setSpeaker accepts an id */
    int mode;
    float intonation;
    float pitch;
    int in_rate;
} engine = {0, {0}, 0, -1, 0, 0, 0, 0};

/* ---- a small JSON reader: walks a text and reports every object key with its depth ---- */

typedef void (*key_visitor)(const char *key, int depth, const char *value, void *ctx);

static const char *skip_ws(const char *p) {
    while (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') {
        p++;
    }
    return p;
}

/* p points at the opening quote. Decodes into out (when given) and returns the end, or NULL. */
static const char *parse_string(const char *p, char *out, size_t cap) {
    size_t n = 0;
    p++;
    while (*p != '"') {
        unsigned int c = (unsigned char) *p;
        if (c == 0) {
            return NULL;
        }
        if (c == '\\') {
            p++;
            switch (*p) {
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'u': {
                    char hex[5] = {0};
                    for (int i = 0; i < 4; i++) {
                        if (p[1 + i] == 0) {
                            return NULL;
                        }
                        hex[i] = p[1 + i];
                    }
                    c = (unsigned int) strtoul(hex, NULL, 16);
                    p += 4;
                    break;
                }
                case 0: return NULL;
                default: c = (unsigned char) *p; break;
            }
        }
        p++;
        if (out != NULL) {
            /* Code points above 0x7f are written as UTF-8. */
            char enc[3];
            size_t len = 1;
            if (c < 0x80) {
                enc[0] = (char) c;
            } else if (c < 0x800) {
                enc[0] = (char) (0xc0 | (c >> 6));
                enc[1] = (char) (0x80 | (c & 0x3f));
                len = 2;
            } else {
                enc[0] = (char) (0xe0 | (c >> 12));
                enc[1] = (char) (0x80 | ((c >> 6) & 0x3f));
                enc[2] = (char) (0x80 | (c & 0x3f));
                len = 3;
            }
            for (size_t i = 0; i < len && n + 1 < cap; i++) {
                out[n++] = enc[i];
            }
        }
    }
    if (out != NULL && cap > 0) {
        out[n] = 0;
    }
    return p + 1;
}

/* Returns the end of the value at p, or NULL when the text is not JSON. */
static const char *parse_value(const char *p, int depth, key_visitor visit, void *ctx) {
    p = skip_ws(p);
    if (*p == '{' || *p == '[') {
        int object = *p == '{';
        char close = object ? '}' : ']';
        p = skip_ws(p + 1);
        if (*p == close) {
            return p + 1;
        }
        for (;;) {
            if (object) {
                char key[64];
                if (*p != '"' || (p = parse_string(p, key, sizeof key)) == NULL) {
                    return NULL;
                }
                p = skip_ws(p);
                if (*p != ':') {
                    return NULL;
                }
                p = skip_ws(p + 1);
                if (visit != NULL) {
                    visit(key, depth + 1, p, ctx);
                }
            }
            if ((p = parse_value(p, depth + 1, visit, ctx)) == NULL) {
                return NULL;
            }
            p = skip_ws(p);
            if (*p == ',') {
                p = skip_ws(p + 1);
            } else if (*p == close) {
                return p + 1;
            } else {
                return NULL;
            }
        }
    }
    if (*p == '"') {
        return parse_string(p, NULL, 0);
    }
    const char *start = p;
    while (*p != 0 && strchr("+-.0123456789eEtruefalsn", *p) != NULL) {
        p++;
    }
    return p == start ? NULL : p;
}

/* The top-level "code" and "data" of a server answer. */
struct answer {
    int has_code;
    long code;
    const char *data;
};

static void visit_answer(const char *key, int depth, const char *value, void *ctx) {
    struct answer *a = ctx;
    if (depth != 1) {
        return;
    }
    if (strcmp(key, "code") == 0 && (*value == '-' || (*value >= '0' && *value <= '9'))) {
        a->has_code = 1;
        a->code = strtol(value, NULL, 10);
    } else if (strcmp(key, "data") == 0) {
        a->data = value;
    }
}

/* 0 when the text is an object with a numeric code, else ERR_JSON. */
static int read_answer(const char *text, struct answer *a) {
    memset(a, 0, sizeof *a);
    text = skip_ws(text);
    if (*text != '{' || parse_value(text, 0, visit_answer, a) == NULL || !a->has_code) {
        return ERR_JSON;
    }
    return 0;
}

/* SUCCESS for code 0; otherwise minus the server's code, so every error is negative. */
static int answer_code(JNIEnv *env, jstring response) {
    if (response == NULL) {
        return ERR_JSON;
    }
    const char *text = (*env)->GetStringUTFChars(env, response, NULL);
    struct answer a;
    int ret = read_answer(text, &a);
    if (ret == 0) {
        ret = a.code == 0 ? ENGINE_SUCCESS : (int) (a.code > 0 ? -a.code : a.code);
    }
    (*env)->ReleaseStringUTFChars(env, response, text);
    return ret;
}

/* The lists handed to initEngineData: every "localPath" must exist; voice "id"s are kept. */
struct list_check {
    int bad;
    int collect_ids;
    int ids[MAX_VOICES];
    int count;
};

static void visit_list(const char *key, int depth, const char *value, void *ctx) {
    struct list_check *c = ctx;
    if (depth != 2) {
        return;
    }
    if (strcmp(key, "localPath") == 0) {
        char path[4096];
        if (*value != '"' || parse_string(value, path, sizeof path) == NULL
            || access(path, R_OK) != 0) {
            c->bad++;
        }
    } else if (c->collect_ids && strcmp(key, "id") == 0 && c->count < MAX_VOICES) {
        c->ids[c->count++] = (int) strtol(value, NULL, 10);
    }
}

static int check_list(JNIEnv *env, jstring json, struct list_check *c) {
    if (json == NULL) {
        return ERR_JSON;
    }
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    const char *start = skip_ws(text);
    int ret = 0;
    if (*start != '[' || parse_value(start, 0, visit_list, c) == NULL) {
        ret = ERR_JSON;
    } else if (c->bad > 0) {
        ret = ERR_FILE_MISSING;
    }
    (*env)->ReleaseStringUTFChars(env, json, text);
    return ret;
}

/* ---- natives ---- */

JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_initEngineData(JNIEnv *env, jobject thiz,
                                                                     jstring modelList,
                                                                     jstring voiceList,
                                                                     jint inRate, jint outRate) {
    struct list_check models;
    struct list_check voices;
    memset(&models, 0, sizeof models);
    memset(&voices, 0, sizeof voices);
    voices.collect_ids = 1;
    if (inRate <= 0 || outRate <= 0) {
        return ERR_PARAM;
    }
    int ret = check_list(env, modelList, &models);
    if (ret == 0) {
        ret = check_list(env, voiceList, &voices);
    }
    if (ret != 0) {
        return ret;
    }
    memcpy(engine.voice_ids, voices.ids, sizeof voices.ids);
    engine.voice_count = voices.count;
    engine.speaker = -1;
    engine.mode = 0;
    engine.in_rate = inRate;
    engine.initialized = 1;
    return ENGINE_SUCCESS;
}

JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_loginResult(JNIEnv *env, jobject thiz,
                                                                  jstring response) {
    return answer_code(env, response);
}

JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_checkVersionResult(JNIEnv *env, jobject thiz,
                                                                         jstring response) {
    return answer_code(env, response);
}

/* The "data" value of an answer whose code is 0, else null. */
JNIEXPORT jstring JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_voiceListResult(JNIEnv *env, jobject thiz,
                                                                      jstring response) {
    if (response == NULL) {
        return NULL;
    }
    const char *text = (*env)->GetStringUTFChars(env, response, NULL);
    struct answer a;
    jstring result = NULL;
    if (read_answer(text, &a) == 0 && a.code == 0 && a.data != NULL
        && (*a.data == '{' || *a.data == '[')) {
        const char *end = parse_value(a.data, 0, NULL, NULL);
        size_t len = (size_t) (end - a.data);
        char *copy = malloc(len + 1);
        if (copy != NULL) {
            memcpy(copy, a.data, len);
            copy[len] = 0;
            result = (*env)->NewStringUTF(env, copy);
            free(copy);
        }
    }
    (*env)->ReleaseStringUTFChars(env, response, text);
    return result;
}

/* The request body naming this engine, with the caller's parameter as a JSON string. */
JNIEXPORT jstring JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_requestParam(JNIEnv *env, jobject thiz,
                                                                   jstring param) {
    const char *text = param != NULL ? (*env)->GetStringUTFChars(env, param, NULL) : "";
    size_t len = strlen(text);
    char *out = malloc(len * 6 + 64);
    if (out == NULL) {
        if (param != NULL) {
            (*env)->ReleaseStringUTFChars(env, param, text);
        }
        return NULL;
    }
    char *o = out + sprintf(out, "{\"engine\":\"dubbing_vc_jni\",\"param\":\"");
    for (const char *p = text; *p != 0; p++) {
        unsigned char c = (unsigned char) *p;
        if (c == '"' || c == '\\') {
            *o++ = '\\';
            *o++ = (char) c;
        } else if (c < 0x20) {
            o += sprintf(o, "\\u%04x", c);
        } else {
            *o++ = (char) c;
        }
    }
    strcpy(o, "\"}");
    if (param != NULL) {
        (*env)->ReleaseStringUTFChars(env, param, text);
    }
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

/* The licence check always refuses; the answer says whether a licence was given at all. */
JNIEXPORT jstring JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_checkLicense(JNIEnv *env, jobject thiz,
                                                                   jstring license, jstring extra) {
    jsize len = license != NULL ? (*env)->GetStringUTFLength(env, license) : 0;
    return (*env)->NewStringUTF(env, len == 0 ? "{\"code\":1,\"msg\":\"no license\"}"
                                              : "{\"code\":2,\"msg\":\"license refused\"}");
}

/*
 * Accepts a voice id given at init. A non-empty speaker text is the server's answer to the
 * speaker request, and it must carry code 0.
 */
JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_setSpeaker(JNIEnv *env, jobject thiz,
                                                                 jstring speaker, jint id) {
    if (!engine.initialized) {
        return ENGINE_UNPREPARED;
    }
    if (speaker != NULL && (*env)->GetStringUTFLength(env, speaker) > 0) {
        int code = answer_code(env, speaker);
        if (code != ENGINE_SUCCESS) {
            return code;
        }
    }
    for (int i = 0; i < engine.voice_count; i++) {
        if (engine.voice_ids[i] == id) {
            engine.speaker = id;
            return ENGINE_SUCCESS;
        }
    }
    return ERR_SPEAKER;
}

/* Mode 0 is normal; mode 1 (Pro) takes intonation in [-30, 30] and pitch in [-200, 200]. */
JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_setMode(JNIEnv *env, jobject thiz, jint mode,
                                                              jfloat intonation, jfloat pitch) {
    if (!engine.initialized) {
        return ENGINE_UNPREPARED;
    }
    if (mode == 1 && (fabsf(intonation) > 30 || fabsf(pitch) > 200)) {
        return ERR_PARAM;
    }
    if (mode != 0 && mode != 1) {
        return ERR_PARAM;
    }
    engine.mode = mode;
    engine.intonation = intonation;
    engine.pitch = pitch;
    return ENGINE_SUCCESS;
}

/* A same-length copy with every 16-bit little-endian sample inverted; null without a speaker. */
JNIEXPORT jbyteArray JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_transfer(JNIEnv *env, jobject thiz,
                                                               jbyteArray data) {
    if (!engine.initialized || engine.speaker < 0 || data == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    unsigned char *out = malloc(len > 0 ? (size_t) len : 1);
    if (out == NULL) {
        (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
        return NULL;
    }
    jsize i = 0;
    for (; i + 1 < len; i += 2) {
        int s = (short) ((unsigned char) in[i] | ((unsigned char) in[i + 1] << 8));
        int v = s == -32768 ? 32767 : -s;
        out[i] = (unsigned char) (v & 0xff);
        out[i + 1] = (unsigned char) ((v >> 8) & 0xff);
    }
    if (i < len) {
        out[i] = (unsigned char) in[i];
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    jbyteArray result = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) out);
    free(out);
    return result;
}

/*
 * Reads 16-bit little-endian PCM at the input rate given at init (16000 before init) and returns
 * {status 0, intonation, pitch}: intonation is the level in dBFS plus 30, pitch the zero-crossing
 * frequency minus 150 Hz, both clamped to setMode's ranges. Null when the file is unreadable or
 * holds no sample.
 */
JNIEXPORT jfloatArray JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_proCalibration(JNIEnv *env, jobject thiz,
                                                                     jstring pcmPath) {
    if (pcmPath == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, pcmPath, NULL);
    FILE *f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, pcmPath, path);
    if (f == NULL) {
        return NULL;
    }
    unsigned char b[2];
    double sum = 0;
    long count = 0;
    long crossings = 0;
    int last = 0;
    while (fread(b, 1, 2, f) == 2) {
        int s = (short) (b[0] | (b[1] << 8));
        sum += (double) s * s;
        if (count > 0 && ((last < 0 && s >= 0) || (last >= 0 && s < 0))) {
            crossings++;
        }
        last = s;
        count++;
    }
    fclose(f);
    if (count == 0) {
        return NULL;
    }
    int rate = engine.in_rate > 0 ? engine.in_rate : 16000;
    double rms = sqrt(sum / count);
    double intonation = rms > 0 ? 20 * log10(rms / 32767.0) + 30 : -30;
    double pitch = crossings / 2.0 / ((double) count / rate) - 150;
    float values[3];
    values[0] = 0;
    values[1] = (float) (intonation < -30 ? -30 : intonation > 30 ? 30 : intonation);
    values[2] = (float) (pitch < -200 ? -200 : pitch > 200 ? 200 : pitch);
    jfloatArray result = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, result, 0, 3, values);
    return result;
}

/* 0 before init, 1 initialized, 2 with a speaker set. */
JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_getEngineStatus(JNIEnv *env, jobject thiz) {
    return !engine.initialized ? 0 : engine.speaker < 0 ? 1 : 2;
}

/* The stand-in keeps no stream state, so a reset only says whether the engine is initialized. */
JNIEXPORT jint JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_reset(JNIEnv *env, jobject thiz) {
    return engine.initialized ? ENGINE_SUCCESS : ENGINE_UNPREPARED;
}

JNIEXPORT void JNICALL
Java_com_torrino_dubbing_sdk_SpeechTranscriberRequest_release(JNIEnv *env, jobject thiz) {
    memset(&engine, 0, sizeof engine);
    engine.speaker = -1;
}
