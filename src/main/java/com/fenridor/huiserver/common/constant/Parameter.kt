/*
 * Holds the snake_case keys listed as dynamic parameters, ending with the keys for machine
 * positions. Each value is the lower-case form of its constant name, which is unlike the camelCase
 * field names in Command.
 */
package com.fenridor.huiserver.common.constant

object Parameter {

    /*
    * 动态参数对应表
    */

    const val ACCOUNT = "account"
    const val PASSWORD = "password"
    const val USERNAME = "username"
    const val MOBILE_PHONE = "mobile_phone"
    const val COMPANY_CODE = "company_code"
    const val AUTH_CODE = "auth_code"
    const val IMAGES = "images"
    const val ORDER_ID = "order_id"
    const val LEVEL = "level"
    const val PROMISE_TIME = "promise_time"
    const val SERVICEMAN_PHOTO = "serviceman_photo"
    const val ROLE = "role"
    const val WORK_ABILITY = "work_ability"
    const val NAME = "name"
    const val PROJECTS = "projects"

    //机位相关
    const val MACHINE = "machine"
    const val MACHINE_LOG = "machine_log"
    const val GROUP_ID = "group_id"
    const val PROJECT_ID = "project_id"

}
