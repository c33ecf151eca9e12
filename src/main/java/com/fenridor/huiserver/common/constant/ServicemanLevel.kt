/*
 * Defines the three serviceman level codes, 1 to 3, and maps each code to its Chinese label.
 */
package com.fenridor.huiserver.common.constant

/**
 * 服务人员的等级常量，现有3个等级 初级 中级 高级
 */
object ServicemanLevel {
    const val JUNIOR = 1
    const val INTERMEDIATE = 2
    const val SENIOR = 3

    private val levelMap = object : HashMap<Int, String>() {
        init {
            put(JUNIOR, "初级")
            put(INTERMEDIATE, "中级")
            put(SENIOR, "高级")
        }
    }

    /**
     * Returns null for any code outside 1 to 3, such as 0.
     */
    fun getValue(key: Int): String? {
        return levelMap[key]
    }

}
