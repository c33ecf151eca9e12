package com.fenridor.huiserver.common.constant

object RepairProjectStatus {
    const val CREATED = 1
    const val CONFIRMED = 2
    const val SUCCESS = 3
    const val FAILED = 4
    const val APPRAISE = 5
    const val CANCELED = 6

    /**
     * Codes 1 to 6 map to labels and anything else returns null. Codes here differ from
     * RepairOrderStatus: 2 is confirmed here but awaiting confirmation there.
     */
    fun getValue(status: Int): String? {
        val result:String? = when (status) {
            1 -> "已创建"
            2 -> "已确认"
            3 -> "修理成功"
            4 -> "修理失败"
            5 -> "已评价"
            6 -> "项目取消"
            else -> null
        }
        return result
    }
}
