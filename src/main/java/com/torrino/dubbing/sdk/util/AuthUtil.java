package com.torrino.dubbing.sdk.util;

import android.os.Handler;

import com.torrino.dubbing.sdk.EngineCode;
import com.torrino.dubbing.sdk.ModelFile;
import com.torrino.dubbing.sdk.SpeechTranscriberRequest;
import com.torrino.dubbing.sdk.VCAction;
import com.torrino.dubbing.sdk.VCEngineCode;
import com.torrino.dubbing.sdk.Voice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the SDK in, by token against the dubbing server or by the licence file, and selects the
 * speaker. The server's answers go to the native engine, which judges them. The server's base
 * address is the system property dubbing.server.url; every request carries the token as its
 * Authorization header.
 */
public final class AuthUtil {
    public static final Companion Companion = new Companion(null);
    /**
     * Every caller shares the instance that Companion.getMInstance returns.
     */
    private static final Lazy mInstance = LazyKt.lazy(AuthUtilFactory.INSTANCE);
    public static final String SERVER_URL_PROPERTY = "dubbing.server.url";

    /**
     * Set by a successful login, cleared by release.
     */
    private volatile boolean legal;

    /**
     * The marker argument is ignored. This constructor only delegates to the private one.
     */
    public AuthUtil(kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this();
    }

    private AuthUtil() {
    }

    public final boolean isLegal() {
        return legal;
    }

    /**
     * Logs in with the token on a background thread; the result is posted on handler.
     */
    public final void login(Handler handler, String token, AuthCallback callback) {
        new Thread(new AuthTask(token, this, handler, callback)).start();
    }

    /**
     * Logs in with the licence file on a background thread; the result is posted on handler.
     */
    public final void licenseLogin(Handler handler, String packageName, AuthCallback callback) {
        new Thread(new AuthTask(this, packageName, handler, callback)).start();
    }

    /**
     * The token login: the server's login answer, then its voice and model lists. No answer gives
     * SERVER_ERROR, a refused login AUTH_ERROR.
     */
    public static void runAuthTask0(AuthUtil util, String token, Handler handler, AuthCallback callback) {
        SpeechTranscriberRequest engine = SpeechTranscriberRequest.Companion.getMInstance();
        String answer = request("POST", "/api/login", token, engine.requestParam("login"));
        if (answer == null) {
            post(handler, callback, VCEngineCode.SERVER_ERROR, "server error");
            return;
        }
        int code = engine.loginResult(answer);
        if (code != EngineCode.INSTANCE.getSUCCESS()) {
            post(handler, callback, VCEngineCode.AUTH_ERROR, message(answer, "login failed: " + code));
            return;
        }
        String lists = request("GET", "/api/voice/list", token, null);
        util.finishLogin(handler, callback, lists == null ? null : engine.voiceListResult(lists));
    }

    /**
     * The licence login: the licence file, judged by the native engine. Without a licence file,
     * or with one the engine refuses, the result is AUTH_ERROR.
     */
    public static void runAuthTask1(AuthUtil util, String packageName, Handler handler, AuthCallback callback) {
        String license = DownloadModelUtil.Companion.getMInstance().readLicense();
        if (license == null) {
            post(handler, callback, VCEngineCode.AUTH_ERROR, "license not found");
            return;
        }
        SpeechTranscriberRequest engine = SpeechTranscriberRequest.Companion.getMInstance();
        String answer = engine.checkLicense(license, packageName);
        if (answer == null || engine.loginResult(answer) != EngineCode.INSTANCE.getSUCCESS()) {
            post(handler, callback, VCEngineCode.AUTH_ERROR, message(answer, "license refused"));
            return;
        }
        util.finishLogin(handler, callback, engine.voiceListResult(answer));
    }

    /**
     * Fills DownloadModelUtil's lists from the engine's {"voices":[...],"models":[...]} and marks
     * the login legal; without the lists the login fails with SERVER_ERROR.
     */
    private void finishLogin(Handler handler, AuthCallback callback, String lists) {
        try {
            if (lists == null) {
                post(handler, callback, VCEngineCode.SERVER_ERROR, "voice list error");
                return;
            }
            JSONObject data = new JSONObject(lists);
            List<Voice> voices = new ArrayList<>();
            JSONArray voiceArray = data.getJSONArray("voices");
            for (int i = 0; i < voiceArray.length(); i++) {
                JSONObject v = voiceArray.getJSONObject(i);
                List<Integer> binFileIds = new ArrayList<>();
                JSONArray ids = v.optJSONArray("binFileIds");
                for (int j = 0; ids != null && j < ids.length(); j++) {
                    binFileIds.add(ids.getInt(j));
                }
                voices.add(new Voice(v.getInt("id"), v.optString("name", null), v.optString("cover", null),
                        v.optString("localFileName", null), v.optString("url", null), binFileIds));
            }
            List<ModelFile> models = new ArrayList<>();
            JSONArray modelArray = data.getJSONArray("models");
            for (int i = 0; i < modelArray.length(); i++) {
                JSONObject m = modelArray.getJSONObject(i);
                models.add(new ModelFile(m.getInt("id"), m.getInt("bid"), m.optString("url", null),
                        m.getLong("length"), m.optString("name", null)));
            }
            DownloadModelUtil.Companion.getMInstance().setVoiceList$sdk_release(voices);
            DownloadModelUtil.Companion.getMInstance().setModelList$sdk_release(models);
        } catch (JSONException e) {
            VCLog.INSTANCE.e$sdk_release("voice list error " + e.getMessage());
            post(handler, callback, VCEngineCode.SERVER_ERROR, "voice list error");
            return;
        }
        legal = true;
        post(handler, callback, VCEngineCode.SUCCESS, null);
    }

