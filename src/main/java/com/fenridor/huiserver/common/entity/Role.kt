/*
 * Names role ids as Long constants numbered 1 to 5; being const, their values are inlined wherever
 * used.
 */
package com.fenridor.huiserver.common.entity

object Role {

    /**
     * 超级管理员
     */
    const val ROOT = 1L

    /**
     * 用户
     */
    const val CUSTOMER = 2L

    /**
     *业务员
     */
    const val SERVICEMAN = 3L

    /**
     *服务商
     */
    const val SERVICE_AGENT = 4L

    /**
     *上门维修申请者
     */
    const val REQUEST_GROUP = 5L
}
