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
     * Maps codes 1 to 10 to display labels. Any other value, including 0, returns null.
     */
    fun getValue(status:Int):String?{
        var result:String? = when(status){
            1 -> "已创建"
            2 -> "待确认"
            3 -> "已确认"
            4 -> "已接单"
            5 -> "已约定维修时间"
            6 -> "维修成功"
            7 -> "维修失败"
            8 -> "已评价"
            9 -> "已取消"
            10 -> "无效"
            else -> null
        }
        return result
    }
}
