/*
 * Holds a repair category, its description and its list of priced sub-items.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

@NoArg
data class RepairCategory(
    val id: Long = 0,
    val name: String,
    val description: String,
    val subs: List<RepairCategorySub>
)
