/*
 * Holds the shared constants of the protocol. Integer command codes identify each request and each
 * result, and the strings name tables and fields. A few tuning values are also kept here:
 * AUTH_DELAY is 300000 milliseconds (5 × 60 × 1000) and is a Long, and MAX_RETRY is 3. All members
 * are const, so their values are inlined at compile time, and callers must be recompiled after a
 * value changes.
 */
package com.fenridor.huiserver.common.constant

object Command {
    /*
     * 命令列表
     */
    const val HEARTBEAT = 0
    /**
     * The values are not in numeric order (0, 1, 20, 2, 21 …), yet every code in this object is
     * distinct. A new code must be checked against the whole list, not just its neighbours.
     */
    const val FORGET = 1
    const val PHONE_VERIFICATION = 20
    const val UPDATE = 2
    const val PHONE_EXIST = 21
    const val PHONE_NOT_EXIST = 22
    const val USERNAME_EXIST = 11
    const val USERNAME_NOT_EXIST = 12
    const val AUTH_CODE_RIGHT = 83
    const val VERIFY_AUTH_CODE = 82
    const val AUTH_CODE_ERROR = 84
    const val AUTH_CODE_SEND = 85
    const val AUTH_CODE_NOT_EXIST = 87
    /**
     * The generic failure codes take the low numbers 3, 4, 5 and 6, with ERROR (5) declared
     * further down, next to HEARTBEAT, FORGET and UPDATE.
     */
    const val SQL_ERROR = 4
    const val COMMAND_ERROR = 3
    const val PARAM_ERROR = 6

    /**
     * Many codes from here on pair a request with a result one higher: SIGN_UP 50 gives
     * SIGN_UP_SUCCESS 51, and LOGIN 40 gives LOGIN_SUCCESS 41, with PASSWORD_MISMATCH taking 42.
     */
    const val SIGN_UP = 50
    const val SIGN_UP_SUCCESS = 51
    const val LOGIN = 40
    const val LOGIN_SUCCESS = 41
    const val PASSWORD_MISMATCH = 42

    const val LOGOUT = 70
    const val LOGOUT_SUCCESS = 71

    /**
     * Three-code block: 60 is the request, 61 success and 62 failure. GET_APP below has the same
     * shape with 91, 92 and 93.
     */
    const val UPDATE_PASSWORD = 60
    const val UPDATE_PASSWORD_SUCCESS = 61
    const val UPDATE_PASSWORD_FAILED = 62

    const val ERROR = 5
    const val GET_APP = 91
    const val APP_DATA = 92
    const val GET_APP_FAILED = 93


    /*
     * 数据库列表
     */
    const val TABLE_USER = "user"
    const val TABLE_PROJECT = "repair_project"
    /**
     * Apart from the two TABLE_ names, these strings name single fields in camelCase. They differ
     * from Parameter's snake_case keys: ORDER_ID here is "orderId", while Parameter.ORDER_ID is
     * "order_id".
     */
    const val UID = "uid"
    const val ORDER_ID = "orderId"
    const val USERNAME = "username"
    const val PASSWORD = "password"
    const val APPRAISE = "appraise"
    const val CONTACT = "contact"
    const val COMMAND = "command"
    const val AUTH_CODE = "authCode"
    const val UID_AUTH = "uidAuth"
    const val AUTH_TYPE = "authType"
    const val AUTH_NUMBER = "number"
    const val AUTH_ID = "id"
    const val AUTH_TIME = "authTime"

    /*
     * Error
     */
    // 验证码过期(5分钟)
    const val AUTH_DELAY = 300000L

    /*
     * System
     */
    // 最大重发次数
    const val MAX_RETRY = 3
    // 认证类型
    const val PHONE_AUTH = "passwordUpdate"
    // comment
    const val COMMENT = "comment"
    // 手机号
    const val MOBILE_PHONE = "mobilePhone"
    // Email
    const val EMAIL = "email"

    /*
     * 客户端相关
     */
    //一键报修
    const val ONE_KEY_REPAIR = 200
    const val ONE_KEY_SUCCESS = 201

    //客服
    const val CUSTOMER = 300

    //项目
    const val ORDER_CANCEL = 116
    /**
     * The order codes fill 110–125 with no gaps, and each even request code is followed by its odd
     * success code.
     */
    const val ORDER_CANCEL_SUCCESS = 117
    const val ORDER_UPDATE = 112
    const val ORDER_UPDATE_SUCCESS = 113
    const val ORDER_CONFIRM = 114
    const val ORDER_CONFIRM_SUCCESS = 115
    const val ORDER_ADD = 110
    const val ORDER_ADD_SUCCESS = 111
    const val ORDER_APPRAISE = 118
    const val ORDER_APPRAISE_SUCCESS = 119
    const val ORDER_GET = 120
    const val ORDER_GET_SUCCESS = 121
    const val ORDER_LIST_UPDATE = 124
    const val ORDER_LIST_UPDATE_SUCCESS = 125
    const val ORDER_UN_FIRMED_LIST_UPDATE = 122
    const val ORDER_UN_FIRMED_LIST_UPDATE_SUCCESS = 123

    //地址
    const val ADDRESS_ADD = 100
    /**
     * Address codes use 100–108, and ADDRESS_FIND (108) is the only one without a success partner.
     */
    const val ADDRESS_ADD_SUCCESS = 101
    const val ADDRESS_UPDATE = 104
    const val ADDRESS_UPDATE_SUCCESS = 105
    const val ADDRESS_DELETE = 102
    const val ADDRESS_DELETE_SUCCESS = 103
    const val ADDRESS_FIND = 108
    const val ADDRESS_LIST_UPDATE = 106
    const val ADDRESS_LIST_UPDATE_SUCCESS = 107
    const val REQUEST_GET = 800

    /*
     * 未确认
     */
    const val TIMEOUT = 900
    /**
     * TIMEOUT and UNCHECKED_GET stand alone at 900 and 1000 and have no paired result code.
     */
    const val UNCHECKED_GET = 1000

    /*
     * 两微一端
     */
    const val GET_PHONE = 1600
    /**
     * Phone codes sit in 1400 and 1600 and email codes in 1500 and 1700. EMAIL_EXIST and
     * EMAIL_NOT_EXIST (1700 and 1701) mirror PHONE_EXIST and PHONE_NOT_EXIST (21 and 22) in a
     * separate range.
     */
    const val ADD_PHONE = 1601
    const val UPDATE_PHONE = 1400
    const val GET_EMAIL = 1703
    const val ADD_EMAIL = 1704
    const val EMAIL_EXIST = 1700
    const val EMAIL_NOT_EXIST = 1701
    const val UPDATE_EMAIL = 1500
    const val UPDATE_CONTACT = 1800
    const val UPDATE_INFO = 1300

    /**
     * Stands alone at 1900, with no paired result code.
     */
    const val REQUEST_EXIST = 1900

    /*
     * Servicemen
     */
    const val SERVICEMAN_FIND = 600

    /*
     * Category
     */
    const val CATEGORY_FIND = 700
}
