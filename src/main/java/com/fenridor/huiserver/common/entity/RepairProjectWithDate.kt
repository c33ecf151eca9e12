/*
 * Carries the same repair-job fields as RepairProject plus a date, as a separate data class rather
 * than a subtype, so moving data between the two means copying each field.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

/**
 * The date defaults to Date(0L), the Unix epoch, so a missing date reads as 1970 rather than null.
 */
@NoArg
data class RepairProjectWithDate(

    val categorySub: RepairCategorySub,

    val estimatePrice: BigDecimal,

    /**id
     */
    var id: Long = 0,

    /**当前状态
     */
    val status: Int = 1,

    /**实际支出
     */
    val realPrice: BigDecimal? = null,

    /**问题描述
     */
    val problemDescription: String? = null,

    /**维修描述
     */
    val repairDescription: String? = null,

    /**评价
     */
    val appraise: Int? = null,

    /**评论
     */
    val appraiseDetail: String? = null,

    /**问题图片
     */
    val problemImageList: ArrayList<String> = arrayListOf(),

    /**维修图片
     */
    val repairImageList: ArrayList<String> = arrayListOf(),

    /**设备
     */
    val machine: Machine? = null,

    /**时间
     */
    val date: Date = Date(0L)
)
