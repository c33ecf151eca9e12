/*
 * Collects the string path segments used for routing, grouped under the res:/, res:/customer and
 * res:/serviceman headings. The values mix camelCase, snake_case and upper-case spellings, so a
 * route string must match its constant exactly. All values are const and inlined at compile time.
 * android() builds a platform path by putting "android/" before any of these segments.
 */
package com.fenridor.huiserver.common.constant

object Mapping {

    /**
     * res:/    相关常量
     */

    /*
     * 操作系统
     */
    const val ANDROID = "android"

    /*
     * 通用
     */
    const val ERROR = "error"


    /**
     * res:/customer    相关常量
     */

    /*
     * 登录，启动
     */
    const val INTERCEPT = "intercept"
    const val LOGIN = "login"
    /**
     * These are three separate paths. Sending a code, sending one for sign-up and checking one
     * each use their own string.
     */
    const val SEND_AUTH_CODE = "sendAuthCode"
    const val SIGN_UP_AUTH_CODE = "signUpAuthCode"
    const val VERIFY_AUTH_CODE = "verifyAuthCode"
    const val SIGN_UP = "signUp"
    const val VERIFY_PHONE = "verifyPhone"
    const val UPDATE_PASSWORD = "updatePassword"
    const val LOGIN_MOBILE_PHONE = "loginMobilePhone"
    const val UPDATE_DATA = "updateData"
    const val AUTO_LOGIN = "autoLogin"
    const val LOGOUT = "logout"
    const val TEST = "test"
    const val CRASH_EXCEPTION = "crashException"

    /*
     * 地址
     */
    const val ADD_ADDRESS = "addAddress"
    const val GET_ADDRESS = "getAddress"
    const val UPDATE_ADDRESS = "updateAddress"
    const val DELETE_ADDRESS = "deleteAddress"

    /*
     * 订单
     */
    const val ADD_ORDER = "addOrder"
    const val GET_ORDER = "getOrder"
    const val UPDATE_ORDER = "updateOrder"
    const val GET_ORDERS = "getOrders"
    const val CANCEL_ORDER = "cancelOrder"
    const val APPRAISE_ORDER = "appraiseOrder"

    /*
     * 一键报修
     */
    const val ADD_ONE_KEY_REQUEST = "addOneKeyRequest"
    const val GET_UNCONFIRMED = "getUnconfirmed"
    /**
     * The value is spelled exactly like the constant's name, in upper case, unlike the camelCase
     * paths around it.
     */
    const val CANCEL_UNCONFIRMED_ORDER = "CANCEL_UNCONFIRMED_ORDER"
    const val GET_UNCONFIRMED_ALL = "getUnconfirmedAll"

    /*
     * 服务商
     */
    const val GET_SERVICEMEN = "getServicemen"
    /**
     * Upper-case value, like CANCEL_UNCONFIRMED_ORDER.
     */
    const val GET_SERVICEMAN_COUNT = "GET_SERVICEMAN_COUNT"


    /*
     * 两微一端
     */
    const val GET_PHONE = "getPhone"
    const val GET_EMAIL = "getEmail"
    const val ADD_PHONE = "addPhone"
    const val ADD_EMAIL = "addEmail"
    const val UPDATE_CONTACT = "updateContact"

    /**
     * A search for the path string getProjectList ends here, at the constant named
     * ADD_PROJECT_LIST.
     */
    const val ADD_PROJECT_LIST = "getProjectList"

    const val UPDATE_PASSWORD_BY_NANO = "UPDATE_PASSWORD_BY_NANO"

    const val GET_CATEGORY = "getCategory"
    const val GET_CUSTOMER = "getCustomer"
    /**
     * This is a different path from GET_SERVICEMEN ("getServicemen"), since the two differ in
     * plural and in spelling style.
     */
    const val GET_SERVICEMAN = "get_serviceman"

    const val GET_REQUEST = "getRequest"
    /**
     * All machine constants, including logs, groups and machine users, use snake_case values.
     */
    const val ADD_MACHINE = "add_machine"
    const val UPDATE_MACHINE = "update_machine"
    const val REMOVE_MACHINE = "remove_machine"
    const val GET_MACHINE_LIST = "get_machine_list"
    const val ADD_MACHINE_BY_GROUP = "add_machine_by_group"
    const val GET_MACHINE_LIST_BY_PROJECT = "get_machine_list_by_project"

    //机位日志
    const val ADD_MACHINE_LOG = "add_machine_log"
    const val UPDATE_MACHINE_LOG = "update_machine_log"
    const val GET_MACHINE_LOG = "get_machine_log"
    const val REMOVE_MACHINE_LOG = "remove_machine_log"

    //机位组
    const val ADD_MACHINE_GROUP = "add_machine_group"
    const val UPDATE_MACHINE_GROUP = "update_machine_group"
    const val REMOVE_MACHINE_GROUP = "remove_machine_group"

    //绑定
    const val GET_REQUEST_GROUP_BY_PROJECT = "get_request_group_by_project"
    const val REQUEST_GROUP_NAME = "customer_group_name"

    //登录页面logo
    const val LOGIN_LOGO = "login_logo"
    /**
     * The two logo paths and the image-adding path share this group.
     */
    const val USER_LOGO = "user_logo"
    const val ADD_IMAGE = "add_image"

    //忘记密码
    const val SEND_AUTH_CODE_BY_PHONE = "send_auth_code_by_phone"
    /**
     * These snake_case paths are different strings from the camelCase SEND_AUTH_CODE and
     * VERIFY_AUTH_CODE above.
     */
    const val VERIFY_AUTH_CODE_TO_UPDATE_PASSWORD = "verify_auth_code_to_update_password"
    const val CUSTOMER_APP = "customer_app"
    const val CHECK_CUSTOMER_UPDATE = "check_customer_update"

    //服务商用户
    const val ADD_MACHINE_USER = "add_machine_user"
    /**
     * This group covers adding, updating and removing machine users.
     */
    const val UPDATE_MACHINE_USER = "update_machine_user"
    const val REMOVE_MACHINE_USER = "remove_machine_user"


    /**
     * res:/serviceman  相关常量
     */

    const val SERVICEMAN_APP = "serviceman_app"
    /**
     * SERVICEMAN_APP and CHECK_SERVICEMAN_UPDATE mirror CUSTOMER_APP and CHECK_CUSTOMER_UPDATE on
     * the customer side.
     */
    const val SERVICEMAN_SIGN_UP = "servicemanSignUp"
    const val UPDATE_SERVICEMAN_DATA = "updateServicemanData"
    const val CANCEL_USER_CONFIRM = "CANCEL_USER_CONFIRM"
    const val CANCEL_USER_REQUEST = "CANCEL_USER_REQUEST"

    /**
     * These names follow the order of RepairOrderStatus: CONFIRMED 3, RECEIVED 4, PROMISED 5 and
     * then SUCCESSFUL 6.
     */
    const val CONFIRM_ORDER = "confirmOrder"
    const val RECEIVE_ORDER = "receiveOrder"
    const val PROMISE_ORDER = "promiseOrder"
    const val COMPLETE_ORDER = "completeOrder"

    const val GET_UNCHECKED = "getUnchecked"

    const val CHECK_SERVICEMAN_UPDATE = "check_serviceman_update"

    // 在路径前加上 android/ 前缀
    fun android(str: String): String {
        // The prefix is added without any checks, so android(LOGIN) returns "android/login" and
        // android("android/x") returns "android/android/x".
        return "android/$str"
    }

}
