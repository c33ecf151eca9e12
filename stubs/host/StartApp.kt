// The start command's host run (build/start.sh): launches the app as Android does, against the stub
// server already running, prints each destination shown and the texts of the final screen, and
// writes a screenshot of it to target/screen.png.
package com.fenridor.huiserver.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.findNavController
import com.fenridor.huiserver.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.launch(System.getProperty("dev") == "true").get()
        activity.findNavController(R.id.main_nav_host).addOnDestinationChangedListener { _, destination, _ ->
            println("destination: ${destination.label}")
        }
        AppHost.waitFor(System.getProperty("seconds", "8").toLong()) { false }
        val root = activity.window.decorView
        println("screen texts:")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view is TextView && !view.hint.isNullOrBlank() -> listOf("[${view.hint}]")
        else -> emptyList()
    }
}
