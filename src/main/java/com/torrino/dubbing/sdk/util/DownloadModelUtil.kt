/*
 * Keeps a folder of model and voice files under the app's files directory, works out which ones
 * are missing, and fetches them over HTTPS on a background thread. The shared instance needs init
 * first so that downloadDir is set. setModelList and setVoiceList then fill the name-keyed files
 * map that checkModelFiles, cleanModelDir and isModelReady all read. startDownload collects the
 * missing files and starts a thread with a DispatchRunnable holding this instance and that list.
 * runDownload fetches a list one file at a time, reports through the callback, and can be stopped
 * through the volatile downloading flag.
 */
package com.torrino.dubbing.sdk.util

import android.content.Context
import app.resources.DispatchRunnable
import com.torrino.dubbing.sdk.ModelFile
import com.torrino.dubbing.sdk.VCFile
import com.torrino.dubbing.sdk.Voice
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal class DownloadModelUtil private constructor() {
    /**
     * Suffix for partial downloads: data first lands in name.tmp, and checkModelFiles only tests
     * the final name, so an unfinished file never counts as present.
     */
    private val tmpName: String = ".tmp"

    /**
     * Lock that runDownload holds for a whole batch, so two batches on different threads run one
     * after the other.
     */
    private val block: Any = Object()
    private var callback: DownloadCallback? = null

    private var context: Context? = null
    /**
     * Keyed by fileName; voices are added after models, so a voice with the same name as a model
     * replaces it.
     */
    private val files: HashMap<String, VCFile> = HashMap()

    private val licenseName: String = "license"
    private var modelList: ArrayList<ModelFile>? = null
    private var downloadDir: String? = null

    /**
     * Written by the caller's thread in stopDownload and read by the copy loop on the download
     * thread, hence volatile.
     */
    @Volatile
    private var downloading: Boolean = false

    private val pcmName: String = "audio.pcm"
    private var voiceList: ArrayList<Voice>? = null

    private fun downloadModelFiles(file: VCFile, curCount: Int, totalCount: Int): Boolean {
        val downloadUrl = file.downloadUrl
        val tmpPath = getTmpPath(file.fileName)
        val tmpFile = File(tmpPath)
        var input: InputStream? = null
        var conn: HttpsURLConnection? = null
        var fos: FileOutputStream? = null
        var total: Long = 0
        var count: Long = 0
        try {
            // Removes a stale temp file from an earlier run. If createNewFile still returns false,
            // nothing is fetched, count stays 0, and the method returns false.
            if (tmpFile.exists()) {
                tmpFile.delete()
            }
            if (tmpFile.createNewFile()) {
                val url = URL(downloadUrl)
                conn = url.openConnection() as HttpsURLConnection

                // Asks for an uncompressed body so contentLength matches the bytes actually read;
                // a compressed length would make count never equal total.
                conn.setRequestProperty("Accept-Encoding", "identity")
                conn.connect()
                input = conn.inputStream
                // contentLength is -1 when the server sends no length, so count == total can never
                // hold and the file fails. With a length of 0, the division below throws
                // ArithmeticException and the catch returns false.
                total = conn.contentLength.toLong()
                if (input != null) {
                    VCLog.d("download start, total: $total")
                    fos = FileOutputStream(tmpPath)
                    val bytes = ByteArray(1024)
                    var time = System.currentTimeMillis()
                    var num: Int
                    while (true) {
                        num = input.read(bytes)
                        if (num != -1) {
                            fos!!.write(bytes, 0, num)
                            count += num
                            val curTime = System.currentTimeMillis()
                            // Percent of this file only, for example 512,000 of 2,048,000 bytes
                            // gives 25.
                            val progress = (count * 100 / total)
                            // Throttles callbacks to about one every 300 ms. The last file's 100
                            // is always reported: progress reaches 100 only on the final chunk, so
                            // that happens once.
                            if (curTime - time > 300 || (curCount == totalCount && progress == 100L)) {
                                callback?.onDownload(progress.toInt(), curCount, totalCount)
                                time = System.currentTimeMillis()
                            }
                            // Checked after every chunk; breaking early leaves count below total,
                            // so the temp file is not renamed and the method returns false.
                            if (!downloading) {
                                break
                            }
                        } else {
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any network or I/O failure fails this file; the finally block still disconnects and
            // closes both streams.
            e.printStackTrace()
            return false
        } finally {
            conn?.disconnect()
            if (input != null) {
                input.close()
            }
            if (fos != null) {
                fos.flush()
                fos.close()
            }
        }
        // The temp file is only moved into place when the whole body was received
        if (count == total && count > 0) {
            val fileSavePath = getFilePath(file.fileName)
            // If the rename fails, the method returns false and the .tmp file stays behind. Its
            // name is not a key in files, so a later cleanModelDir deletes it.
            if (tmpFile.renameTo(File(fileSavePath))) {
                VCLog.d("download complete")
                return true
            }
        }
        return false
    }

    private fun getFilePath(fileName: String): String {
        return "$downloadDir/$fileName"
    }

    private fun getTmpPath(fileName: String): String {
        return "$downloadDir/$fileName$tmpName"
    }

    private fun initDir() {
        try {
            // isModelReady calls this again only while downloadDir is null or empty, so the folder
            // path is fixed after the first successful call.
            downloadDir = context?.filesDir.toString() + "/vc_model"
            val fileSaveRoot = File(downloadDir)
            var result = false
            if (!fileSaveRoot.exists()) {
                result = fileSaveRoot.mkdirs()
                VCLog.d("make model file dir success $result")
            } else {
                VCLog.d("model file dir exists")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isWhiteListFile(fileName: String): Boolean {
        return fileName == licenseName || fileName == pcmName
    }

    /**
     * Rebuilds the whole map from both lists whenever either list is replaced, so it always
     * matches the latest model and voice lists.
     */
    private fun setFileList() {
        files.clear()
        modelList?.let {
            for (model in it) {
                files[model.fileName] = model
            }
        }
        voiceList?.let {
            for (voice in it) {
                files[voice.fileName] = voice
            }
        }
    }

    /**
     * A file counts as missing only when its final path does not exist; size and content are not
     * checked. An exception stops the scan and returns what was found so far.
     */
    fun checkModelFiles(): ArrayList<VCFile> {
        val needDownloadFiles = ArrayList<VCFile>()
        VCLog.d("model files size: " + files.size)
        try {
            for (item in files) {
                val path = "$downloadDir/${item.key}"
                if (!File(path).exists()) {
                    needDownloadFiles.add(item.value)
                }
            }
        } catch (e: Exception) {
        }
        VCLog.d("model files lack size: " + needDownloadFiles.size)
        return needDownloadFiles
    }

    /**
     * Deletes every entry in the folder whose name is not a key in files, except the license and
     * pcm files; this also covers leftover .tmp files. It does nothing while files is empty, so
     * files are kept until the lists are set.
     */
    fun cleanModelDir() {
        if (files.isEmpty() || downloadDir == null) {
            return
        }
        try {
            val fileSaveRoot = File(downloadDir)
            if (fileSaveRoot.exists()) {
                val children = fileSaveRoot.listFiles()
                children?.let {
                    for (child in children) {
                        val name = child.name
                        if (files[name] == null) {
                            if (!isWhiteListFile(name) && child.delete()) {
                                VCLog.d("clean model dir, delete file ...")
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes every direct child, including the license and pcm files, and returns how many
     * deletions succeeded; a missing or unreadable folder gives 0.
     */
    fun clearModelFiles(): Int {
        if (downloadDir == null) {
            return 0
        }

        var delCount = 0
        try {
            val fileSaveRoot = File(downloadDir)
            if (fileSaveRoot.exists()) {
                val children = fileSaveRoot.listFiles()
                children?.let {
                    for (child in children) {
                        // A failure on one file ends the whole call and returns the count reached
                        // so far.
                        try {
                            val res = child.delete()
                            if (res) {
                                delCount++
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            return delCount
                        }
                    }
                }
            }
            VCLog.d("clear all files count: $delCount")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return delCount
    }

    internal fun getModelList(): ArrayList<ModelFile>? {
        return modelList
    }

    internal fun getPcmPath(): String {
        return "$downloadDir/$pcmName"
    }

    internal fun getVoiceList(): ArrayList<Voice>? {
        return voiceList
    }

    fun init(context: Context?, callback: DownloadCallback?) {
        this.context = context
        this.callback = callback
        initDir()
    }

    fun isDownLoading(): Boolean {
        return downloading
    }

    /**
     * Needs at least one expected file and none missing: with empty lists the result is false even
     * though nothing is missing.
     */
    fun isModelReady(context: Context?): Boolean {
        if (context != null && (downloadDir.isNullOrEmpty())) {
            this.context = context
            initDir()
        }
        val fileSize = checkModelFiles().size
        return files.isNotEmpty() && fileSize == 0
    }

    /**
     * Joins lines with "\n" and adds no trailing newline, so a file holding "a\nb\n" yields
     * "a\nb". Returns null when the file is absent, empty, or fails before any line is read.
     */
    fun readLicense(): String? {
        val licensePath = "$downloadDir/$licenseName"
        var file = File(licensePath)
        var reader: BufferedReader? = null
        var fr: FileReader? = null
        var result: String? = null
        val stringBuff = StringBuffer()
        try {
            if (!file.exists()) {
                return null
            }
            fr = FileReader(file)
            reader = BufferedReader(fr)
            while (true) {
                val line = reader.readLine()
                if (line != null) {
                    if (stringBuff.isNotEmpty()) {
                        stringBuff.append("\n")
                    }
                    stringBuff.append(line)
                } else {
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (reader != null) {
                    reader.close()
                }
                if (fr != null) {
                    fr.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (stringBuff.isNotEmpty()) {
            result = stringBuff.toString()
        }
        return result
    }

    /**
     * Stopping only clears the flag; a running thread ends after its current chunk. Because
     * callback is nulled, that thread's final onComplete or onError reaches nobody.
     */
    fun release() {
        stopDownload()
        files.clear()
        modelList?.clear()
        modelList = null
        voiceList?.clear()
        voiceList = null
        context = null
        callback = null
        VCLog.d("download util release")
    }

    /**
     * Copies the caller's list, so later changes to it do not reach the files map.
     */
    internal fun setModelList(list: List<ModelFile>) {
        modelList?.clear()
        modelList = ArrayList(list)
        setFileList()
        VCLog.d("setModelList size: ${modelList?.size ?: 0}")
    }

    internal fun setVoiceList(list: List<Voice>) {
        voiceList?.clear()
        voiceList = ArrayList(list)
        setFileList()
        VCLog.d("setVoiceList size: ${voiceList?.size ?: 0}")
    }

    /**
     * The flag is set before the thread starts, so an immediate second call returns early instead
     * of starting a parallel download. With nothing missing, no thread starts and no callback
     * fires.
     */
    fun startDownload() {
        if (downloading) {
            return
        }
        val needDownloadFiles = checkModelFiles()
        if (needDownloadFiles.isEmpty()) return
        downloading = true
        Thread(DispatchRunnable(17, this, needDownloadFiles)).start()
    }

    fun stopDownload() {
        downloading = false
    }

    companion object {
        /**
         * Created on first access; Kotlin's default lazy mode is synchronized, so every caller
         * gets the same instance.
         */
        val mInstance by lazy {
            DownloadModelUtil()
        }

        /**
         * startDownload's thread body: downloads the missing files in turn and reports the outcome.
         */
        @JvmStatic
        fun runDownload(util: DownloadModelUtil, needDownloadFiles: ArrayList<VCFile>) {
            // Files are numbered from 1 for progress. The batch stops at the first failure: with 3
            // files where the second fails, the third is never tried and onError is called. A stop
            // mid-file also counts as a failure. Clearing downloading at the end lets
            // startDownload run again.
            synchronized(util.block) {
                var isAllSucc = true
                for (i in needDownloadFiles.indices) {
                    val result =
                        util.downloadModelFiles(needDownloadFiles[i], i + 1, needDownloadFiles.size)
                    isAllSucc = result

                    if (!isAllSucc) {
                        break
                    }
                }
                if (isAllSucc) {
                    util.callback?.onComplete()
                } else {
                    util.callback?.onError()
                }
                util.downloading = false
            }
        }
    }
}
