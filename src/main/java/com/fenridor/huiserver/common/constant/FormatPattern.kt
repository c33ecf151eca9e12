/*
 * Holds one pattern, year through seconds, with a 24-hour HH field.
 */
package com.fenridor.huiserver.common.constant

object FormatPattern {
    const val DATETIME: String = "yyyy-MM-dd HH:mm:ss"
}
