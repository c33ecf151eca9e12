/*
 * Writes the stack trace of an uncaught exception to exception.log under a given directory, then
 * passes the exception on to the handler that was the default when this one was built. getInstance
 * keeps one instance per process.
 */
package com.fenridor.huiserver.util

import java.io.File
import java.io.PrintWriter

/**
 * description: 捕获异常记录
 */
class CrashHandler private constructor(private val parentFile: File) : Thread.UncaughtExceptionHandler {
    /** The handler in place before this one, which ends the process once the log is written. */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread?, e: Throwable?) {
        if (!parentFile.exists()) parentFile.mkdirs()
        val file = File(parentFile, fileName)
        if (!file.exists()) file.createNewFile()
        // The stream opens in truncating mode, so the log holds only the most recent exception.
        val fos = file.outputStream()
        val writer = PrintWriter(fos.writer().buffered())
        e?.printStackTrace(writer)
        writer.close()
        e?.printStackTrace()
        previous?.uncaughtException(t, e)
    }

    /**
     * Lets callers log a caught throwable as if the current thread had crashed; it is forwarded to
     * previous too.
     */
    fun uncaughtException(e: Throwable?) {
        uncaughtException(Thread.currentThread(), e)
    }

    companion object {
        private const val fileName = "exception.log"
        private var INSTANCE : CrashHandler? = null

        /**
         * Later calls return the first instance and ignore their own parentFile.
         */
        fun getInstance(parentFile: File): CrashHandler {
            if (INSTANCE == null) {
                INSTANCE = CrashHandler(parentFile)
            }
            return INSTANCE!!
        }
    }
}
