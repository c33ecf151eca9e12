/*
 * Integer codes that tell the three kinds of image apart.
 */
package com.fenridor.huiserver.common.constant

object ImageType {
    const val PROBLEM = 1
    const val SERVICEMAN = 2
    const val REPAIR = 3
}
