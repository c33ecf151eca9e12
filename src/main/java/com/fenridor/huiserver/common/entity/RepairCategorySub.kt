/*
 * Holds one repair sub-item, using BigDecimal so the price keeps exact decimal values.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

import java.math.BigDecimal

@NoArg
data class RepairCategorySub(
    val id: Long = 0,
    val name: String,
    val description: String,
    val price:BigDecimal)
