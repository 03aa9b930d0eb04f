/*
 * Converts a raw 16-bit PCM file to MP3 through native LAME calls, reading the input in 1 MiB
 * chunks and writing each encoded chunk straight to the output file. convertPcmToMp3 loads the
 * library on first use and opens a LAME handle. It then encodes chunk by chunk, flushes the
 * encoder's remaining frames, and closes the handle in finally on every exit path. Progress goes
 * to the optional listener as an integer percent of bytes read. A separate private helper writes
 * the same PCM behind a 44-byte WAV header instead.
 */
package com.zenvevel.xiuxiu

import android.content.Context

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlin.jvm.functions.Function1

// LAME 编码：1MB 读取块 + LAME 输出缓冲区，写出 MP3
class LameEncoder {
    companion object {
        private const val TAG = "LameEncoder"
        /**
         * Set only after loadLibrary returns, so a failed load is retried on the next call.
         */
        private var isLibraryLoaded = false
        
        fun init(context: Context) {
        }
        
        // Load the native library
        private fun ensureLibraryLoaded() {
            if (!isLibraryLoaded) {
                try {
                    System.loadLibrary("mp3lame")
                    isLibraryLoaded = true
                } catch (e: UnsatisfiedLinkError) {
                    throw e
                }
            }
        }
        
        /**
         * PCM 转 MP3，可选进度回调（0–100）。
         */
        fun convertPcmToMp3(
            pcmFile: File, 
            mp3File: File, 
            sampleRate: Int = 48000, 
            bitrate: Int = 128, 
            channels: Int = 1,
            progressListener: Function1<Int, Any?>? = null 
        ): Boolean {
            var lameHandle = 0L
            
            try {
                // A load failure throws UnsatisfiedLinkError, which is an Error and matches
                // neither catch below, so it propagates out of this method instead of returning
                // false.
                ensureLibraryLoaded()
                
                val pcmFileSize = pcmFile.length()
                
                // The same sampleRate is passed for input and output; a zero handle means the
                // encoder could not be created, and finally then has nothing to close.
                lameHandle = lameInit(sampleRate, channels, sampleRate, bitrate, 2)
                if (lameHandle == 0L) {
                    return false
                }
                
                val inputBufferSize = 1024 * 1024
                val inputBuffer = ByteArray(inputBufferSize)
                // Sized from the input byte count: 1,048,576 × 1.25 + 7200 = 1,317,920 bytes.
                val outputBufferSize = (inputBufferSize * 1.25 + 7200).toInt()
                val outputBuffer = ByteArray(outputBufferSize)
                
                var bytesRead: Int
                var totalBytesRead = 0L
                var lastProgress = 0  // 上次已上报的进度，只在进度增加时回调
                
                FileInputStream(pcmFile).use { inputStream ->
                    FileOutputStream(mp3File).use { outputStream ->
                        bytesRead = inputStream.read(inputBuffer)
                        
                        while (bytesRead > 0) {
                            // Two bytes per sample, so a full chunk is 524,288 frames in mono or
                            // 262,144 in stereo; a trailing byte that does not fill a whole frame
                            // is dropped by the integer division.
                            val frameSize = bytesRead / 2 / channels
                            var encodedBytes: Int
                            
                            if (channels == 1) {
                                // Mono passes the same buffer as both the left and right
                                // arguments.
                                encodedBytes = lameEncode(lameHandle, inputBuffer, inputBuffer, frameSize, outputBuffer)
                            } else {
                                encodedBytes = lameEncodeInterleaved(lameHandle, inputBuffer, frameSize, outputBuffer)
                            }
                            
                            // A negative count stops encoding and returns false; finally still
                            // closes the handle and use closes both streams, leaving a partial MP3
                            // on disk.
                            if (encodedBytes < 0) {
                                return false
                            }
                            
                            if (encodedBytes > 0) {
                                outputStream.write(outputBuffer, 0, encodedBytes)
                            }
                            
                            totalBytesRead += bytesRead
                            
                            // 只在进度「跨过新整数」时回调（如 12% → 13%）
                            val progress = (totalBytesRead * 100 / pcmFileSize).toInt()
                            if (progress > lastProgress) {
                                lastProgress = progress
                                progressListener?.invoke(progress)
                            }
                            
                            bytesRead = inputStream.read(inputBuffer)
                        }
                        
                        // 刷新 LAME 内部缓冲（最后数帧）
                        val flushBuffer = ByteArray(7200)
                        val flushedBytes = lameFlush(lameHandle, flushBuffer)
                        
                        if (flushedBytes > 0) {
                            outputStream.write(flushBuffer, 0, flushedBytes)
                        }
                    }
                }
                
                // Sent on every successful finish, so a listener that already saw 100 from the
                // loop receives it again.
                progressListener?.invoke(100)
                
                return true
                
            } catch (e: OutOfMemoryError) {
                // Buffer allocation failure returns false instead of propagating.
                return false
            } catch (e: Exception) {
                return false
            } finally {
                // Zero means lameInit was never reached or failed.
                if (lameHandle != 0L) {
                    lameClose(lameHandle)
                }
            }
        }
        
        /**
         * Loads the whole PCM file into memory and writes it behind a 44-byte RIFF/WAVE header
         * whose multi-byte fields are little-endian.
         */
        private fun convertPcmToWav(pcmFile: File, wavFile: File, sampleRate: Int, channels: Int) {
            val pcmData = pcmFile.readBytes()
            val pcmSize = pcmData.size
            // Bytes per second for 16-bit samples, e.g. 48000 Hz mono gives 96,000.
            val byteRate = sampleRate * channels * 16 / 8
            val blockAlign = channels * 16 / 8
            val wavHeader = ByteArray(44)
            wavHeader[0] = 'R'.toByte()
            wavHeader[1] = 'I'.toByte()
            wavHeader[2] = 'F'.toByte()
            wavHeader[3] = 'F'.toByte()
            // The RIFF size excludes the first 8 header bytes: 36 remaining header bytes plus the
            // data.
            val chunkSize = 36 + pcmSize
            wavHeader[4] = (chunkSize and 0xff).toByte()
            wavHeader[5] = ((chunkSize shr 8) and 0xff).toByte()
            wavHeader[6] = ((chunkSize shr 16) and 0xff).toByte()
            wavHeader[7] = ((chunkSize shr 24) and 0xff).toByte()
            wavHeader[8] = 'W'.toByte()
            wavHeader[9] = 'A'.toByte()
            wavHeader[10] = 'V'.toByte()
            wavHeader[11] = 'E'.toByte()
            wavHeader[12] = 'f'.toByte()
            wavHeader[13] = 'm'.toByte()
            wavHeader[14] = 't'.toByte()
            wavHeader[15] = ' '.toByte()
            // fmt chunk length 16, followed by audio format 1, which is uncompressed PCM.
            wavHeader[16] = 16
            wavHeader[17] = 0
            wavHeader[18] = 0
            wavHeader[19] = 0
            wavHeader[20] = 1
            wavHeader[21] = 0
            // Channel count goes only into the low byte; the high byte is fixed at 0.
            wavHeader[22] = channels.toByte()
            wavHeader[23] = 0
            wavHeader[24] = (sampleRate and 0xff).toByte()
            wavHeader[25] = ((sampleRate shr 8) and 0xff).toByte()
            wavHeader[26] = ((sampleRate shr 16) and 0xff).toByte()
            wavHeader[27] = ((sampleRate shr 24) and 0xff).toByte()
            wavHeader[28] = (byteRate and 0xff).toByte()
            wavHeader[29] = ((byteRate shr 8) and 0xff).toByte()
            wavHeader[30] = ((byteRate shr 16) and 0xff).toByte()
            wavHeader[31] = ((byteRate shr 24) and 0xff).toByte()
            wavHeader[32] = (blockAlign and 0xff).toByte()
            wavHeader[33] = ((blockAlign shr 8) and 0xff).toByte()
            // Bits per sample, matching the 16 used for byteRate and blockAlign.
            wavHeader[34] = 16
            wavHeader[35] = 0
            wavHeader[36] = 'd'.toByte()
            wavHeader[37] = 'a'.toByte()
            wavHeader[38] = 't'.toByte()
            wavHeader[39] = 'a'.toByte()
            // Data chunk length is the raw PCM byte count.
            wavHeader[40] = (pcmSize and 0xff).toByte()
            wavHeader[41] = ((pcmSize shr 8) and 0xff).toByte()
            wavHeader[42] = ((pcmSize shr 16) and 0xff).toByte()
            wavHeader[43] = ((pcmSize shr 24) and 0xff).toByte()
            FileOutputStream(wavFile).use { fos ->
                fos.write(wavHeader)
                fos.write(pcmData)
            }
        }
        
        // Native methods
        @JvmStatic
        private external fun lameInit(inSampleRate: Int, channels: Int, outSampleRate: Int, bitRate: Int, quality: Int): Long
        
        @JvmStatic
        private external fun lameEncode(lameHandle: Long, leftChannel: ByteArray, rightChannel: ByteArray, frameSize: Int, outputBuffer: ByteArray): Int
        
        @JvmStatic
        private external fun lameEncodeInterleaved(lameHandle: Long, interleavedBuffer: ByteArray, frameSize: Int, outputBuffer: ByteArray): Int
        
        @JvmStatic
        private external fun lameFlush(lameHandle: Long, outputBuffer: ByteArray): Int
        
        @JvmStatic
        private external fun lameClose(lameHandle: Long)
    }
}
