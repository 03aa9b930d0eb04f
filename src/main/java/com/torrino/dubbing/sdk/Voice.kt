/*
 * Holds a voice's details as a VCFile, turning a null url or localFileName into an empty string.
 */
package com.torrino.dubbing.sdk

data class Voice (
    var id: Int? = 0,
    var name: String? = null,
    var cover: String? = null,
    var localFileName: String? = null,
    var url: String? = null,
    var binFileIds: List<Int>? = null
) : VCFile() {
    override fun getDownloadUrl(): String = url ?: ""

    override fun getFileName(): String = localFileName ?: ""

    /**
     * Fixed at 2800 for every voice, whatever its fields hold.
     */
    override fun getLength(): Long = 2800

    /**
     * Always false here, unlike ModelFile.
     */
    override fun isModelFile(): Boolean = false
}
