/*
 * The newest app release for update checks: its version, update mode flag, last forced version,
 * download address and release notes.
 */
package com.fenridor.huiserver.common.entity

data class UpdateAppInfo(
    /**
     * app名称
     */
    val appname: String,
    /**
     * 最新版本的版本号
     */
    val serverVersion: Long,

    /**
     * 新项为1表示会出现一个conform
     * 为2表示强制更新
     */
    val serverFlag: Int,
    /**
     * 强制更新的最后一个版本的版本号
     */
    val lastForce: Long,
    /**
     * 最新版本的apk的地址
     */
    val updateurl: String,
    /**
     * 版本更新的公告
     */
    val upgradeinfo: String
)
