/*
 * A reduced serviceman view with only the id, name, description and optional image.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

@NoArg
data class ServicemanBase(
    val id: Long,
    val name: String,

    val description: String,

    val image: String? = null
)
