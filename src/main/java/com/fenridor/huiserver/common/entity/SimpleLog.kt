/*
 * Points a log entry at one record by its table name and id.
 */
package com.fenridor.huiserver.common.entity

data class SimpleLog(
    /**
     * 日志代表的对象类型
     */
    val tableName: String,

    /**
     * 日志代表的对象的id
     */
    val tableId: Long
)
