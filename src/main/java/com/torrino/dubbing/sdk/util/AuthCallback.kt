package com.torrino.dubbing.sdk.util

import com.torrino.dubbing.sdk.VCAction
import com.torrino.dubbing.sdk.VCEngineCode

/**
 * 授权结果回调接口
 */
interface AuthCallback {
    /**
     * 引擎操作结果回调
     * @param action 当前操作
     * @param code 操作结果
     * @param msg 错误时的提示信息
     */
    fun onAuthResult(action: VCAction, code: VCEngineCode, msg: String? = null)
}
