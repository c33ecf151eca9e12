/*
 * Opens the shop from the bottom navigation and checks the quantity stepper on the second of five
 * product cards. Minus at 0 stays at 0, plus counts up but stops at 99, and the first card keeps
 * its own count.
 */
package com.fenridor.huiserver

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Job 21: shop, from the bottom navigation. */
@Config(qualifiers = "h1200dp")
class ShopTest : AppTest() {
    @Test
    fun fiveCardsWithQuantityKeptWithin0To99() {
        loginAs()
        click(R.id.shop_dest)
        waitForDestination(R.id.shop_dest)
        val cards = view<RecyclerView>(R.id.shop_recycler)
        waitFor { cards.childCount == 5 }
        val card = cards.getChildAt(1)
        val number = { card.findViewById<TextView>(R.id.number).text.toString() }
        // Taps the given button on that card the given number of times; for example, 100 plus taps
        // from 2 stop at 99.
        val tap = { id: Int, times: Int -> repeat(times) { card.findViewById<View>(id).performClick() } }
        assertEquals("0", number())
        tap(R.id.minus, 1)
        assertEquals("0", number())
        tap(R.id.plus, 3)
        assertEquals("3", number())
        tap(R.id.minus, 1)
        assertEquals("2", number())
        tap(R.id.plus, 100)
        assertEquals("99", number())
        tap(R.id.minus, 1)
        // The first card still shows 0, so each card's count is independent.
        assertEquals(listOf("98", "0"), listOf(number(), cards.getChildAt(0).findViewById<TextView>(R.id.number).text.toString()))
    }
}
