/*
 * Adapts a model file record to VCFile, turning a null url, name or length into an empty string or
 * 0.
 */
package com.torrino.dubbing.sdk

data class ModelFile (
    val id: Int = 0,
    val bid: Int = 0,
    val url: String? = null,
    val length: Long? = 0,
    val name: String? = null
) : VCFile() {
    override fun getDownloadUrl(): String = url ?: ""

    override fun getFileName(): String = name ?: ""

    override fun getLength(): Long = length ?: 0

    /**
     * Always true here, unlike Voice, which reports false.
     */
    override fun isModelFile(): Boolean = true
}
