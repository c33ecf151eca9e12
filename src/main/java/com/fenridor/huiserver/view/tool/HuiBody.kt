/*
 * Groups a `map` string, a reply Handler, an optional Gson TypeToken and an optional request body.
 * The class is open to subclassing.
 */
package com.fenridor.huiserver.view.tool

import android.os.Handler

import com.google.gson.reflect.TypeToken

import okhttp3.RequestBody

open class HuiBody(val map:String, val handler: Handler, val token: TypeToken<*>?=null, requestBody: RequestBody?=null){
    val body = requestBody
}
