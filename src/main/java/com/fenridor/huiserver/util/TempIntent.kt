/*
 * Holds a string key shared between intent senders and receivers.
 */
package com.fenridor.huiserver.util

/**
 * description: 用于临时声明intent的key
 */
object TempIntent {
    const val DEV = "DEV"
}
