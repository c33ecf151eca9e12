/*
 * Records one operation on a table row. It matches SimpleLog keys on table name and row id only,
 * ignoring operation type and time.
 */
package com.fenridor.huiserver.common.entity

import java.util.Date

data class OperateLog(
        val id: Long = 0,
        val tableName: String,
        val tableId: Long,
        val operationType: Int,
        val operationTime: Date
) {
    fun toSimple(): SimpleLog {
        return SimpleLog(tableName, tableId)
    }

    private fun equalSimple(simpleLog: SimpleLog): Boolean {
        return this.tableName == simpleLog.tableName &&
                this.tableId == simpleLog.tableId
    }

    /**
     * Returns true if any entry matches, and false for an empty collection.
     */
    fun equalSimple(simpleLogs: Collection<SimpleLog>): Boolean {
        return if (simpleLogs.isEmpty())
            false
        else simpleLogs.any { equalSimple(it) }
    }
}
