/*
 * Receives engine action results and download progress, updates the plugin's state flags, and
 * passes each event on through the plugin's channel on the activity's UI thread. A successful
 * PREPARE calls initEngine, and a successful INITIALIZE calls getVoiceList, so engine setup moves
 * forward from these callbacks alone. Flags change only on SUCCESS; a failure leaves them as they
 * were, and START and STOP toggle isEngineStarted.
 */
package com.zenvevel.xiuxiu

import com.torrino.dubbing.sdk.VCAction
import com.torrino.dubbing.sdk.VCEngineCallback
import com.torrino.dubbing.sdk.VCEngineCode

/**
 * VCEngine 回调实现：接收引擎结果并通过 MethodChannel 转发给 Flutter。
 */
class VoiceChannelEngineCallback(private val plugin: VoiceChannelPlugin) : VCEngineCallback {

    override fun onActionResult(action: VCAction, code: VCEngineCode, message: String?) {
        // A null message becomes empty, so the text still ends with the space after the code.
        val msg = message ?: ""
        val logMessage = "${action.name}：$code $msg"
        
        when (action) {
            VCAction.PREPARE -> {
                if (code == VCEngineCode.SUCCESS) {
                    plugin.isEnginePrepared = true
                    plugin.engine?.initEngine()
                }
            }
            VCAction.INITIALIZE -> {
                if (code == VCEngineCode.SUCCESS) {
                    plugin.isEngineInitialized = true
                    plugin.getVoiceList()
                }
            }
            VCAction.START -> {
                if (code == VCEngineCode.SUCCESS) {
                    plugin.isEngineStarted = true
                }
            }
            VCAction.STOP -> {
                if (code == VCEngineCode.SUCCESS) {
                    plugin.isEngineStarted = false
                }
            }
            VCAction.SET_VOICE -> {
                if (code == VCEngineCode.SUCCESS) {
                    plugin.isVoiceSet = true
                }
            }
            else -> {}
        }

        // With no activity the event is not sent, though the flags above are already updated.
        plugin.activity?.runOnUiThread {
            dispatchActionResult(plugin, action, code, logMessage)
        }
    }

    override fun onDownload(percent: Int, index: Int, count: Int) {
        val description = "正在下载资源：$index/$count $percent%"
        // Download progress is dropped when no activity is attached.
        plugin.activity?.runOnUiThread {
            plugin.channel.invokeMethod(
                "onDownload",
                mapOf(
                    "percent" to percent,
                    "index" to index,
                    "count" to count,
                    "message" to description,
                ),
            )
        }
    }

    companion object {
        /**
         * Sends the action and code names plus the four flags as read when this runs on the UI
         * thread, so the receiver gets the plugin's state at that moment, which may differ from
         * when onActionResult ran.
         */
        private fun dispatchActionResult(
            plugin: VoiceChannelPlugin,
            action: VCAction,
            code: VCEngineCode,
            message: String,
        ) {
            plugin.channel.invokeMethod(
                "onActionResult",
                mapOf(
                    "action" to action.name,
                    "code" to code.name,
                    "message" to message,
                    "isEnginePrepared" to plugin.isEnginePrepared,
                    "isEngineInitialized" to plugin.isEngineInitialized,
                    "isEngineStarted" to plugin.isEngineStarted,
                    "isVoiceSet" to plugin.isVoiceSet,
                ),
            )
        }
    }
}
