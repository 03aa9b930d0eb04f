/*
 * Collects, as string constants, the method channel name, the method names that can be called on
 * it, the callback names sent back, action types, result codes, user-facing messages and payload
 * map keys. Both ends of the channel must use the same strings, so changing a value breaks the
 * exchange unless the other end changes with it. The class holds no state and does no work.
 */
package com.zenvevel.xiuxiu;

public final class VoiceChannelConstants {
    /**
     * Only this one instance can exist because the constructor is private. Every field is static,
     * so the instance carries nothing of its own.
     */
    public static final VoiceChannelConstants INSTANCE = new VoiceChannelConstants();

    /**
     * 方法通道名称
     */
    public static final String CHANNEL_NAME = "voice_channel";

    /**
     * 原生方法
     */
    public static final String METHOD_INIT_ENGINE = "initEngine";
    /**
     * Method names are compared as exact, case-sensitive strings, so "initEngine" and "InitEngine"
     * would be different calls.
     */
    public static final String METHOD_CHECK_MIC_PERMISSION = "checkMicrophonePermission";
    public static final String METHOD_REQUEST_MIC_PERMISSION = "requestMicrophonePermission";
    public static final String METHOD_WECHAT_CUSTOMER_SERVICE = "wechatCustomerServiceChat";
    public static final String METHOD_SET_TOKEN = "setToken";
    public static final String METHOD_GET_VOICE_LIST = "getVoiceList";
    public static final String METHOD_SET_VOICE = "setVoice";
    public static final String METHOD_START_VC = "startVC";
    public static final String METHOD_STOP_VC = "stopVC";
    public static final String METHOD_START_REALTIME_RECORDING = "startRealTimeRecording";
    public static final String METHOD_STOP_REALTIME_RECORDING = "stopRealTimeRecording";
    public static final String METHOD_SAVE_CURRENT_RECORDING = "saveCurrentRecording";
    public static final String METHOD_DELETE_CURRENT_RECORDING = "deleteCurrentRecording";

    /**
     * 回调方法
     */
    public static final String CALLBACK_ACTION_RESULT = "onActionResult";
    /**
     * Callback names travel in the opposite direction to the method names above, from native code
     * out to the other side of the channel.
     */
    public static final String CALLBACK_DOWNLOAD = "onDownload";
    public static final String CALLBACK_VOICE_LIST_RECEIVED = "onVoiceListReceived";

    /**
     * 动作类型
     */
    public static final String ACTION_INITIALIZE = "INITIALIZE";
    /**
     * Action values are plain uppercase strings. A receiver tells them apart only by value, so no
     * two of them may share one.
     */
    public static final String ACTION_VOICE_SET = "VOICE_SET";
    public static final String ACTION_START = "START";
    public static final String ACTION_STOP = "STOP";
    public static final String ACTION_ENGINE_READY = "ENGINE_READY";
    public static final String ACTION_ENGINE_PREPARED = "ENGINE_PREPARED";

    /**
     * 错误码
     */
    public static final String CODE_SUCCESS = "SUCCESS";
    /**
     * Most error codes are written without a prefix, but ERROR_WECHAT_CUSTOMER_SERVICE keeps its
     * full name as its value. A receiver must match it exactly as written.
     */
    public static final String CODE_ERROR = "ERROR";
    public static final String ERROR_ENGINE_NOT_INIT = "ENGINE_NOT_INITIALIZED";
    public static final String ERROR_ENGINE_NOT_PREPARED = "ENGINE_NOT_PREPARED";
    public static final String ERROR_ENGINE_NOT_STARTED = "ENGINE_NOT_STARTED";
    public static final String ERROR_VOICE_NOT_SET = "VOICE_NOT_SET";
    public static final String ERROR_VOICE_NOT_FOUND = "VOICE_NOT_FOUND";
    public static final String ERROR_FILE_CREATE_FAILED = "FILE_CREATE_FAILED";
    public static final String ERROR_NO_RECORDING = "NO_RECORDING";
    public static final String ERROR_NO_RECORD_FILE = "NO_RECORD_FILE";
    public static final String ERROR_WECHAT_CUSTOMER_SERVICE = "ERROR_WECHAT_CUSTOMER_SERVICE";
    public static final String ERROR_INVALID_TOKEN = "INVALID_TOKEN";

