/*
 * Declares a marker annotation with no parameters or members.
 */
package com.fenridor.huiserver.common.annotation

annotation class NoArg
