/*
 * Holds a customer's repair order: the address, the booked projects, the assigned serviceman, a
 * status, and a date for each stage. make turns any object into an order by writing it to a Gson
 * JSON tree and reading that tree back. makeList does this for each element of a list. The two
 * price methods add up the estimate or real price of each project and count a null price as zero.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg
import com.fenridor.huiserver.common.gson.DateLongFormatTypeAdapter
import com.google.gson.GsonBuilder

import java.math.BigDecimal
import java.util.Date

@NoArg
data class RepairOrder(
        val address: Address,
        val projects: ArrayList<RepairProject>,//客户预约的项目
        val id: Long = 0,//订单id
        val serviceman: Serviceman? = null,//服务师傅
        val status: Int = 1,//订单状态
        val submitDate: Date? = null,//提交的时间
        val receivedDate: Date? = null,//接单的时间
        val promiseDate: Date? = null,//约定的上门时间
        val repairDate: Date? = null,//上门的时间
        val appraiseDate: Date? = null,//评价的时间
        val appraise: Int? = null,//师傅的评分
        val appraiseDetail: String? = null,//评价内容
        var image: String? = null//服务的图片
) {

    companion object {
        fun make(any: Any): RepairOrder {
            // The Date adapter is registered on this Gson, so dates use it both when the tree is
            // written and when it is read back.
            val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateLongFormatTypeAdapter()).create()

            return gson.fromJson(gson.toJsonTree(any), RepairOrder::class.java)
        }

        fun makeList(any: Any): List<RepairOrder> {
            // Throws ClassCastException if any is not a List. Null elements are dropped, so [a,
            // null, b] yields two orders.
            return (any as List<*>).filterNotNull().map {
                make(it)
            }
        }
    }

    /**
     * 预估的总价
     */
    fun getEstimatePrice(): BigDecimal {
        //使用fold累加总价
        return projects.fold(BigDecimal(0)) { acc, project ->
            acc.add(project.estimatePrice ?: BigDecimal.valueOf(0))
        }
    }

    /**
     * 真实需要收取的费用
     */
    fun getRealPrice(): BigDecimal {
        //使用fold累加总价
        return projects.fold(BigDecimal(0)) { acc, project ->
            acc.add(project.realPrice ?: BigDecimal(0))
        }

    }

}