    /**
     * 成功消息
     */
    public static final String MSG_ENGINE_CREATE_SUCCESS = "引擎创建成功，正在准备资源...";
    /**
     * Messages are Chinese display text. Several pair with a code above: ERROR_NO_RECORD_FILE has
     * ERROR_MSG_NO_RECORD_FILE, and ERROR_VOICE_NOT_FOUND has ERROR_MSG_VOICE_NOT_FOUND.
     */
    public static final String MSG_ENGINE_INIT_SUCCESS = "引擎初始化成功";
    public static final String MSG_TOKEN_SET = "Token 设置成功";
    public static final String MSG_VOICE_SET = "音色设置成功";
    public static final String MSG_VC_STARTED = "变声已启动";
    public static final String MSG_VC_STOPPED = "变声已停止";
    public static final String MSG_RECORDING_STARTED = "开始实时录音";
    public static final String MSG_RECORDING_STOPPED = "停止实时录音";
    public static final String MSG_RECORDING_SAVED = "录音已保存";
    public static final String MSG_RECORDING_DELETED = "录音已删除";

    /**
     * 错误消息
     */
    public static final String ERROR_MSG_ENGINE_NOT_INIT = "引擎未初始化";
    /**
     * ERROR_MSG_TOKEN_EMPTY and ERROR_MSG_FILE_NOT_EXIST have no code constant with a matching
     * name, so they must be paired with another code wherever they are sent.
     */
    public static final String ERROR_MSG_ENGINE_NOT_PREPARED = "引擎未准备完成";
    public static final String ERROR_MSG_TOKEN_EMPTY = "Token 不能为空";
    public static final String ERROR_MSG_VOICE_NOT_SET = "请先设置音色";
    public static final String ERROR_MSG_VOICE_NOT_FOUND = "未找到指定音色";
    public static final String ERROR_MSG_WECHAT_CUSTOMER_SERVICE = "跳转微信客服失败，请检查微信应用";
    public static final String ERROR_MSG_FILE_NOT_EXIST = "录音文件不存在";
    public static final String ERROR_MSG_ENGINE_NOT_STARTED = "请先启动变声";
    public static final String ERROR_MSG_NO_RECORDING = "当前没有录音";
    public static final String ERROR_MSG_NO_RECORD_FILE = "没有录制文件可保存";
    public static final String ERROR_MSG_FILE_CREATE_FAILED = "文件创建失败";

    /**
     * 常量键
     */
    public static final String KEY_ACTION = "action";
    /**
     * These keys name map entries in channel payloads. A sender and a receiver must agree on each
     * key, or the entry reads as absent on the other side.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ERROR = "error";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_VOICE_ID = "voiceId";
    public static final String KEY_VOICES = "voices";
    /**
     * These four keys name state entries for the engine and the voice, one key for each state.
     */
    public static final String KEY_IS_ENGINE_INITIALIZED = "isEngineInitialized";
    public static final String KEY_IS_ENGINE_PREPARED = "isEnginePrepared";
    public static final String KEY_IS_VOICE_SET = "isVoiceSet";
    public static final String KEY_IS_ENGINE_STARTED = "isEngineStarted";
    public static final String KEY_WECHAT_CUSTOMER_SERVICE_URL = "wechatCustomerServiceUrl";
    /**
     * Percent, count and index keys name numeric payload entries. Their units and ranges are set
     * by whoever builds the payload, not here.
     */
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_COUNT = "count";
    public static final String KEY_INDEX = "index";

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private VoiceChannelConstants() {
    }
}
