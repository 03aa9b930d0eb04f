package com.torrino.dubbing.sdk

/**
 * 音色信息
 */
data class VCVoice(
    /**音色ID**/
    var id: Int,
    /**音色名称**/
    var name: String,
    /**音色对应的封面图片URL，可能为空**/
    var cover: String?
)
