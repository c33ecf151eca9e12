/*
 * Holds input-validation patterns as compile-time constants. None has ^ or $ anchors, so each
 * describes the whole value only when used with a whole-string check such as Regex.matches; with a
 * search, any matching substring passes.
 */
package com.fenridor.huiserver.common.util

object RegexPattern {
    /**
     * 邮箱
     */
    const val EMAIL_REGEX = "(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)"
    /**
     * 验证码
     */
    const val AUTH_CODE_REGEX = "\\d{6}"

    /**
     * 格式如下：
     *
     * 8~20字，字母、数字、+、/
     *
     * 必须包含字母
     */
    const val PASSWORD_REGEX = "(?=.*[A-Za-z])[A-Za-z\\d+/]{8,20}"
    /**
     * 格式如下：
     *
     * 6~20字，字母开头
     */
    const val USERNAME_REGEX = "[a-zA-Z][a-zA-Z0-9]{5,19}"
    /**
     * 格式如下：
     *
     * 非空白符
     */
    const val WORK_ABILITY_REGEX = "\\S+"
    /**
     * 格式如下：
     *
     * 非空白符
     */
    const val NAME_REGEX = "\\S+"
    /**
     * 格式如下：
     *
     * 11位数字
     */
    const val PHONE_REGEX = "[0-9]{11}"
}
