/*
 * Turns a bitmap into a Base64 string of a JPEG no larger than 500 KiB. The bitmap is first
 * written at full quality to temp.jpg in the external cache. Compressor then re-encodes it at
 * lower quality within 600×800 until it fits, and the final bytes are encoded. It returns null
 * when there is no external cache directory or an IOException occurs.
 */
package com.fenridor.huiserver.util

import android.content.Context
import android.graphics.Bitmap

import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException

import org.ow2.util.base64.Base64

/**
 * description: 图像压缩
 */
class ImageUtil(private val context: Context) {

    companion object {
        private const val OBJECT_SIZE = 500 * 1024L
        private const val TEMP = "temp.jpg"
        private const val TEMP1 = "temp1.jpg"
    }

    fun compressBitmap(bitmap: Bitmap): String? {
        val compressor = Compressor(context)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setMaxHeight(800)
                .setMaxWidth(600)
        context.externalCacheDir?.toString()?.let {
            compressor.setDestinationDirectoryPath(it)
                    .setQuality(100)
            try {
                var file = createTempFile(bitmap)
                var quality = 100
                // Each pass lowers quality by 10 and re-compresses the previous output: 100, then
                // 90, then 80, and so on, stopping once the file is at or below 512000 bytes.
                while (file.length() > OBJECT_SIZE) {
                    quality -= 10
                    compressor.setQuality(quality)
                    // getFileName alternates between temp.jpg and temp1.jpg, so the file being
                    // read is never the destination.
                    file = compressor.compressToFile(file, getFileName(file))
                }
                val buffer =
                        file.inputStream().use { fis ->
                            val outBuffer = ByteArray(file.length().toInt())
                            fis.read(outBuffer)
                            outBuffer
                        }
                return String(Base64.encode(buffer))
            }catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    @Throws(IOException::class)
    private fun createTempFile(bitmap: Bitmap): File {
        val file = File(context.externalCacheDir, TEMP)
        // Deleting first means no content from an earlier call is reused.
        if (file.exists()) if (!file.delete()) throw IOException("cannot delete file: $file")
        if (!file.createNewFile()) throw IOException("cannot create new file: $file")
        val fos = file.outputStream()
        // Written at full quality; any size reduction happens in compressBitmap's loop.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
        return file
    }

    private fun getFileName(file: File): String {
        return if (file.name == TEMP) TEMP1 else TEMP
    }
}
