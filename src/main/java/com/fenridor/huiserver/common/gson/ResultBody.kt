package com.fenridor.huiserver.common.gson

/**
 * 规定返回结果
 */
data class ResultBody<T>(
    val code: String,
    val message: String,
    val body: T? = null
)
