/*
 * Shared account shape that each user type, such as Serviceman, implements.
 */
package com.fenridor.huiserver.common.entity

import com.fenridor.huiserver.common.annotation.NoArg

@NoArg
abstract class User {
    abstract val id: Long

    /**
     * Nullable here, but Serviceman narrows it to a non-null String.
     */
    abstract val username: String?

    abstract val mobilePhone: String

    abstract val email: String?
}
