/*
 * Null-tolerant visibility helpers for a view or its direct parent. Passing a null view does
 * nothing.
 */
package com.fenridor.huiserver.view.tool

import android.view.View

object ViewTool {
    /**
     * INVISIBLE keeps the view's layout space, while hideView's GONE removes it.
     */
    fun invisibleView(view: View?){
        view?.visibility = View.INVISIBLE
    }
    fun hideView(view: View?){
        view?.visibility = View.GONE
    }

    fun showView(view: View?){
        view?.visibility = View.VISIBLE
    }
    fun hideParent(view: View?){
        val parent = view?.parent as View?
        parent?.visibility=View.GONE
    }
    fun showParent(view: View?){
        val parent= view?.parent as View?
        parent?.visibility=View.VISIBLE
    }
}
