package com.fenridor.huiserver.util

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import org.threeten.bp.LocalDateTime

/**
 * 用于日期的适配器
 */
class LocalDateTimeFormatTypeAdapter : TypeAdapter<LocalDateTime>(){

    /**
     * Writes ISO-8601 text via toString, or JSON null for a null value.
     */
    override fun write(out: JsonWriter?, value: LocalDateTime?) {
        if (value == null){
            out?.value(null as String?)
        }else{
            out?.value(value.toString())
        }
    }

    /**
     * A null reader or a JSON null yields LocalDateTime.MIN; text must be in the ISO form that
     * write produces.
     */
    override fun read(reader: JsonReader?): LocalDateTime {
        if (reader?.peek() == JsonToken.NULL) {
            reader.nextNull()
            return LocalDateTime.MIN
        }
        val dateStr = reader?.nextString()
        return if (dateStr == null){
            LocalDateTime.MIN
        }else{
            LocalDateTime.parse(dateStr)
        }
    }

}
