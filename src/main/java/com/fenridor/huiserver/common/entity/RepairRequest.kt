/*
 * A repair request needing only type; date defaults to the moment of construction.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

import java.util.Date

@NoArg
data class RepairRequest(

    val id: Long=0,

    val isAccomplish:Boolean=false,

    val type:Int,

    val detail:String?=null,

    val date:Date=Date()
)
