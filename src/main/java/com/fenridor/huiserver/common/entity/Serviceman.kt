/*
 * Serviceman profile that fills in the User account fields and adds display details, titles, a
 * level and scores.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg
import java.math.BigDecimal

/**
 * The id defaults to 0, and the appraise, performance and orderSum counters all start at zero.
 */
@NoArg
data class Serviceman(
    override val id: Long = 0,
    override val username: String,
    override val mobilePhone: String,
    override val email: String? = null,

    val name: String,

    val description: String,

    val titles: List<ServicemanTitle> = listOf(),

    var image: String? = null,

    val level: Int,

    val appraise: BigDecimal = BigDecimal(0),
    val performance: BigDecimal = BigDecimal(0),

    val orderSum: Int = 0
) : User()
