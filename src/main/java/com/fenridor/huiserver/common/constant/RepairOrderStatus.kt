/*
 * Repair order status codes run from 1 to 10, and getValue turns each code into its Chinese label.
 */
package com.fenridor.huiserver.common.constant

object RepairOrderStatus {
    const val CREATED = 1
    const val CHECKED = 2
    const val CONFIRMED = 3
    const val RECEIVED = 4
    const val PROMISED = 5
    const val SUCCESSFUL = 6
    const val FAILED = 7
    const val APPRAISED = 8
    const val CANCELED = 9
    const val INVALID = 10
    /**
     * Any number outside 1–10, such as 0 or 11, gives null, so callers must handle a missing
     * label.
     */
    fun getValue(status:Int):String?{
        return when(status){
            CREATED -> "已创建"
            CHECKED -> "待确认"
            CONFIRMED -> "已确认"
            RECEIVED -> "已接单"
            PROMISED -> "已约定维修时间"
            SUCCESSFUL -> "维修成功"
            FAILED -> "维修失败"
            APPRAISED -> "已评价"
            CANCELED -> "已取消"
            INVALID -> "无效"
            else -> null
        }
    }
}
