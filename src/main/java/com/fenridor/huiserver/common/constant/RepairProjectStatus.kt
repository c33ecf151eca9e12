/*
 * Project status codes 1–6 with labels. These numbers are not the order ones: 2 here is CONFIRMED,
 * while in RepairOrderStatus it is CHECKED.
 */
package com.fenridor.huiserver.common.constant

object RepairProjectStatus {
    const val CREATED = 1
    const val CONFIRMED = 2
    const val SUCCESS = 3
    const val FAILED = 4
    const val APPRAISE = 5
    const val CANCELED = 6

    /**
     * Returns null for any code outside 1–6, such as 7.
     */
    fun getValue(status: Int): String? {
        return when (status) {
            CREATED -> "已创建"
            CONFIRMED -> "已确认"
            SUCCESS -> "修理成功"
            FAILED -> "修理失败"
            APPRAISE -> "已评价"
            CANCELED -> "项目取消"
            else -> null
        }
    }
}
