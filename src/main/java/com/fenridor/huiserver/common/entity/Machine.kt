/*
 * Plain record of a device's descriptive details. Only name has to be given; machineCode defaults
 * to empty and the other details default to null.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg
import java.util.Date

/**
 * bindId defaults to 0 when no binding entry id is supplied.
 */
@NoArg
data class Machine(
    val id: Long = 0,
    //设备编号
    val machineCode: String = "",
    //设备名称
    val name: String,
    //设备型号
    val type: String? = null,
    //设备品牌
    val brand: String? = null,
    //设备条形码
    val barCode: String? = null,
    //生产产地
    val productionPlace: String? = null,
    //购买日期
    val purchaseDate: Date? = null,
    //操作员
    val operator: String? = null,
    //所属单位
    val affiliatedUnit: String? = null,
    //使用单位
    val usingUnit: String? = null,
    //备注
    val remarks: String? = null,
    //设备绑定信息,是一个storeMachine数据表的条目的id，用于标志设备被哪个门店绑定
    val bindId: Long = 0
)
