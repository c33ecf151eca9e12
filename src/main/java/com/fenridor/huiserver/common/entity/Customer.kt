/*
 * Customer form of User in which only mobilePhone is required; id defaults to 0, and username and
 * email default to null.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

@NoArg
data class Customer(override val id: Long = 0,
                    override val username: String? = null,
                    override val mobilePhone: String,
                    override val email: String? = null) : User()