    /**
     * Asks the server for the voice, then hands its answer to the native engine, on a background
     * thread. The callback runs on that thread: no answer gives SERVER_ERROR, a refusal by the
     * server or the engine AUTH_ERROR.
     */
    public final void setSpeaker(final int voiceId, final String token, final AuthCallback callback) {
        new Thread(() -> {
            SpeechTranscriberRequest engine = SpeechTranscriberRequest.Companion.getMInstance();
            String answer = request("POST", "/api/voice/speaker", token,
                    engine.requestParam(String.valueOf(voiceId)));
            if (answer == null) {
                callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.SERVER_ERROR, "server error");
                return;
            }
            int code = engine.setSpeaker(answer, voiceId);
            if (code == EngineCode.INSTANCE.getSUCCESS()) {
                callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.SUCCESS, null);
            } else {
                callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR,
                        message(answer, "set speaker failed: " + code));
            }
        }).start();
    }

    /**
     * Sets the voice in the native engine alone, on the caller's thread, once the login is legal.
     */
    public final void setSpeakerFast(int voiceId, AuthCallback callback) {
        if (!legal) {
            callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR, "not logged in");
            return;
        }
        int code = SpeechTranscriberRequest.Companion.getMInstance().setSpeaker("", voiceId);
        if (code == EngineCode.INSTANCE.getSUCCESS()) {
            callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.SUCCESS, null);
        } else {
            callback.onAuthResult(VCAction.SET_VOICE, VCEngineCode.AUTH_ERROR, "set speaker failed: " + code);
        }
    }

    /**
     * Tells the server the login is still in use, on the caller's thread. True when the server
     * answers and the engine accepts the answer.
     */
    public final boolean heartbeat(String token) {
        SpeechTranscriberRequest engine = SpeechTranscriberRequest.Companion.getMInstance();
        String answer = request("POST", "/api/heartbeat", token, engine.requestParam("heartbeat"));
        return answer != null && engine.loginResult(answer) == EngineCode.INSTANCE.getSUCCESS();
    }

    public final void release() {
        legal = false;
        VCLog.INSTANCE.d$sdk_release("auth util release");
    }

    /**
     * The answer's body, also for a refusal (4xx). Null when the address is not set, the server
     * cannot be reached or fails (5xx).
     */
    private static String request(String method, String path, String token, String body) {
        String base = System.getProperty(SERVER_URL_PROPERTY);
        if (base == null || base.length() == 0) {
            VCLog.INSTANCE.e$sdk_release("server address not set: " + SERVER_URL_PROPERTY);
            return null;
        }
        HttpsURLConnection conn = null;
        try {
            conn = (HttpsURLConnection) new URL(base + path).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", token);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream input = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (status >= 500 || input == null) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for (int num = input.read(bytes); num != -1; num = input.read(bytes)) {
                answer.write(bytes, 0, num);
            }
            input.close();
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            VCLog.INSTANCE.e$sdk_release(path + " error " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The "msg" of an answer that refuses (a code other than 0), else fallback.
     */
    private static String message(String answer, String fallback) {
        try {
            JSONObject json = answer == null ? null : new JSONObject(answer);
            return json == null || json.optInt("code", 0) == 0 ? fallback : json.optString("msg", fallback);
        } catch (JSONException e) {
            return fallback;
        }
    }

    /**
     * Login results are posted on the handler; with none (a released engine) they are dropped.
     */
    private static void post(Handler handler, final AuthCallback callback, final VCEngineCode code,
                             final String msg) {
        if (handler != null) {
            handler.post(() -> callback.onAuthResult(VCAction.LOGIN, code, msg));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * All login state in the SDK goes through this shared instance.
         */
        public final AuthUtil getMInstance() {
            return (AuthUtil) AuthUtil.mInstance.getValue();
        }
    }
}
