/*
 * Lets Gson carry a Date as a bare JSON number instead of a formatted string. The value is the
 * Date's millisecond time, and the same number reads back into an equal Date.
 */
package com.fenridor.huiserver.common.gson

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.Date

/**
 * Writes a date as epoch milliseconds; 0 stands for null.
 */
class DateLongFormatTypeAdapter : TypeAdapter<Date>() {

    override fun write(out: JsonWriter, value: Date?) {
        if (value != null) {
            out.value(value.time)
        } else {
            out.value(0L)
        }
    }

    override fun read(reader: JsonReader): Date? {
        val nextLong = reader.nextLong()
        // A real Date at exactly the epoch has time 0. It is written as 0 and so reads back as
        // null.
        return if (nextLong != 0L) {
            Date(nextLong)
        } else null
    }
}
