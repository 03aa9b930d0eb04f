package com.torrino.dubbing.sdk

/**
 * 引擎回调接口
 *
 */
interface VCEngineCallback {

    /**
     * 资源下载进度回调
     * @param percent 当前文件的下载百分比
     * @param current 当前文件的序号，从 1 开始
     * @param total 文件总数
     */
    fun onDownload(percent: Int, current: Int, total: Int)

    /**
     * 引擎操作结果回调
     * @param action 当前操作
     * @param code 操作结果
     * @param msg 错误时的提示信息
     */
    fun onActionResult(action: VCAction, code: VCEngineCode, msg: String? = null)
}
