/*
 * Models one repair job as a data class, so equality and hashing cover every field, including the
 * image-list contents and the mutable id.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Only categorySub and estimatePrice lack defaults; status starts at 1, both lists start empty and
 * the other optional fields start null.
 */
@NoArg
data class RepairProject(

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
    val machine: Machine? = null
)
