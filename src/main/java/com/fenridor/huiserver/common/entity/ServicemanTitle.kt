/*
 * One serviceman title with its numeric level; the id defaults to 0.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

@NoArg
data class ServicemanTitle(
    val id: Long = 0,
    val title: String,
    val titleLevel: Int
)
